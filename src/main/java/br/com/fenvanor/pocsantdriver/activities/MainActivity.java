/*
 * Main screen where the driver switches availability on and off and sees the report list. The
 * switch is stored as switchStatus in the SWITCHER_STATE preferences. Turning it on checks GPS and
 * location permission, sends driver-online on a real change and arms a repeating one-minute
 * broadcast to AlarmReceiver. Turning it off sends driver-offline, cancels that alarm and stops
 * DriverLocationService. ReportWebServiceHandler.getReports receives this activity on create and
 * on every resume, and reportEmitter is called once on create.
 */
package br.com.fenvanor.pocsantdriver.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;

import br.com.fenvanor.pocsantdriver.R;
import br.com.fenvanor.pocsantdriver.dialogs.RequestGPSDialogFragment;
import br.com.fenvanor.pocsantdriver.dialogs.RequestGPSPermissionDialogFragment;
import br.com.fenvanor.pocsantdriver.models.Auth;
import br.com.fenvanor.pocsantdriver.recivers.AlarmReceiver;
import br.com.fenvanor.pocsantdriver.services.DriverLocationService;
import br.com.fenvanor.pocsantdriver.web.WebService;
import br.com.fenvanor.pocsantdriver.web.reports.ReportWebServiceHandler;

import com.google.android.gms.common.api.GoogleApiClient;

public class MainActivity extends BaseActivity {

    /**
     * Same preferences file and switchStatus key that SantDriverApplication reads after boot, so
     * both must stay in step.
     */
    private static final String PREFS = "SWITCHER_STATE";

    protected Switch statusSwitcher;
    private LocationManager locationManager;
    private GoogleApiClient mGoogleApiClient;
    public LinearLayout reports_scroll_view;
    public ProgressBar report_list_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        statusSwitcher = (Switch) findViewById(R.id.statusSwitcher);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Initialize references to views
        this.report_list_progress = (ProgressBar) findViewById(R.id.report_list_progress);
        this.reports_scroll_view = (LinearLayout) findViewById(R.id.reports_list_container);

        showProgress( true, report_list_progress, reports_scroll_view);

        loadReportsListView();

        changeStatusOption();

        mayRequestWriteExternalStorage();

        ReportWebServiceHandler reportWebServiceHandler = new ReportWebServiceHandler();
        reportWebServiceHandler.reportEmitter(this);
    }

    /**
     * Request code sent with the location permission request in verifyGPSPermissions.
     */
    private final int REQUEST_PERMISSION_GPS = 57;

    /**
     * Shows the switch on only if it was stored on and GPS is enabled; otherwise it shows it off
     * and disables tracking. Called from both onCreate and onResume.
     */
    public void changeStatusOption() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean switcherState = sharedPreferences.getBoolean("switchStatus", false);

        if (switcherState && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // On the first call no listener is attached yet, so this does not write back to
            // preferences. On the onResume call the listener from the previous call is still
            // attached and runs if the checked state actually changes.
            statusSwitcher.setChecked(true);
            statusSwitcher.setText(R.string.driver_available);
            enableDriverLocationTracker();
        } else {
            statusSwitcher.setChecked(false);
            statusSwitcher.setText(R.string.driver_unavailable);
            disableDriverLocationTracker();
        }

        statusSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    enableDriverLocationTracker();
                    // With GPS off or without the location permission, verifyGPSPermissions has
                    // turned the switch off again.
                    if (!statusSwitcher.isChecked()) {
                        return;
                    }
                    statusSwitcher.setText(R.string.driver_available);
                } else {
                    disableDriverLocationTracker();
                    statusSwitcher.setText(R.string.driver_unavailable);
                }

                // Stored after enable or disable has run, so those methods still see the previous
                // value and send online or offline only on a real change. For example, stored
                // false and then checked true sends driver-online.
                editor.putBoolean("switchStatus",isChecked);
                editor.commit();
            }
        });
    }

    /**
     * Runs the GPS and permission checks first, which may uncheck the switch; only if the switch
     * stays on does it announce and schedule.
     */
    public void enableDriverLocationTracker() {
        verifyGPSPermissions();
        if (!statusSwitcher.isChecked()) {
            return;
        }

        long firstMillis = System.currentTimeMillis();

        SharedPreferences sharedPreferences = getSharedPreferences(PREFS , Activity.MODE_PRIVATE);
        // Read before the listener stores the new value. From the listener, a stored false means
        // the driver is just going online. From changeStatusOption with a stored true, nothing is
        // sent.
        boolean switcherState = sharedPreferences.getBoolean("switchStatus", false);
        if (!switcherState) {
            WebService webService = new WebService();
            webService.emitEvent("driver-online", Auth.getUser().getId());
        }

        Intent i = new Intent(getApplicationContext(), AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), AlarmReceiver.REQUEST_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Repeats every 60000 ms starting now. The PendingIntent matches on target and request
        // code, so calling this again, as on each resume, replaces the alarm rather than adding a
        // second one.
        am.setRepeating(AlarmManager.RTC_WAKEUP, firstMillis, 1000 * 60 ,pi);
    }

    /**
     * Sends driver-offline only while the stored state is still on, then cancels the alarm and
     * stops the location service. When the switch was already off it only cancels and stops.
     */
    public void disableDriverLocationTracker() {

        SharedPreferences sharedPreferences = getSharedPreferences(PREFS , Activity.MODE_PRIVATE);
        boolean switcherState = sharedPreferences.getBoolean("switchStatus", false);
        if (switcherState) {
            WebService webService = new WebService();
            webService.emitEvent("driver-offline", Auth.getUser().getId());
        }

        //Cancel service call
        Intent newIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
        // Must match the scheduling PendingIntent on target and request code, or cancel finds
        // nothing.
        PendingIntent recurringAlarm = PendingIntent.getBroadcast(this, AlarmReceiver.REQUEST_CODE, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarms.cancel(recurringAlarm);

        //Stop service
        Intent mServiceDriver = new Intent(getApplicationContext(), DriverLocationService.class);
        stopService(mServiceDriver);
    }

    /**
     * When GPS is off, it unchecks the switch, disables tracking and shows a dialog asking to
     * enable GPS. When neither fine nor coarse location is granted, it does the same, asks the
     * system for both permissions unless a rationale is due for both, and shows the permission
     * dialog. Called from the listener, setChecked(false) runs the listener again with false,
     * which stores false.
     */
    public void verifyGPSPermissions() {
        DialogFragment dialogRequest;
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            statusSwitcher.setChecked(false);
            statusSwitcher.setText(R.string.driver_unavailable);
            disableDriverLocationTracker();
            dialogRequest = new RequestGPSDialogFragment();
            dialogRequest.show(getSupportFragmentManager(), "REQUEST_TO_ENABLE_GPS_DIALOG");
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            statusSwitcher.setChecked(false);
            statusSwitcher.setText(R.string.driver_unavailable);
            disableDriverLocationTracker();

            if (!ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.ACCESS_FINE_LOCATION) || !ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions( this,  new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_GPS );
            }

            dialogRequest = new RequestGPSPermissionDialogFragment();
            dialogRequest.show(getSupportFragmentManager(), "REQUEST_TO_ENABLE_GPS_DIALOG");
        }
    }

    @Override
    public void onBackPressed() { }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored state on every return, since GPS may have been switched off
        // meanwhile.
        changeStatusOption();

        // Load reports up
        ReportWebServiceHandler reportWebServiceHandler = new ReportWebServiceHandler();
        reportWebServiceHandler.getReports(this);
    }

    /**
     * Load reports into main activity scroll list
     */
    private void loadReportsListView() {

        ReportWebServiceHandler reportWebServiceHandler = new ReportWebServiceHandler();
        reportWebServiceHandler.getReports(this);

    }

    private final int REQUEST_WRITE_EXTERNAL = 58;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Index 0 is WRITE_EXTERNAL_STORAGE, the first permission in the request made by
            // mayRequestWriteExternalStorage.
            case REQUEST_WRITE_EXTERNAL:
                // Empty results: the request was cancelled, as when another one was still open.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    disableDriverLocationTracker();
                    Intent intent = new Intent(this, PermissionDeniedActivity.class);
                    intent.putExtra("permissionType", "WRITE_EXTERNAL_STORAGE");
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * On API 23 and up it asks every time it runs, even if the permission is already granted, and
     * returns false. Below that, permissions come with installation and it returns true.
     */
    private boolean mayRequestWriteExternalStorage() {
        boolean isPermitted = true;

        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
            this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_WRITE_EXTERNAL);

            isPermitted = false;
        }

        return isPermitted;
    }
}
