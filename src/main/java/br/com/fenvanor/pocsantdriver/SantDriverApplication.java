package br.com.fenvanor.pocsantdriver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import br.com.fenvanor.pocsantdriver.interfaces.BootListener;
import br.com.fenvanor.pocsantdriver.models.Auth;
import br.com.fenvanor.pocsantdriver.web.WebService;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class SantDriverApplication extends Application implements BootListener {

    private static Context context;
    private static SantDriverApplication santDriverApplication;

    public void onCreate() {
        super.onCreate();
        SantDriverApplication.context = getApplicationContext();

        //Realm configurations
        Realm.init(this);
        new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .name("fenvanor.realm")
                .schemaVersion(2)
                .build();
    }

    @Override
    public void onBootCompleted(Context context, Intent intent) {
        scheduleServices();
    }

    protected void scheduleServices(){};

    public static Context getAppContext() {
        return SantDriverApplication.context;
    }

    public static SantDriverApplication getInstance() {
        return santDriverApplication;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        WebService webService = new WebService();

        webService.emitEvent("driver-offline", Auth.getUser().getId());
    }
}
