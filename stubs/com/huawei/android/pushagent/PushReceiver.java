// Stand-in for the Huawei push SDK's receiver base class: a push arrives as a broadcast, and onReceive hands it
// to the app's onToken / onPushMsg / onEvent.
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

	/** Broadcast actions (the ones the app's manifest declares). */
	public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
	public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
	public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";

	/** Extras: the token (String), the pass-through message (byte[]), and an Event name that makes any broadcast an event. */
	public static final String EXTRA_TOKEN = "device_token";
	public static final String EXTRA_MSG = "msg_data";
	public static final String EXTRA_EVENT = "event_type";

	public enum Event {
		NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
	}

	/**
	 * An "event_type" extra makes the broadcast onEvent with that event. Otherwise REGISTRATION is onToken,
	 * RECEIVE with "msg_data" is onPushMsg, CLICK is NOTIFICATION_OPENED and PUSH_STATE is PLUGINRSP.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		String action = intent.getAction();
		String eventName = extras.getString(EXTRA_EVENT);
		if (eventName != null) {
			Event event;
			try {
				event = Event.valueOf(eventName);
			} catch (IllegalArgumentException e) {
				return;
			}
			onEvent(context, event, extras);
		} else if (ACTION_REGISTRATION.equals(action)) {
			onToken(context, extras.getString(EXTRA_TOKEN), extras);
		} else if (ACTION_RECEIVE.equals(action)) {
			byte[] msg = extras.getByteArray(EXTRA_MSG);
			if (msg != null) {
				onPushMsg(context, msg, extras);
			}
		} else if (ACTION_CLICK.equals(action)) {
			onEvent(context, Event.NOTIFICATION_OPENED, extras);
		} else if (ACTION_PUSH_STATE.equals(action)) {
			onEvent(context, Event.PLUGINRSP, extras);
		}
	}

	public void onToken(Context context, String token, Bundle extras) {
	}

	public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
		return false;
	}

	public void onEvent(Context context, Event event, Bundle extras) {
	}
}
