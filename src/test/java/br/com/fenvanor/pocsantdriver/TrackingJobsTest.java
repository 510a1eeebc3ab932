/*
 * Robolectric tests that follow the driver app's tracking jobs from its status switch, alarm,
 * services, notifications, permission screens and boot or exit handling through to what the
 * backend stub records. StubBackend is restarted before each test, and most tests sign in through
 * it first. Robolectric does not run started services or scheduled alarms by itself. Instead, the
 * tests pull each queued service intent in order, build the service by hand, and then poll the
 * backend through waitFor until the expected state shows up.
 */
package br.com.fenvanor.pocsantdriver;

import static br.com.fenvanor.pocsantdriver.StubBackend.announceUntilShown;
import static br.com.fenvanor.pocsantdriver.StubBackend.driver;
import static br.com.fenvanor.pocsantdriver.StubBackend.signIn;
import static br.com.fenvanor.pocsantdriver.StubBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Switch;
import android.widget.TextView;

import br.com.fenvanor.pocsantdriver.activities.MainActivity;
import br.com.fenvanor.pocsantdriver.activities.PermissionDeniedActivity;
import br.com.fenvanor.pocsantdriver.activities.ReportActivity;
import br.com.fenvanor.pocsantdriver.dialogs.RequestGPSDialogFragment;
import br.com.fenvanor.pocsantdriver.dialogs.RequestGPSPermissionDialogFragment;
import br.com.fenvanor.pocsantdriver.recivers.AlarmReceiver;
import br.com.fenvanor.pocsantdriver.services.DriverLocationService;
import br.com.fenvanor.pocsantdriver.services.MessagerReportService;
import br.com.fenvanor.pocsantdriver.services.MyLocationIntentService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest {

    /**
     * JUnit makes a new instance for each test, so these system services and the alarm shadow are
     * fetched again every time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * GPS starts enabled so the tests reach the location steps; only the GPS test turns it off.
     */
    @Before
    public void startBackend() throws Exception {
        StubBackend.restart();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Without both grants, turning the switch on leads to the permission request instead of the
     * alarm, as the GPS test shows.
     */
    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Reads where the app keeps the driver's status; false when the key was never written.
     */
    private boolean switchStatus() {
        return app.getSharedPreferences("SWITCHER_STATE", Context.MODE_PRIVATE).getBoolean("switchStatus", false);
    }

    /**
     * Expects a repeating alarm of 60 * 1000 = 60000 ms whose PendingIntent targets AlarmReceiver;
     * with no alarm the peek gives null and the test fails with an exception.
     */
    private void assertAlarmToAlarmReceiver() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(60 * 1000, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Compares text, so true becomes "true" and a JSONObject becomes its toString; key order and
     * number format must match what the backend returns, and a missing key reads as "" until it
     * appears.
     */
    private void waitForDriver(String id, String what, String key, Object value) throws Exception {
        waitFor(what, () -> String.valueOf(value).equals(driver(id).optString(key)));
    }

    @Test
    public void statusSwitchTakesTheDriverOnlineAndOffline() throws Exception {
        String id = signIn();
        grantLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Switch status = (Switch) main.findViewById(R.id.statusSwitcher);
        // Nothing may be scheduled before the first click, so the later check proves the click set
        // the alarm.
        assertNull(alarms.peekNextScheduledAlarm());

        status.performClick();
        assertTrue(switchStatus());
        assertEquals(app.getString(R.string.driver_available), status.getText().toString());
        assertAlarmToAlarmReceiver();
        waitForDriver(id, "the driver online", "online", true);

        status.performClick();
        assertFalse(switchStatus());
        assertNull(alarms.peekNextScheduledAlarm());
        // Going offline must stop DriverLocationService as well as cancel the alarm.
        assertEquals(DriverLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        waitForDriver(id, "the driver offline", "online", false);
    }

    /**
     * Three starts of MainActivity: GPS off, then GPS on without the permission, then a saved
     * online status.
     */
    @Test
    public void statusSwitchAsksForGpsAndForTheLocationPermission() throws Exception {
        signIn();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Switch status = (Switch) main.findViewById(R.id.statusSwitcher);

        status.performClick();
        // Idling the main looper runs the posted fragment transaction, so the dialog can be found
        // by its tag.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("REQUEST_TO_ENABLE_GPS_DIALOG") instanceof RequestGPSDialogFragment);
        assertFalse(status.isChecked());
        assertEquals(app.getString(R.string.driver_unavailable), status.getText().toString());
        assertFalse(switchStatus());
        assertNull(alarms.peekNextScheduledAlarm());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A fresh activity with GPS now on but no location permission granted.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Switch) main.findViewById(R.id.statusSwitcher)).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The permission dialog is looked up under the same tag as the GPS dialog.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("REQUEST_TO_ENABLE_GPS_DIALOG") instanceof RequestGPSPermissionDialogFragment);
        assertFalse(switchStatus());
        assertNull(alarms.peekNextScheduledAlarm());

        // Started again while online and still without the permission: its two requests overlap.
        app.getSharedPreferences("SWITCHER_STATE", Context.MODE_PRIVATE).edit().putBoolean("switchStatus", true).commit();
        // The saved true status is in place before setup, so the activity starts as online and
        // asks for the permission at once, with no click.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("REQUEST_TO_ENABLE_GPS_DIALOG") instanceof RequestGPSPermissionDialogFragment);
    }

    /**
     * Takes the oldest started service from Robolectric's queue, so callers must ask in the order
     * the app starts them.
     */
    private Intent nextStartedService(Class<?> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void alarmSendsTheGpsFixToTheServer() throws Exception {
        String id = signIn();
        grantLocation();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));

        // The queue holds MyLocationIntentService, then MessagerReportService, then
        // DriverLocationService once the intent service has handled its intent, so the three pops
        // must come in that order.
        Robolectric.buildIntentService(MyLocationIntentService.class, nextStartedService(MyLocationIntentService.class)).create().handleIntent();
        nextStartedService(MessagerReportService.class);
        // flags 0 and start id 1, as for a first start.
        Robolectric.buildService(DriverLocationService.class, nextStartedService(DriverLocationService.class)).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.55);
        fix.setLongitude(-46.63);
        fix.setTime(System.currentTimeMillis());
        // The fix goes to the listeners registered with the shadow LocationManager, which includes
        // the DriverLocationService started just above.
        shadowOf(locationManager).simulateLocation(fix);

        // Waits for the text {"latitude":-23.55,"longitude":-46.63}, built in that key order.
        waitForDriver(id, "the position", "position", new JSONObject().put("latitude", -23.55).put("longitude", -46.63));
    }

    @Test
    public void announcedReportIsNotifiedAndTheNotificationOpensIt() throws Exception {
        String id = signIn();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        // The intent service is only popped to reach the next queued service; it is not run here.
        nextStartedService(MyLocationIntentService.class);
        ServiceController<MessagerReportService> service = Robolectric.buildService(MessagerReportService.class, nextStartedService(MessagerReportService.class)).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The returned number is taken as the id of the newer notification; for example, 7 means
        // the loop below checks ids 6 and 7.
        int created = announceUntilShown("two notifications", id, n -> shadowOf(notifications).getAllNotifications().size() == 2);

        // The first notification must carry these exact Portuguese title and text strings.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Passageiro aguardando", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Portão 2", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Each notification opens its own report.
        for (int notificationId = created - 1; notificationId <= created; notificationId++) {
            Intent open = shadowOf(shadowOf(notifications).getNotification(notificationId).contentIntent).getSavedIntent();
            assertEquals(ReportActivity.class.getName(), open.getComponent().getClassName());
            // A missing extra reads as 0, which would fail unless the id itself were 0.
            assertEquals(notificationId, open.getIntExtra("reportNotificationId", 0));
        }

        // Once the service is destroyed, the phone may sleep again.
        service.destroy();
        // Destroying the service must release the wake lock it took.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void refusedStoragePermissionShowsWhyItIsNeeded() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first setup asks for storage access before anything else.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // Both permissions are answered as denied under request code 58.
        main.onRequestPermissionsResult(58, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        Intent denied = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionDeniedActivity.class.getName(), denied.getComponent().getClassName());
        // The denial opens PermissionDeniedActivity and finishes MainActivity.
        assertTrue(main.isFinishing());
        // The screen is built from the very intent MainActivity sent, so its text comes from that
        // intent's extras.
        PermissionDeniedActivity screen = Robolectric.buildActivity(PermissionDeniedActivity.class, denied).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.permission_denied_text)).getText().toString().contains("WRITE_EXTERNAL_STORAGE"));
    }

    @Test
    public void bootSetsTheAlarmAgainOnlyWhenTheDriverWasOnline() throws Exception {
        // With no saved status the boot broadcast must schedule nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so it is idled before checking.
        shadowOf(app.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());

        app.getSharedPreferences("SWITCHER_STATE", Context.MODE_PRIVATE).edit().putBoolean("switchStatus", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.getMainLooper()).idle();
        assertAlarmToAlarmReceiver();
    }

    @Test
    public void terminatingTheAppTakesTheDriverOffline() throws Exception {
        String id = signIn();
        // Called by hand here, since nothing in the test environment terminates the app.
        app.onTerminate();

        // Matches the compact JSON text of the event exactly, with no spaces and the id as a
        // string.
        waitFor("driver-offline", () -> StubBackend.state().getJSONArray("events").toString().contains("{\"event\":\"driver-offline\",\"data\":\"" + id + "\"}"));
    }
}
