/*
 * Serializable set of fields shared by the attachment sources. Each picker fills only a subset of
 * the fields, and Bundles and Intents carry the model between activities. For example, VK photos
 * carry url and attachment; videos add name, duration and views; device images carry url and type
 * "gallery". NewPostActivity reads attachment, url, link, type and the coordinates to build its
 * request, so those fields decide what gets posted.
 */
package com.app.vfeed.post;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * An attachment picked or made for a post or a message: a remote item when type is null, else a
 * local file ("gallery", "doc"), a place ("location_id") or a doc type. It travels in Bundles and
 * is saved with Gson, so the bitmap and flag of a running upload are transient.
 */
public class AttachmentModel implements Serializable {
    private String url;
    /**
     * NewPostActivity compares type with "location_id" to find the place entry, which it sends as
     * coordinates instead of as an attachment.
     */
    private String type;
    /**
     * Holds the id sent to the server, such as "photo5_77", or the plain URL for a link. While it
     * is null, NewPostActivity refuses to post.
     */
    private String attachment;
    /**
     * checked is not transient, so a list passed through an Intent keeps its check state.
     */
    private boolean checked;
    private String nameText;
    /**
     * size and date are longs that stay 0 when a source does not set them.
     */
    private long size;
    private String ext;
    private long date;
    /**
     * The duration is held as display text; AttachVideoActivity stores the String returned by
     * DurationChange.
     */
    private String duration;
    private String author;
    private int views;
    private String ownerId;
    private String id;
    private String docUrl;
    /**
     * The coordinates are strings that NewPostActivity passes unchanged as the lat and long
     * parameters.
     */
    private String latitude;
    private String longitude;
    private String link;
    private String replyCount;
    private String replyIds;
    /**
     * transient fields are skipped by Java serialization and by Gson. After deserialization the
     * bitmap is null and docUploadStarted is false.
     */
    private transient Bitmap imageBitmap;
    private transient boolean docUploadStarted;
    private String videoAccessKey;
    private String albumId;
    private String count;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getNameText() {
        return nameText;
    }

    public void setNameText(String nameText) {
        this.nameText = nameText;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDocUrl() {
        return docUrl;
    }

    public void setDocUrl(String docUrl) {
        this.docUrl = docUrl;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public String getReplyIds() {
        return replyIds;
    }

    public void setReplyIds(String replyIds) {
        this.replyIds = replyIds;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public boolean isDocUploadStarted() {
        return docUploadStarted;
    }

    public void setDocUploadStarted(boolean docUploadStarted) {
        this.docUploadStarted = docUploadStarted;
    }

    public String getVideoAccessKey() {
        return videoAccessKey;
    }

    public void setVideoAccessKey(String videoAccessKey) {
        this.videoAccessKey = videoAccessKey;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
