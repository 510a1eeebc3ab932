/*
 * Declares a Retrofit POST that puts the user id and coordinates entirely in the URL path, for
 * example user/42/coordinates/-23.5/-46.6.
 */
package br.com.fenvanor.pocsantdriver.web.location;

import br.com.fenvanor.pocsantdriver.models.Location;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface LocationWebInterface {
    @POST("user/{user_id}/coordinates/{latitude}/{longitude}")
    Call<Location> sendCurrentLocation(@Path("user_id") int user_id, @Path("latitude") Double latitude, @Path("longitude")Double longitude);
}
