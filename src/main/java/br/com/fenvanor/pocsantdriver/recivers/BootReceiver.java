/*
 * Forwards the boot broadcast, with its context and intent, to the single application instance, so
 * what happens at boot is decided there and not in this receiver.
 */
package br.com.fenvanor.pocsantdriver.recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.fenvanor.pocsantdriver.SantDriverApplication;

/**
 * Hands BOOT_COMPLETED to the application.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SantDriverApplication.getInstance().onBootCompleted(context, intent);
    }
}
