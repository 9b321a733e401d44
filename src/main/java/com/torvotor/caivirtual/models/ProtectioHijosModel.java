/*
 * Holds one device record of the protection circle, with every field a string copied from the JSON
 * key of the same name. ProtectioParse fills it from each list item in protectioHijos and from a
 * single object in protectioHijo. Fields default to "", so a key missing from the JSON leaves ""
 * rather than null.
 */
package com.torvotor.caivirtual.models;

import java.io.Serializable;

/**
 * Modelo (POJO) del círculo de protección
 */
public class ProtectioHijosModel implements Serializable {

    /**
     * Read from the "id" key in both ProtectioParse methods, so a record without that key has an
     * empty id.
     */
    private String id = "";
    private String device_name = "";
    private String device_hash = "";
    private String device_status = "";
    private String device_parent = "";
    private String device_updated = "";
    private String device_linked = "";
    /**
     * Latitude and longitude stay as strings; converting them to numbers is up to the caller,
     * which must allow for "" when the server omitted them.
     */
    private String device_latitude = "";
    private String device_longitude = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_hash() {
        return device_hash;
    }

    public void setDevice_hash(String device_hash) {
        this.device_hash = device_hash;
    }

    public String getDevice_status() {
        return device_status;
    }

    public void setDevice_status(String device_status) {
        this.device_status = device_status;
    }

    public String getDevice_parent() {
        return device_parent;
    }

    public void setDevice_parent(String device_parent) {
        this.device_parent = device_parent;
    }

    public String getDevice_linked() {
        return device_linked;
    }

    public void setDevice_linked(String device_linked) {
        this.device_linked = device_linked;
    }

    public String getDevice_latitude() {
        return device_latitude;
    }

    public void setDevice_latitude(String device_latitude) {
        this.device_latitude = device_latitude;
    }

    public String getDevice_longitude() {
        return device_longitude;
    }

    public void setDevice_longitude(String device_longitude) {
        this.device_longitude = device_longitude;
    }

    public String getDevice_updated() {
        return device_updated;
    }

    public void setDevice_updated(String device_updated) {
        this.device_updated = device_updated;
    }
}
