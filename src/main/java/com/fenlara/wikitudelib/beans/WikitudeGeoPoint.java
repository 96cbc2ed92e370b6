/*
 * Write-only data holder: every field is a String filled through its own setter, and the class
 * offers no getters.
 */
package com.fenlara.wikitudelib.beans;

/**
 * A point of interest of the augmented reality world, serialized with Gson into the json the world reads.
 */
public class WikitudeGeoPoint {

    private String image;
    /**
     * Altitude and coordinates are strings too, so they are serialized as JSON strings rather than
     * numbers.
     */
    private String altitude;
    private String latitude;
    private String longitude;
    private String availabilityStatus;
    private String title;
    private String subtitle;
    /**
     * This key matches the queryTag of URL_REDIRECT_CASES.POI_DETAIL in WikitudeActivity.
     */
    private String myId;
    private String availabilityIcon;
    private String availabilityLabel;

    public void setImage(String image) {
        this.image = image;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAvailabilityStatus(String availabilityStatus) {
        this.availabilityStatus = availabilityStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public void setAvailabilityIcon(String availabilityIcon) {
        this.availabilityIcon = availabilityIcon;
    }

    public void setAvailabilityLabel(String availabilityLabel) {
        this.availabilityLabel = availabilityLabel;
    }
}
