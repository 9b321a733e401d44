/*
 * Holds one complaint office shown on the map: a numeric id, its coordinates, and the unit,
 * address, phone and opening-hours text.
 */
package com.torvotor.caivirtual.models;

/**
 * Modelo (POJO) de una sala de denuncias del mapa
 */
public class SedeModel {

    /**
     * lat and lng are null until set; MapaFragment always sets them before use.
     */
    private int id;
    /**
     * Boxed Float rather than float is what lets these be null; unboxing one into a float before
     * it is set throws NullPointerException.
     */
    private Float lat;
    private Float lng;
    /**
     * The text fields start as "", so their getters return null only after a setter has been given
     * null.
     */
    private String unidad = "";
    private String direccion = "";
    private String telefono = "";
    private String horario = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public String getUnidad() {
        return unidad;
    }

    public void setUnidad(String unidad) {
        this.unidad = unidad;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getHorario() {
        return horario;
    }

    public void setHorario(String horario) {
        this.horario = horario;
    }
}
