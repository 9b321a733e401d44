/*
 * Holds trivia-module texts as strings: general messages (title, subtitle, description, maximum
 * attempts, success and failure messages) and, for each of three levels, a name plus two image
 * values. TriviasParse fills it in two separate ways. messageTrivias sets only the six message
 * fields, and messageNivelesTrivias sets only the nine level fields. Each works on a new instance,
 * so the other group keeps its default. Every field starts as an empty string, so a getter returns
 * "" rather than null unless a setter was given null.
 */
package com.torvotor.caivirtual.models;

import java.io.Serializable;

/**
 * Modelo (POJO) de los mensajes del módulo de trivias
 */
public class MessageTriviasModel implements Serializable {

    private String titulo = "";
    private String subtitulo = "";
    private String descripcion = "";
    /**
     * Kept as the raw string from the JSON, not as a number; a caller that needs a count must
     * parse it and handle "" when the key was absent.
     */
    private String maximo_de_intentos = "";
    private String mensaje_de_felicitacion = "";
    private String mensaje_de_falla = "";

    /**
     * Level fields come in fixed triples for levels 1 to 3: the name, the "imagen_pequena" value
     * (P) and the "imagen_grande" value (G), as TriviasParse.messageNivelesTrivias maps them.
     */
    private String nameNivel1 = "";
    private String imagePNivel1 = "";
    private String imageGNivel1 = "";
    private String nameNivel2 = "";
    private String imagePNivel2 = "";
    private String imageGNivel2 = "";
    private String nameNivel3 = "";
    private String imagePNivel3 = "";
    private String imageGNivel3 = "";

    public String getTitulo() {
        return titulo;
    }

    /**
     * Setters store the argument as given, including null, which then replaces the "" default and
     * is what the getter returns.
     */
    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getSubtitulo() {
        return subtitulo;
    }

    public void setSubtitulo(String subtitulo) {
        this.subtitulo = subtitulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getMaximo_de_intentos() {
        return maximo_de_intentos;
    }

    public void setMaximo_de_intentos(String maximo_de_intentos) {
        this.maximo_de_intentos = maximo_de_intentos;
    }

    public String getMensaje_de_felicitacion() {
        return mensaje_de_felicitacion;
    }

    public void setMensaje_de_felicitacion(String mensaje_de_felicitacion) {
        this.mensaje_de_felicitacion = mensaje_de_felicitacion;
    }

    public String getMensaje_de_falla() {
        return mensaje_de_falla;
    }

    public void setMensaje_de_falla(String mensaje_de_falla) {
        this.mensaje_de_falla = mensaje_de_falla;
    }

    public String getNameNivel1() {
        return nameNivel1;
    }

    public void setNameNivel1(String nameNivel1) {
        this.nameNivel1 = nameNivel1;
    }

    public String getNameNivel2() {
        return nameNivel2;
    }

    public void setNameNivel2(String nameNivel2) {
        this.nameNivel2 = nameNivel2;
    }

    public String getNameNivel3() {
        return nameNivel3;
    }

    public void setNameNivel3(String nameNivel3) {
        this.nameNivel3 = nameNivel3;
    }

    public String getImagePNivel1() {
        return imagePNivel1;
    }

    public void setImagePNivel1(String imagePNivel1) {
        this.imagePNivel1 = imagePNivel1;
    }

    public String getImageGNivel1() {
        return imageGNivel1;
    }

    public void setImageGNivel1(String imageGNivel1) {
        this.imageGNivel1 = imageGNivel1;
    }

    public String getImagePNivel2() {
        return imagePNivel2;
    }

    public void setImagePNivel2(String imagePNivel2) {
        this.imagePNivel2 = imagePNivel2;
    }

    public String getImageGNivel2() {
        return imageGNivel2;
    }

    public void setImageGNivel2(String imageGNivel2) {
        this.imageGNivel2 = imageGNivel2;
    }

    public String getImagePNivel3() {
        return imagePNivel3;
    }

    public void setImagePNivel3(String imagePNivel3) {
        this.imagePNivel3 = imagePNivel3;
    }

    public String getImageGNivel3() {
        return imageGNivel3;
    }

    public void setImageGNivel3(String imageGNivel3) {
        this.imageGNivel3 = imageGNivel3;
    }
}
