/*
 * Keeps a static reference to the running Application and, at startup, uses reflection to set a
 * debug flag in the app's own config class. The flag is set only when this device's unique id
 * appears in that class's list of debug devices. onCreate stores the instance before calling
 * enableDebugIfNeeded, which reads m_instance. A missing class or field is printed and otherwise
 * ignored.
 */
package com.lanvavio.android.baselib.base;

import android.app.Application;
import android.content.Context;

import com.lanvavio.android.baselib.util.DeviceInfo;

import java.lang.reflect.Field;

public abstract class BaseApplication extends Application
{
	private static BaseApplication m_instance;
	private static Context m_appContext;

	public static BaseApplication getInstance()
	{
		return m_instance;
	}

	public void enableDebugIfNeeded()
	{
		String constantClass = m_instance.getPackageName() + ".config.Constants";

		try{
			Class<?> clazz = Class.forName(constantClass);

			try{
				DeviceInfo deviceInfo = DeviceInfo.getInstance();
				String uniqueId = deviceInfo.getUniqueId();

				String debugPool = (String)clazz.getDeclaredField("SYS_DEBUG_DEVICE").get(clazz);
				// This is a plain substring test, so the id only has to occur somewhere in the
				// pool string. A null pool throws NullPointerException, which none of these catch
				// blocks handle.
				if(debugPool.indexOf(uniqueId) != -1){
					Field isDebugField = clazz.getDeclaredField("SYS_IS_DEBUG");
					isDebugField.setAccessible(true);
					isDebugField.set("SYS_IS_DEBUG", true);
				}
			}catch(NoSuchFieldException e){
				e.printStackTrace();
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate()
	{
		long startTime=System.currentTimeMillis();

		super.onCreate();

		m_instance = this;
		m_appContext = getApplicationContext();

		this.enableDebugIfNeeded();

		long endTime = System.currentTimeMillis();
		System.out.printf("app load time:"+(endTime-startTime));
	}
}
