/*
 * A service base class that can be both started and bound. Every client is bound to the one
 * LocalBinder created in the constructor, and START_STICKY asks the system to restart the service
 * after it is killed. The constructor reads BaseApplication.getInstance(), so the app's onCreate
 * must already have run.
 */
package com.lanvavio.android.baselib.base;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BaseService extends Service
{
	protected Context context;
	protected ActivityManager activityManager;
	protected IBinder binder;

	public BaseService()
	{
		super();
		context = BaseApplication.getInstance().getApplicationContext();
		binder = new LocalBinder();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// This is assigned in onCreate, so it is null until the system creates the service.
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent)
	{
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return Service.START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}

	public class LocalBinder extends Binder
	{

	}
}
