/*
 * Each startService call asks the LocationManager for one GPS fix. When the fix arrives, the
 * listener posts its latitude and longitude, with the signed-in driver's id, through
 * LocationWebServiceHandler. The manager and the handler are created once in onCreate and shared
 * by every start. onDestroy unregisters the listener, so a pending request cannot deliver after
 * the service is gone.
 */
package br.com.fenvanor.pocsantdriver.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import br.com.fenvanor.pocsantdriver.models.Auth;
import br.com.fenvanor.pocsantdriver.web.location.LocationWebServiceHandler;

/**
 * On each start asks for one GPS fix and sends it, with the logged driver's id, to the backend.
 */
public class DriverLocationService extends Service {

    private LocationManager locationManager;
    private LocationWebServiceHandler locationWebServiceHandler;

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            locationWebServiceHandler.sendCoordinates(Auth.getUser().getId(), location.getLatitude(), location.getLongitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

        @Override
        public void onProviderEnabled(String provider) { }

        @Override
        public void onProviderDisabled(String provider) { }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationWebServiceHandler = new LocationWebServiceHandler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null looper makes the callback arrive on the calling thread's looper, which here is
        // the main thread.
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);

        // If the process is killed, the system does not recreate the service until it is started
        // again explicitly.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(locationListener);
    }
}
