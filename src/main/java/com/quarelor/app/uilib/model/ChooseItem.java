/*
 * Plain holder for one choice entry: two text fields, two URL strings and an int type, with only
 * getters and setters.
 */
package com.quarelor.app.uilib.model;

/**
 * 选择项
 */
public class ChooseItem {
    private String text;
    private String title;
    private String urlMain;
    private String zwurl;
    private int type;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlMain() {
        return urlMain;
    }

    public void setUrlMain(String urlMain) {
        this.urlMain = urlMain;
    }

    public String getZwurl() {
        return zwurl;
    }

    public void setZwurl(String zwurl) {
        this.zwurl = zwurl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
