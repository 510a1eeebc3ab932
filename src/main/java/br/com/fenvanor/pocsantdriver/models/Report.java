/*
 * A read-only view of one report. The fields have getters only, so their values come from
 * deserialization alone, and absent ones stay null, false or 0. The tests use notificationId as
 * the key to open a report and to look it up in the stub. The four booleans together give its
 * progress: opened, answered, accepted, then finished.
 */
package br.com.fenvanor.pocsantdriver.models;

/**
 * A service report sent to the driver, filled by Gson from the backend's JSON.
 */
public class Report {

    private int notificationId;
    private String title;
    private String message;
    private String address;
    private String paxAddress;
    private String createdAt;
    private String paxVehiclePlate;
    private boolean opened;
    private boolean answered;
    private boolean accepted;
    private boolean finished;

    public int getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getAddress() {
        return address;
    }

    public String getPaxAddress() {
        return paxAddress;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getPaxVehiclePlate() {
        return paxVehiclePlate;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isAnswered() {
        return answered;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isFinished() {
        return finished;
    }
}
