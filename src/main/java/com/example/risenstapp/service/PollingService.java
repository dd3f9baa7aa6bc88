/*
 * Polls a server for a user's pending count while the service runs, and raises a notification when
 * the count is neither 0 nor null. Each start command cancels any existing Timer and schedules a
 * repeating task. The task builds the polling URL from Api.POLLINGURL and the application's
 * current user id, hands it to StringRequestUtil with a listener, and parses the reply with Gson
 * into InfoValueModel. The Timer field is the only state, and it is shared with onDestroy, which
 * cancels it.
 */
package com.example.risenstapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.NotifiActionManager;
import com.example.risenstapp.util.StringRequestUtil;
import com.google.gson.Gson;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PollingService extends Service {
    /**
     * There is at most one live Timer per service; it is replaced on each start and cancelled on
     * destroy.
     */
    Timer timer;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancelling first keeps repeated startService calls from stacking several polling timers.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first poll runs 60 seconds after scheduling, then every 40 seconds after the
        // previous run began, because Timer.schedule uses fixed-delay timing.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                    // The user id is read from MyApplication on every run, so a change of user
                    // takes effect at the next poll.
                    String url = Api.POLLINGURL + "&curuserid=" + ((MyApplication)getApplication()).getId() +"&";
                    Log.d("login",url);
                    new StringRequestUtil(getApplicationContext(), url, new Response.Listener<String>() {
                         @Override
                         public void onResponse(String response) {
                            Log.d("login", response);
                            try {
                                Gson gson = new Gson();
                                InfoValueModel LoginModel = gson.fromJson(response, InfoValueModel.class);
                                if (LoginModel != null && LoginModel.data != null) {
                                    // Only the first map of data is read. An empty list throws
                                    // here, and that exception is swallowed by the empty catch
                                    // below, as is a null pendingCount value.
                                    Map<String,Object> map = LoginModel.data.get(0);
                                    if (map.containsKey("pendingCount")) {

                                        // A count whose text is 0 or null produces no
                                        // notification; any other text, such as 3, is passed as
                                        // the second argument to NotifiActionManager.
                                        if (String.valueOf(map.get("pendingCount").toString().trim()).equals("0") |
                                                String.valueOf(map.get("pendingCount").toString().trim()).equals("null")) {
                                        } else {
                                            NotifiActionManager notifiActionManager  = new NotifiActionManager(getApplicationContext());
                                            notifiActionManager.notifiActionManager("", map.get("pendingCount").toString().trim());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });

            }
        }, 60 * 1000, 40 * 1000);
        // Returns the default start mode from the superclass; the timer keeps running until the
        // next start command replaces it or the service is destroyed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here means no further polls are scheduled once the service is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
