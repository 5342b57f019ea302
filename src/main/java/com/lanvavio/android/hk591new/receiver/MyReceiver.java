/*
 * Handles JPush broadcasts for two cases. A custom message whose JSON type is "1" is parsed into a
 * title, content, target class and extras. An IconLoadTask then fetches its icon off the main
 * thread and posts a custom notification. When a notification is opened, the "page" field of its
 * extras JSON picks the activity to start, fills the intent bundle and logs an analytics event.
 * The open is then reported back to JPush. All other actions are ignored.
 */
package com.lanvavio.android.hk591new.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.PriceActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.HouseIdentity;
import com.lanvavio.android.hk591new.ui.BrowserActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.HouseJPushListActivity;
import com.lanvavio.android.hk591new.ui.main.MainActivity;
import com.lanvavio.android.hk591new.ui.SplashActivity;
import com.lanvavio.android.hk591new.ui.subscribe.MySubscriptionActivity;
import com.umeng.analytics.MobclickAgent;
import com.bumptech.glide.Glide;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// A missing extras bundle is replaced by an empty one, so the containsKey checks below
		// never see null.
		Bundle bundle = intent.getExtras();
		if(bundle == null){
			bundle = new Bundle();
		}
		
		if(JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())){
			
		}else if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())){
			
			try {
				
				String message = "";
				
				if(bundle.containsKey(JPushInterface.EXTRA_MESSAGE)){
					message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				}
				
				// An empty message is skipped; malformed JSON throws and is swallowed by the catch
				// at the end of this branch.
				if(!TextUtils.isEmpty(message)){
				    JSONObject json_object = new JSONObject(message);
					String type = "";
					
					if(!json_object.isNull("type")){
						type = json_object.getString("type");
					}
					
					// Only type "1" builds a notification; any other or missing type drops the
					// message.
					if(type.equals("1")){
						String iconUrl = "";
						if(!json_object.isNull("icon_url")){
							iconUrl = json_object.getString("icon_url");
						}
						String name = "";
						if(!json_object.isNull("title")){
							name = json_object.getString("title");
						}
						String note = "";
						if(!json_object.isNull("content")){
							note = json_object.getString("content");
						}
						String className = "";
						if(!json_object.isNull("class_name")){
							className = json_object.getString("class_name");
						}
						JSONObject json_bet = null;
						if(!json_object.isNull("extras")){
							json_bet = json_object.getJSONObject("extras");
						}
						// Every notification opened from here carries where_from=jpush, whatever
						// the items add.
						Bundle notifyBundle = new Bundle();
						notifyBundle.putString("where_from", "jpush");
						
						if(json_bet != null){
							JSONArray items = null;
							if(!json_bet.isNull("items")){
								items = json_bet.getJSONArray("items");
							}
							
							// Each item copies its key and value into the bundle. Items with an
							// empty key are skipped, a missing value is stored as "", and a
							// repeated key keeps its last value. Example:
							// [{"key":"id","value":"5"},{"key":"","value":"x"}] yields
							// where_from=jpush and id=5.
							if(items != null){
							    for( int i=0;i<items.length();i++){
							    	JSONObject o = items.getJSONObject(i);
							    	if(o != null){
							    		String key = "";
								    	String value = "";
								    	if(!o.isNull("key")){
								    		key = o.getString("key");
								    	}
								    	if(!o.isNull("value")){
								    		value = o.getString("value");
								    	}
								    	if(!TextUtils.isEmpty(key)){
								    		notifyBundle.putString(key, value);
								    	}
							    	}
							    }
							}
						}
						
					    // The icon fetch blocks, so it runs in doInBackground, and the
					    // notification is shown from onPostExecute on the main thread.
					    new IconLoadTask(context,iconUrl,className,name,note,notifyBundle).execute();
					    
					}
					
				}
				
			}catch(Exception e){
				
			}
			
		}else if(JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())){
			
		}else if(JPushInterface.EXTRA_RICHPUSH_HTML_PATH.equals(intent.getAction())){
			
		}else if(JPushInterface.EXTRA_RICHPUSH_FILE_PATH.equals(intent.getAction())){
			
		}else if(JPushInterface.EXTRA_RICHPUSH_HTML_RES.equals(intent.getAction())){
			
		}else if(JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())){
			
			// The chosen values are added to the broadcast's own bundle, so the started activity
			// receives the JPush extras as well.
			String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
			JSONObject jsonObject = null;

			try{
				
			    if (!TextUtils.isEmpty(extras)) {
			    	
			    	Intent i = new Intent();
					jsonObject = new JSONObject(extras);
					String page = "";
					if(!jsonObject.isNull("page")){
						page = jsonObject.getString("page");
					}
					
					if(page.equals("1")){
						
						i.setClass(context, BrowserActivity.class);
						
						// Builds the charge page url with the current user's access token
						// appended.
						String userUrl = ApiUrls.rentChargeUrl+"&ad_key=userCenter&access_token="+BaseApplication.getInstance().getUserInfo().getAccessToken();
						
						bundle.putString("url", userUrl);
						bundle.putString("title", "收費標準");
						
						MobclickAgent.onEvent(context,"JPushNotify","page="+page+"_shoufeibiaozhun");
						
					}else if(page.equals("2")){
						
						// The member center is the main screen's "iHouse" tab.
						i.setClass(context, MainActivity.class);
						// The tab is committed to preferences before the activity is started
						// below.
						SharedPrefs tabPrefs = new SharedPrefs(context, "hk591new");
						tabPrefs.putString("main_current_tab", "iHouse");
						tabPrefs.commit();
						MobclickAgent.onEvent(context,"JPushNotify","page="+page+"_huiyuanzhongxin");
						
					}else if(page.equals("3")){
						
						i.setClass(context, BrowserActivity.class);
						
						String url = "";
						String title = "";
						if(!jsonObject.isNull("url")){
							url = jsonObject.getString("url");
						}
						if(!jsonObject.isNull("title")){
							title = jsonObject.getString("title");
						}
						
						bundle.putString("url", url);
						bundle.putString("title", title);
						
						MobclickAgent.onEvent(context,"JPushNotify","page="+page+"_huodongyemian");
						
					}else if(page.equals("4")){
						
						i.setClass(context, HouseDetailActivity.class);
						
						String type = "";
						String aid = "";
						if(!jsonObject.isNull("type")){
							type = jsonObject.getString("type");
						}
						if(!jsonObject.isNull("aid")){
							aid = jsonObject.getString("aid");
						}
						
						HouseIdentity idt = new HouseIdentity();
						
						// Example: type "2" with aid "123" gives house id "S123"; any type other
						// than "1" or "2" leaves the id unset.
						if(type.equals("1")){
							
							idt.setHouseId("R"+aid);
							
						}else if(type.equals("2")){
							
							idt.setHouseId("S"+aid);
							
						}
						
						bundle.putSerializable("house", idt);
						
						MobclickAgent.onEvent(context,"JPushNotify","page="+page+"_wujianxiangqing");
						
					}else if(page.equals("5")){
						
						i.setClass(context,HouseJPushListActivity.class);
						String url = "";
						if(!jsonObject.isNull("url")){
							url = jsonObject.getString("url");
						}
						
						bundle.putString("url", url);
						
						MobclickAgent.onEvent(context,"HouseJPushList","click_notify");
						MobclickAgent.onEvent(context,"JPushNotify","page="+page+"_tuijianliebiao");
						
					}else if(page.equals("6")){
						
						// Both subscription flags are stored as "1", each with its own commit.
						SharedPrefs preference = new SharedPrefs(context,"hk591new");
						
						preference.putString("is_has_subscription","1");
						preference.commit();
						preference.putString("is_remind_subscription","1");
						preference.commit();
						
						i.setClass(context, MySubscriptionActivity.class);
						
						bundle.putBoolean("is_go_home", true);
						
						MobclickAgent.onEvent(context,"JPushNotify","page="+page+"_wodedingyue");
						
					}else if(page.equals("7")){
						
						i.setClass(context, MainActivity.class);
						
						MobclickAgent.onEvent(context,"JPushNotify","page="+page+"_tixinggengxin");
						
					}else if(page.equals("8")){
						
						String type = "";
						String id = "";
						if(!jsonObject.isNull("type")){
							type = jsonObject.getString("type");
						}
						if(!jsonObject.isNull("id")){
							id = jsonObject.getString("id");
						}
						
						i.setClass(context, PriceActivity.class);
						
						bundle.putString("id",id);
						bundle.putString("type",type);
						bundle.putString("where_from","jpush");
						i.putExtras(bundle);
						
						MobclickAgent.onEvent(context,"JPushNotify","page="+page+"_chachengjiao");
						
					}else{
						// A missing or unknown page opens SplashActivity.
						i.setClass(context, SplashActivity.class);
						bundle.putString("where_from","jpush");
						i.putExtras(bundle);
					}
					
					i.putExtras(bundle);
					 
				    // NEW_TASK is required because a receiver's context is not an activity;
				    // CLEAR_TOP reuses an existing instance of the target.
				    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				    context.startActivity(i);
				    
					MobclickAgent.onEvent(context,"App_JPush","Click_Notify");
			    }
			    
			}catch(Exception e){
				
			}
			
			
			// Outside the try, so the open is reported even when the extras were empty or failed
			// to parse.
			if(bundle.containsKey(JPushInterface.EXTRA_MSG_ID)){
				JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
			}
			
		}else if(JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())){
			
		}else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())){
			
		}

	}
	
	/**
	 * Holds the notification data captured from the message. doInBackground loads the icon through
	 * loadIcon, and onPostExecute passes the result to showNotification through onIconReady.
	 */
	private class IconLoadTask extends AsyncTask<String, Integer, Bitmap> {	   
		
		private String iconUrl;
		private String className;
		private Context context;
		private String title,content;
		private Bundle extras;
	    
	    public IconLoadTask(Context context, String iconUrl,String className,String title,String content,Bundle extras) {
	    	this.context = context;
	    	this.iconUrl = iconUrl;
	    	this.className = className;
	    	this.title = title;
	    	this.content = content;
	    	this.extras = extras;
	    }
	    
	    protected Bitmap loadIcon(String... params) {
	        Bitmap bitmap = null;
	        if (!TextUtils.isEmpty(iconUrl)) {
	            try {
	            	// The 48dp dimension converted to pixels, used as both sides of the
	            	// center-cropped icon.
	            	int size = (int) context.getResources().getDimension(R.dimen.margin_size48dp);
	            	// get() blocks until Glide finishes, which is why this only runs in
	            	// doInBackground. On interruption or a failed load the bitmap stays null, and
	            	// the notification is still shown without an icon.
	            	bitmap = (Bitmap) Glide.with(context.getApplicationContext())
	            			.asBitmap()
	            			.load(iconUrl)
	            			.centerCrop()
	            			.submit(size, size)
	            			.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
	        }
	        return bitmap;
	    }

	    protected void onIconReady(Bitmap bitmap) {
	        showNotification(context,className,title,content,extras, bitmap);
	    }

	    @Override
	    protected Bitmap doInBackground(String... params) {
	        return loadIcon(params);
	    }

	    @Override
	    protected void onPostExecute(Bitmap result) {
	        onIconReady(result);
	    }
	}
	
	private void showNotification(Context context, String className,String title,String note,Bundle extras,Bitmap bitmap){
		if(context == null){
			return;
		}
		// The custom layout takes the title and content; the icon view is set only when a bitmap
		// arrived.
		RemoteViews notice = new RemoteViews(context.getPackageName(), R.layout.item_ad_notification);
		notice.setTextViewText(R.id.tv_notice_title, title);
		notice.setTextViewText(R.id.tv_notice_content, note);
		if(bitmap != null){
			notice.setImageViewBitmap(R.id.iv_notice_icon, bitmap);
		}
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setOngoing(false);
		builder.setAutoCancel(true);
		builder.setContent(notice);
		builder.setTicker(context.getString(R.string.app_name));
		builder.setSmallIcon(R.drawable.icon);
		
		Intent notificationIntent = new Intent();
	    // An empty class name opens MainActivity; otherwise the activity is resolved by name
	    // inside this package.
	    if (TextUtils.isEmpty(className)) {
	    	notificationIntent.setClass(context, MainActivity.class);
	    } else {
	    	notificationIntent.setClassName(context.getPackageName(), className);
	    }
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.setAction(Intent.ACTION_VIEW);
		if (extras != null) {
			notificationIntent.putExtras(extras);
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras with the latest; FLAG_ONE_SHOT lets it fire only once.
		PendingIntent  intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		
		builder.setContentIntent(intent);
		
		Notification n = builder.build();
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Silent mode clears sound and vibration, vibrate mode adds only the default vibration,
		// and normal mode adds default vibration and sound.
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			n.sound = null;
			n.vibrate = null;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			n.sound = null;
			n.defaults |= Notification.DEFAULT_VIBRATE;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			n.defaults |= Notification.DEFAULT_VIBRATE;
			n.defaults |= Notification.DEFAULT_SOUND;
			break;
		default:
			break;
		}

		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id, so each new notification replaces the one shown before.
		manager.notify(2001, n);
	}

}
