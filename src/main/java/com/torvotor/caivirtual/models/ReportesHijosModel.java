package com.torvotor.caivirtual.models;

import java.io.Serializable;

/**
 * Modelo (POJO) de un reporte de un dispositivo hijo
 */
public class ReportesHijosModel implements Serializable {

    /**
     * All fields are strings that default to "". hijo_id is filled from the JSON key
     * "dispositivo_hijo", imagen is an image URL, estado is "CREATED", "SAVED" or "REPORTED", and
     * created is epoch seconds as text.
     */
    private String id = "";
    private String hijo_id = "";
    private String imagen = "";
    private String estado = "";
    private String created = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHijo_id() {
        return hijo_id;
    }

    public void setHijo_id(String hijo_id) {
        this.hijo_id = hijo_id;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
