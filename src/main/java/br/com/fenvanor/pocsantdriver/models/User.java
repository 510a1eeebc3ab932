/*
 * Defines a user record that Realm persists and that Gson also fills from server JSON, mapping
 * each annotated field to the key given in SerializedName. The phones array is read from JSON but
 * kept out of Realm storage. getNextId derives a key from the largest id already stored in the
 * default Realm.
 */
package br.com.fenvanor.pocsantdriver.models;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.util.Date;

public class User extends RealmObject {

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("phones")
    @Ignore
    private String[] phones;

    @SerializedName("vehiclePlate")
    private String vehiclePlate;

    @SerializedName("vehicle")
    private String vehicle;

    @SerializedName("vehicleColor")
    private String vehicleColor;

    @SerializedName("apiKey")
    private String apiKey;

    @SerializedName("online")
    private String online;

    @SerializedName("lastLoginAt")
    private Date lastLoginAt;

    /**
     * Has no SerializedName, so Gson uses the field name itself as the JSON key.
     */
    private Boolean logged;

    public User() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String[] getPhones() {
        return phones;
    }

    public void setPhones(String[] phones) {
        this.phones = phones;
    }

    public String getVehiclePlate() {
        return vehiclePlate;
    }

    public void setVehiclePlate(String vehiclePlate) {
        this.vehiclePlate = vehiclePlate;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    /**
     * Returns one more than the largest stored id, e.g. 7 when the largest is 6. Any exception
     * from the query or from intValue is caught, leaving the key at 1. With no users, max returns
     * null, so intValue throws and the result is also 1.
     */
    public static int getNextId() {
        int key = 1;

        try {
            key = Realm.getDefaultInstance().where(User.class).max("id").intValue() + 1;
        } catch(Exception e) {}

        return key;
    }

    public Date getLastLoginAt() {
        return lastLoginAt;
    }

    public void setLastLoginAt(Date lastLoginAt) {
        this.lastLoginAt = lastLoginAt;
    }

    public Boolean getLogged() {
        return logged;
    }

    public void setLogged(Boolean logged) {
        this.logged = logged;
    }
}
