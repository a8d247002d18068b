/*
 * Realm-persisted record for one message attachment, with one flat set of fields shared by every
 * kind: common ids and metadata, location fields, document fields, an audio artist, and
 * photo/video size and counters. The String type field tells kinds apart, and each kind fills only
 * its own subset, leaving the rest null or 0. Each field has a plain getter and setter with no
 * checks.
 */
package com.app.vfeed.section.messenger.messenger;

import io.realm.RealmObject;

/**
 * Extending RealmObject makes each field a Realm column, so adding, removing or renaming one
 * changes the stored schema and needs a migration for existing databases; on a Realm-managed
 * instance, values must be read and written through the accessors, not the fields.
 */
public class AttachmentModel extends RealmObject {

    private String id;
    private String postId;
    private String type;
    private String photoUrl;
    private String ownerId;
    /**
     * Primitive fields such as date, duration, size and views read 0 when never set, so 0 cannot
     * be told apart from a missing value.
     */
    private long date;
    private int duration;
    private String description;
    /**
     * messageId is an int, unlike the String id and postId.
     */
    private int messageId;

    private String title;
    private String caption;

    /**
     * coordinates is kept as one String; nothing here splits it into parts.
     */
    private String coordinates;
    private String country;
    private String city;
    private String accesKey;
    private String waveform;

    //doc
    private int docType;
    private int size;
    private String ext;
    private String docUrl;

    //audio
    private String artist;

    //video,photo
    private int width;
    private int height;
    /**
     * album_id keeps its underscore in the field and accessor names, and Realm uses the field name
     * as the column name.
     */
    private String album_id;
    private int comments;
    private int views;

    public String getAccesKey() {
        return accesKey;
    }

    public void setAccesKey(String accesKey) {
        this.accesKey = accesKey;
    }

    public String getWaveform() {
        return waveform;
    }

    public void setWaveform(String waveform) {
        this.waveform = waveform;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getDocUrl() {
        return docUrl;
    }

    public void setDocUrl(String docUrl) {
        this.docUrl = docUrl;
    }

    public int getDocType() {
        return docType;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
