/*
 * Dismisses a Huawei push notification by its pushNotifyId extra when the notification is opened
 * or one of its buttons is clicked, then hands every event to the superclass.
 */
package com.example.risenstapp.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

public class RisenPushReceiver extends PushReceiver {

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if(Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // An absent id reads as 0 and is skipped, so cancel is called only for a real
            // notification id.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content =  "收到通知附加消息： " + extras.getString("pushMsg");

        }
        super.onEvent(context, event, extras);
    }

}
