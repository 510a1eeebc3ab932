/*
 * Handles an alarm broadcast by starting two services: the location intent service and the report
 * message service. Both are started with startWakefulService, which keeps the device awake while
 * they start.
 */
package br.com.fenvanor.pocsantdriver.recivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import br.com.fenvanor.pocsantdriver.services.MessagerReportService;
import br.com.fenvanor.pocsantdriver.services.MyLocationIntentService;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    private static final String ACTION = "com.example.testealarmservice.ALARM";

    public static final int REQUEST_CODE = 6897;

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, MyLocationIntentService.class);
        Intent messageIntent = new Intent(context, MessagerReportService.class);

        // Only the location intent gets this action, which is the same string that
        // MyLocationIntentService uses for its alarm; the message service intent carries no
        // action.
        i.setAction(ACTION);
        Log.i("SERVICE_INTENT", "RECIVING INTENT ON RECEIVE Action Alarm" + i.getAction());

        startWakefulService(context, i);
        startWakefulService(context, messageIntent);
    }


}
