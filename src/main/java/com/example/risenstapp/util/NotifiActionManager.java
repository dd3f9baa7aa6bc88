/*
 * Posts a status-bar notification about pending documents, with sound, lights and vibration. Its
 * tap intent targets IndexActivity only when isApplicationBroughtToBackground finds another app's
 * task on top.
 */
package com.example.risenstapp.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.IndexActivity;

import java.util.List;

public class NotifiActionManager {
	Context context;
	public NotifiActionManager(Context context) {
		this.context=context;
	}
	/**
	 * The notification id is always 0, so each call replaces the previous one; num goes into the
	 * content text, and the ticker string doubles as the title.
	 */
	public void notifiActionManager(String dblb,String num) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义通知的图标
		int icon = R.drawable.gongshu_icon;
		// 定义通知在状态拦上显示的文字
		CharSequence tickerText = context.getResources().getString(R.string.dbtx);
		// 定义通知的时间
		long when = System.currentTimeMillis();
		// 创建通知
		Notification notification = new Notification(icon, tickerText, when);
		// 定义通知的标题
		CharSequence contentTitle = tickerText;
		// 定义通知的内容
		CharSequence contentText ="您有"+num+"份待处理文件";
		// 定义用来显示的Intent
		Intent notificationIntent = new Intent();
		// When this app's own task is in front, the intent is left with no target class.
		if(isApplicationBroughtToBackground()){
			notificationIntent.setClass(context, IndexActivity.class);
		}
		// Both pending intents wrap the same intent with request code 0 and flags 0; the broadcast
		// one is set as deleteIntent, which fires when the user clears the notification.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
 		PendingIntent broadIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);
		notification.deleteIntent = broadIntent;
		// 设置通知
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		notification.sound=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Using |= keeps the explicit sound while adding default lights and vibration.
		notification.defaults|=Notification.DEFAULT_LIGHTS;
		notification.defaults|=Notification.DEFAULT_VIBRATE;
		// 把Notification传递给NotificationManager
		mNotificationManager.notify(0, notification);
	} 
	
 
	/**
	 * 判断Android是否处于后台 
	 */
	public boolean isApplicationBroughtToBackground(){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the topmost task is fetched. A top package other than this app's counts as
		// background; a null or empty task list counts as foreground.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
