/*
 * Long-running service that listens on a socket.io channel for report messages sent to the current
 * user and turns each one into a system notification. The socket is built from the web service
 * base URL in an instance initializer and opened in the constructor. onStartCommand subscribes it
 * to the channel "user.<id>.report", using the id from Auth. A partial wake lock is taken on start
 * and released in onDestroy, which keeps the CPU running while the socket listens.
 */
package br.com.fenvanor.pocsantdriver.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import br.com.fenvanor.pocsantdriver.models.Auth;
import br.com.fenvanor.pocsantdriver.notifications.ReportMessageNotification;
import br.com.fenvanor.pocsantdriver.web.WebService;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Manager;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagerReportService extends Service {

    private PowerManager.WakeLock mWakeLock;

    String user_id;

    private Socket mSocket;

    {
        // Runs before the constructor body, so the constructor can already use mSocket; a
        // malformed URL is only logged.
        try {
            mSocket = IO.socket(this.getWebServiceUrl());
        } catch (URISyntaxException e) {
            Log.w("Socket Fail:", e);
        }
    }

    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Expects a JSON object as the first argument, with message, title and notificationId.
            // If any of these is missing or has the wrong type, the message is dropped and no
            // notification is shown.
            JSONObject data = (JSONObject) args[0];
            String message;
            String title;
            int notificationId;
            try {
                message = data.getString("message");
                title = data.getString("title");
                notificationId = data.getInt("notificationId");
            } catch (JSONException e) {
                return;
            }

            // The sender's notificationId becomes the Android notification id, so a repeated id
            // replaces the earlier notification.
            new ReportMessageNotification(message, title, notificationId)
                    .build()
                    .setAction()
                    .drop();
        }
    };


    public MessagerReportService() {
        mSocket.open();
        mSocket.io().open(new Manager.OpenCallback() {
            @Override
            public void call(Exception err) {
                Log.w("Socket Fail:", err);
            }
        });

        if (mSocket.connected()) {
            Log.i("BOOMBOOMTESTGPS", "Socket connected");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final PowerManager mgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // The wake lock is created once and then reused. The isHeld check stops repeated start
        // commands from acquiring it again, so the single release in onDestroy frees it.
        if (mWakeLock == null) {
            mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
        }
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }

        user_id = Auth.getUser().getId();
        // For user id 42 the channel is "user.42.report".
        String channel = "user." + user_id + ".report";

        mSocket.open();

        mSocket.on(channel, onNewMessage);

        mSocket.connect();

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mSocket.open();
        mSocket.on("user." + user_id + ".report", onNewMessage);
        mSocket.connect();
    }

    /**
     * Reads the URL through a new WebService, whose constructor also builds a Retrofit client and
     * connects a socket of its own.
     */
    public String getWebServiceUrl() {
        WebService service = new WebService();
        return service.getBaseUrl();
    }
}
