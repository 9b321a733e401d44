package com.torvotor.caivirtual.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Modelo (POJO) de una pregunta de trivia
 */
public class TriviasModel implements Serializable {

    /**
     * level and correct keep the text the parser read ("1".."3" and "1".."4"), so callers parse
     * them before numeric use. response holds the answers in server order; the parser may set it
     * to null when the answers could not be read.
     */
    private String id = "";
    private String title = "";
    private String level = "";
    private String correct = "";
    private ArrayList<String> response = new ArrayList<>();
    /**
     * Marked true once the question has been answered.
     */
    private boolean finish = false;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getCorrect() {
        return correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public ArrayList<String> getResponse() {
        return response;
    }

    public void setResponse(ArrayList<String> response) {
        this.response = response;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
