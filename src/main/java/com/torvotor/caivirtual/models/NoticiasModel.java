package com.torvotor.caivirtual.models;

/**
 * Modelo (POJO) de una noticia
 */
public class NoticiasModel {

    /**
     * All fields default to "". resourceId is the id of the item's image or PDF file, to be looked
     * up through /file.json?fid=, and stays "" when the item has none.
     */
    private String id = "";
    private String title = "";
    private String body = "";
    private String resourceId = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
}
