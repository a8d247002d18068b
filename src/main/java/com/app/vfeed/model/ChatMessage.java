/*
 * Mutable holder for one chat message that a parser fills through setters. Only the wall text has
 * a getter in this class; the other fields can be set but not read back here.
 */
package com.app.vfeed.model;

/**
 * One message of a chat history as ParseData.getChat reads it.
 */
public class ChatMessage {
    private boolean left;
    private String message;
    private String date;
    private String photo50;
    private String wallText;
    private String id;
    private String fromId;
    private String photo604;
    /**
     * Both are primitive ints, so a message whose parser never sets a size keeps 0 for width and
     * height.
     */
    private int width;
    private int height;

    public void setLeft(boolean left) {
        // left is a plain flag whose meaning comes from the code that calls setLeft.
        this.left = left;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPhoto50(String photo50) {
        this.photo50 = photo50;
    }

    public String getWallText() {
        return wallText;
    }

    public void setWallText(String wallText) {
        this.wallText = wallText;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setPhoto604(String photo604) {
        this.photo604 = photo604;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
