package com.torvotor.caivirtual.models;

/**
 * Modelo (POJO) del punto de un cuadrante de policia del mapa
 */
public class CentroideModel {

    /**
     * lat and lng are null until set; MapaFragment always sets them before use.
     */
    private long id;
    private Float lat;
    private Float lng;
    private String empleado = "";
    private String telefono = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Float getLat() {
        return lat;
    }

    public void setLat(Float lat) {
        this.lat = lat;
    }

    public Float getLng() {
        return lng;
    }

    public void setLng(Float lng) {
        this.lng = lng;
    }

    public String getEmpleado() {
        return empleado;
    }

    public void setEmpleado(String empleado) {
        this.empleado = empleado;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }
}
