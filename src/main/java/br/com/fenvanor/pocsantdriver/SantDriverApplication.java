/*
 * Sets up app-wide state when the process starts: it keeps static handles to itself and its
 * context, and makes a named Realm database the default. After boot it re-arms the one-minute
 * repeating broadcast to AlarmReceiver, but only if the switch state that MainActivity stores
 * under SWITCHER_STATE/switchStatus is on. On termination with a logged-in user it sends a
 * driver-offline event through WebService.
 */
package br.com.fenvanor.pocsantdriver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.fenvanor.pocsantdriver.interfaces.BootListener;
import br.com.fenvanor.pocsantdriver.models.Auth;
import br.com.fenvanor.pocsantdriver.recivers.AlarmReceiver;
import br.com.fenvanor.pocsantdriver.web.WebService;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class SantDriverApplication extends Application implements BootListener {

    /**
     * Null until onCreate runs; getAppContext hands it out to code that has no Context of its own.
     */
    private static Context context;
    private static SantDriverApplication santDriverApplication;

    public void onCreate() {
        super.onCreate();
        SantDriverApplication.context = getApplicationContext();
        SantDriverApplication.santDriverApplication = this;

        //Realm configurations
        Realm.init(this);
        // When the stored schema no longer matches, the database file is deleted and recreated
        // empty instead of migrated.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .name("fenvanor.realm")
                .schemaVersion(2)
                .build());
    }

    @Override
    public void onBootCompleted(Context context, Intent intent) {
        scheduleServices();
    }

    protected void scheduleServices(){
        SharedPreferences sharedPreferences = getSharedPreferences("SWITCHER_STATE", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("switchStatus", false)) {
            Intent i = new Intent(this, AlarmReceiver.class);
            // The target and request code are the same as in MainActivity, so this is the
            // PendingIntent that MainActivity cancels. FLAG_UPDATE_CURRENT reuses it, and
            // setRepeating replaces any earlier alarm for it.
            PendingIntent pi = PendingIntent.getBroadcast(this, AlarmReceiver.REQUEST_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Fires now and then every 1000 * 60 = 60000 ms, waking the device.
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60, pi);
        }
    }

    public static Context getAppContext() {
        return SantDriverApplication.context;
    }

    public static SantDriverApplication getInstance() {
        return santDriverApplication;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        if (Auth.getUser() == null) {
            return;
        }

        WebService webService = new WebService();

        webService.emitEvent("driver-offline", Auth.getUser().getId());
    }
}
