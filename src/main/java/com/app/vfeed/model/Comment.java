/*
 * Holds one comment's author data, text, like state and attachments as plain fields filled by
 * setters. Single-value setters overwrite their field. photo604 and the doc lists instead start
 * empty and grow by one element per setter call, so their getters never return null. Those getters
 * hand out the live lists, so changing a returned list changes the Comment itself.
 */
package com.app.vfeed.model;

import java.util.ArrayList;

public class Comment {

    private String firstNameCase;
    private String lastNameCase;
    private String textComment;
    private String photo100;
    private String date;
    private String fromId;
    private String firstName;
    private String LastName;
    private String id;
    private String photo50;
    /**
     * maxWidth, height and width stay 0 until set, so an unset size cannot be told apart from a
     * real zero.
     */
    private int maxWidth;
    private int height;
    private int width;
    /**
     * canLike and userLike are kept as raw ints exactly as the setters receive them, and no range
     * is checked.
     */
    private int canLike;
    private int userLike;
    private int likesCount;// количество лайков
    private String ownerId;
    /**
     * Created empty here so getPhoto604 never returns null; setPhoto604 appends instead of
     * replacing.
     */
    private ArrayList<String> photo604 = new ArrayList<>();
    private String sticker;
    /**
     * The single-valued photo and video fields below hold one attachment each. Setting one again
     * replaces the earlier value, unlike photo604 and the doc lists.
     */
    private String photoAlbumId;
    private String photoId;
    private String photoOwnerId;
    private String photoDescription;
    private String video;
    private String videoViews;
    private String videoOwnerId;
    private String videoDescriptopn;
    private String videoId;
    /**
     * Defaults to false until setHide is called.
     */
    private boolean hide;

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    private String videoAccessKey;

    public String getVideoAccessKey() {
        return videoAccessKey;
    }

    public void setVideoAccessKey(String videoAccessKey) {
        this.videoAccessKey = videoAccessKey;
    }

    private String videoDuration;

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    /**
     * Returns the live list, not a copy, so adding to it has the same effect as calling
     * setPhoto604.
     */
    public ArrayList<String> getPhoto604() {
        return photo604;
    }

    /**
     * Despite the set prefix, this appends one URL per call. Calling it twice with the same string
     * stores that string twice, and no method here clears the list.
     */
    public void setPhoto604(String photo604) {
        this.photo604.add(photo604);
    }

    /**
     * The doc lists are parallel only by convention. Entry i of docUrl matches entry i of docSize,
     * docId and the rest only if every list gets one add per document, in the same order. Skipping
     * one setter for a document shifts every later index in that list.
     */
    private ArrayList<String> docUrl = new ArrayList<>();
    private ArrayList<String> docSize = new ArrayList<>();
    private ArrayList<String> docId = new ArrayList<>();
    private ArrayList<String> docOwnerId = new ArrayList<>();
    private ArrayList<String> docGif = new ArrayList<>();
    /**
     * Width and height are held as boxed Integers. Their setters autobox the int they receive, so
     * the setters themselves never add null.
     */
    private ArrayList<Integer> docGifWidth = new ArrayList<>();
    private ArrayList<Integer> docGifHeight = new ArrayList<>();
    private ArrayList<String> docTitle = new ArrayList<>();
    private ArrayList<String> docExt = new ArrayList<>();

    public ArrayList<String> getDocTitle() {
        return docTitle;
    }

    /**
     * Like every doc setter, this adds one element rather than replacing. For example, three calls
     * leave getDocTitle with three titles.
     */
    public void setDocTitle(String docTitle) {
        this.docTitle.add(docTitle);
    }

    public ArrayList<String> getDocExt() {
        return docExt;
    }

    public void setDocExt(String docExt) {
        this.docExt.add(docExt);
    }

    public ArrayList<String> getDocUrl() {
        return docUrl;
    }

    public void setDocUrl(String docUrl) {
        this.docUrl.add(docUrl);
    }

    public ArrayList<String> getDocSize() {
        return docSize;
    }

    public void setDocSize(String docSize) {
        this.docSize.add(docSize);
    }

    public ArrayList<String> getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId.add(docId);
    }

    public ArrayList<String> getDocOwnerId() {
        return docOwnerId;
    }

    public void setDocOwnerId(String docOwnerId) {
        this.docOwnerId.add(docOwnerId);
    }

    public ArrayList<String> getDocGif() {
        return docGif;
    }

    public void setDocGif(String docGif) {
        this.docGif.add(docGif);
    }

    public ArrayList<Integer> getDocGifWidth() {
        return docGifWidth;
    }

    /**
     * The int is boxed on add. For example, setDocGifWidth(320) followed by setDocGifWidth(480)
     * leaves the list as [320, 480].
     */
    public void setDocGifWidth(int docGifWidth) {
        this.docGifWidth.add(docGifWidth);
    }

    public ArrayList<Integer> getDocGifHeight() {
        return docGifHeight;
    }

    public void setDocGifHeight(int docGifHeight) {
        this.docGifHeight.add(docGifHeight);
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoDescriptopn() {
        return videoDescriptopn;
    }

    public void setVideoDescriptopn(String videoDescriptopn) {
        this.videoDescriptopn = videoDescriptopn;
    }

    public String getVideoOwnerId() {
        return videoOwnerId;
    }

    public void setVideoOwnerId(String videoOwnerId) {
        this.videoOwnerId = videoOwnerId;
    }

    public String getVideoViews() {
        return videoViews;
    }

    public void setVideoViews(String videoViews) {
        this.videoViews = videoViews;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getPhotoDescription() {
        return photoDescription;
    }

    public void setPhotoDescription(String photoDescription) {
        this.photoDescription = photoDescription;
    }

    public String getPhotoOwnerId() {
        return photoOwnerId;
    }

    public void setPhotoOwnerId(String photoOwnerId) {
        this.photoOwnerId = photoOwnerId;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getPhotoAlbumId() {
        return photoAlbumId;
    }

    public void setPhotoAlbumId(String photoAlbumId) {
        this.photoAlbumId = photoAlbumId;
    }

    public String getSticker() {
        return sticker;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getUserLike() {
        return userLike;
    }

    public void setUserLike(int userLike) {
        this.userLike = userLike;
    }

    public int getCanLike() {
        return canLike;
    }

    public void setCanLike(int canLike) {
        this.canLike = canLike;
    }

    public String getFirstNameCase() {
        return firstNameCase;
    }

    public void setFirstNameCase(String firstNameCase) {
        this.firstNameCase = firstNameCase;
    }

    public String getLastNameCase() {
        return lastNameCase;
    }

    public void setLastNameCase(String lastNameCase) {
        this.lastNameCase = lastNameCase;
    }

    public String getPhoto100() {
        return photo100;
    }

    public void setPhoto100(String photo100) {
        this.photo100 = photo100;
    }

    /**
     * The date is kept as a string exactly as set; nothing here parses or checks its format.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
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

    public String getTextComment() {
        return textComment;
    }

    public void setTextComment(String textComment) {
        this.textComment = textComment;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    /**
     * The parameter lastName differs in case from the field LastName, so the assignment needs no
     * this. prefix. If the two names were made identical, the prefix would be required.
     */
    public void setLastName(String lastName) {
        LastName = lastName;
    }

    /**
     * photo50 and photo100 are single strings, unlike the appended photo604 list.
     */
    public String getPhoto50() {
        return photo50;
    }

    public void setPhoto50(String photo50) {
        this.photo50 = photo50;
    }
}
