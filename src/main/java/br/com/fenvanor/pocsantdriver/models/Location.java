/*
 * A setter-only holder of a driver's id and coordinates. The boxed Doubles let a coordinate stay
 * null until it is set, and nothing here reads the fields back.
 */
package br.com.fenvanor.pocsantdriver.models;

/**
 * A driver's position, sent to the backend as JSON.
 */
public class Location {

    private String userId;
    private Double latitude;
    private Double longitude;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
