/*
 * Sends the current location over the socket rather than through Retrofit. The Location object is
 * turned into a JSON string and emitted on the update-location event, and the same object is
 * returned to the caller.
 */
package br.com.fenvanor.pocsantdriver.web.location;

import br.com.fenvanor.pocsantdriver.models.Auth;
import br.com.fenvanor.pocsantdriver.models.Location;
import br.com.fenvanor.pocsantdriver.web.WebService;

import com.google.gson.Gson;

public class LocationWebServiceHandler extends WebService {

    LocationWebInterface locationWebInterface;
    private static final int REQUEST_PERMISSION_GPS = 47;

    public Location sendCoordinates(String user_id, Double latitude, Double longitude) {
        Gson gson = new Gson();
        Location location = new Location();

        // The user id is taken from Auth's current user.
        location.setUserId(Auth.getUser().getId());
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        // Serialized to a string first, so the event carries JSON text rather than a JSON object.
        String locationJson = gson.toJson(location);

        this.emitEvent("update-location", locationJson);
        return location;
    }
}
