/*
 * Turns an alarm into a start of DriverLocationService. startAlarm or AlarmReceiver sends this
 * service an intent carrying the alarm action. onHandleIntent then runs on the IntentService
 * worker thread and starts the location service.
 */
package br.com.fenvanor.pocsantdriver.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyLocationIntentService extends IntentService {
    private static final String ACTION_ALARM = "com.example.testealarmservice.ALARM";


    public MyLocationIntentService() {
        super("MyLocationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only a null intent is skipped; any other intent starts the location service, whatever
        // its action.
        if (intent != null) {
            Log.i("SERVICE_INTENT", "HANDLE INTENT ON HADLE INTENT Action Alarm");
            this.handleActionAlarm();
        }
    }

    public static void startAlarm(Context context) {
        Intent intent = new Intent(context, MyLocationIntentService.class);
        intent.setAction(ACTION_ALARM);
        context.startService(intent);
        Log.i("SERVICE_INTENT", "STARTING Action Alarm");
    }

    private void handleActionAlarm() {
        Log.i("SERVICE_INTENT", "handle Action Alarm");
        Intent locationIntent = new Intent(this, DriverLocationService.class);
        startService(locationIntent);

    }

}
