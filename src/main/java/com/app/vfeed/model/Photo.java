/*
 * Mutable holder used both for grid cells and for the header rows between them. Which fields
 * matter depends on type. Every value is set through setters after construction, because the class
 * declares no constructor.
 */
package com.app.vfeed.model;

/**
 * A photo or a photo album. type is 0 for a photo cell and 1 for a year header in the photo grid.
 */
public class Photo {
    private String url;
    private String id;
    private String albumId;
    private String ownerId;
    private String text;
    private int width;
    private int height;
    /**
     * date is a long that is only stored and returned here. No conversion happens in this class.
     */
    private long date;
    /**
     * thumbId has a setter but no getter in this class.
     */
    private String thumbId;
    /**
     * albumSize applies to album entries and stays 0 when a photo never sets it.
     */
    private int albumSize;
    /**
     * The default is 0, so a Photo whose type is never set counts as a photo cell.
     */
    private int type;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * width and height have setters only, so this class never reads them.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setThumbId(String thumbId) {
        this.thumbId = thumbId;
    }

    public int getAlbumSize() {
        return albumSize;
    }

    public void setAlbumSize(int albumSize) {
        this.albumSize = albumSize;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
