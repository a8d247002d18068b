/*
 * Holds one feed entry as a flat, serializable set of values that other code fills in and later
 * reads back. Single-valued fields are strings and ints that each setter overwrites, while
 * multi-valued fields are lists that the matching set or add method appends to, one element per
 * call. List getters return the list object itself, so the card and its callers share that state.
 * Nothing here parses, checks or derives a value, and counts such as videoArraySize and
 * likesListCount are stored apart from the lists they sit beside.
 */
package com.app.vfeed.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Default Java serialization can write the whole card because every field is a String, a primitive
 * int or an ArrayList of String or Integer, and all of those are serializable themselves.
 */
public class FeedCard implements Serializable {

    /**
     * Scalar String fields start as null and stay null until their setter runs, so any reader must
     * handle null for a value the filling code skipped.
     */
    private String sourceId, linkUrl, linkTitle, linkPhoto;
    /**
     * Kept as an int, not a boolean, and no range is enforced, so 0, 1 or any other number is
     * stored exactly as given.
     */
    private int isOneRow;
    private String videoImage320;
    /**
     * Never updated when videoID or videoDuration grow, so after two addVideoID calls this still
     * reads 0 unless setVideoArraySize is called.
     */
    private int videoArraySize;
    private String textShort, textReShort;
    private String date, text, fromId;
    /**
     * Every Integer list is created when the card is constructed, so its getter never returns null
     * and an untouched list is simply empty.
     */
    private ArrayList<Integer> width = new ArrayList<>(),
            albumWidth = new ArrayList<>(),
            gifWidth = new ArrayList<>(),
            videoWidth = new ArrayList<>(),
            videoHeight = new ArrayList<>(),
            albumHeight = new ArrayList<>(),
            gifHeight = new ArrayList<>();
    /**
     * Declared apart from width but read as its partner: index i of width and of height describe
     * the same item only when callers append to both in the same order.
     */
    private ArrayList<Integer> height = new ArrayList<>();
    private String url;
    private String userIdRe;
    /**
     * Flags such as canLike, canEdit, canPin and canDelete, and counts such as likes, reposts and
     * comments, are held as strings, so any comparison or arithmetic has to parse them where they
     * are used.
     */
    private String ownerId, canLike, userLikes, postId, uri, typeRe, signerId, signerIdRe,
            reposts, likes, comments, nameRe, photo50Re, name, photo50, linkBigImage,
            userReposted, fromIdRePost, singlePhotoUrl, singleDescription, textRe, type,
            canEdit, geoCity, geoLat, geoLon, marketPhoto, marketTitle, marketDescription,
            marketPrice, canComment, canPin, canDelete, geoTitle, signerName, placeId;
    /**
     * Primitive ints default to 0, unlike the String fields, which default to null, so an unset
     * geoShowmap and an explicit 0 look the same.
     */
    private int geoShowmap, likesListCount;
    /**
     * A String, while isOneRow is an int, so the two flags are tested in different ways by
     * readers.
     */
    private String isPinned;
    private  String dateRe;
    /**
     * Each list starts empty and its set method adds to the end. Related lists such as photo604,
     * photoText, photoId and photoOwnerId line up by index only when the filling code calls each
     * setter once per item in the same order. For example, if photo 2 of 3 skips setPhotoText,
     * photoText ends with size 2 and its index 1 holds the text of photo 3.
     */
    private ArrayList<String> photo604 = new ArrayList<>(),
            photoText = new ArrayList<>(),
            photoId = new ArrayList<>(),
            photoAlbumId = new ArrayList<>(),
            photoAccessKey = new ArrayList<>(),
            photoOwnerId = new ArrayList<>(),
            videoID = new ArrayList<>(),
            gifUrl = new ArrayList<>(),
            gifMp4 = new ArrayList<>(),
            gifImage = new ArrayList<>(),
            gifType = new ArrayList<>(),
            gifId = new ArrayList<>(),
            gifOwnerId = new ArrayList<>(),
            videoDuration = new ArrayList<>(),
            videoDescription = new ArrayList<>(),
            videoContentRestricted = new ArrayList<>(),
            videoViews = new ArrayList<>(),
            videoOwnerId = new ArrayList<>(),
            docNoPreviewTitle = new ArrayList<>(),
            docNoPreviewSize = new ArrayList<>(),
            docNoPreviewUrl = new ArrayList<>(),
            audioDuration = new ArrayList<>(),
            audioArtist = new ArrayList<>(),
            audioTitle = new ArrayList<>(),
            noteTitle = new ArrayList<>(),
            pageTitle = new ArrayList<>(),
            pageUrl = new ArrayList<>(),
            albumPhoto = new ArrayList<>(),
            albumSize = new ArrayList<>(),
            albumID = new ArrayList<>(),
            pollQuestion = new ArrayList<>(),
            pollVotes = new ArrayList<>(),
            pollAnswersText = new ArrayList<>(),
            pollAnswersVotes = new ArrayList<>(),
            pollAnswersRate = new ArrayList<>(),
            pollAnonymous = new ArrayList<>(),
            pollAnswerId = new ArrayList<>(),
            pollOwnerId = new ArrayList<>(),
            pollId = new ArrayList<>(),
            pollAnswersIds = new ArrayList<>(),
            likesListIds = new ArrayList<>(),
            likesListPhotos = new ArrayList<>(),
            likesListFirstNames = new ArrayList<>(),
            likesListLastNames = new ArrayList<>();
    /**
     * Stored as text exactly as passed in; no number format is applied.
     */
    private String views;

    public String getCanComment() {
        return canComment;
    }

    public void setCanComment(String canComment) {
        this.canComment = canComment;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(String canEdit) {
        this.canEdit = canEdit;
    }

    public String getTypeRe() {
        return typeRe;
    }

    public void setTypeRe(String typeRe) {
        this.typeRe = typeRe;
    }

    public String getPostIdRe() {
        return postIdRe;
    }

    public void setPostIdRe(String postIdRe) {
        this.postIdRe = postIdRe;
    }

    public String getOwnerIdRe() {
        return ownerIdRe;
    }

    public void setOwnerIdRe(String ownerIdRe) {
        this.ownerIdRe = ownerIdRe;
    }

    /**
     * Declared below the methods that use it, which is fine because an instance field is visible
     * to every method of its class wherever it is declared.
     */
    private String postIdRe, ownerIdRe;

    public String getSinglePhotoUrl() {
        return singlePhotoUrl;
    }

    public void setSinglePhotoUrl(String singlePhotoUrl) {
        this.singlePhotoUrl = singlePhotoUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSingleDescription() {
        return singleDescription;
    }

    public void setSingleDescription(String singleDescription) {
        this.singleDescription = singleDescription;
    }

    /**
     * Returns the live list, not a copy, so adding to or clearing the returned list changes this
     * card; this class has no other way to remove entries.
     */
    public ArrayList<String> getLikesListIds() {
        return likesListIds;
    }

    /**
     * Despite the set prefix this appends: two calls with the same id store it twice because
     * ArrayList keeps duplicates, and a null argument is stored as a null element.
     */
    public void setLikesListIds(String likesListIds) {
        this.likesListIds.add(likesListIds);
    }

    public ArrayList<String> getLikesListPhotos() {
        return likesListPhotos;
    }

    public void setLikesListPhotos(String likesListPhotos) {
        this.likesListPhotos.add(likesListPhotos);
    }

    public ArrayList<String> getLikesListFirstNames() {
        return likesListFirstNames;
    }

    public void setLikesListFirstNames(String likesListFirstNames) {
        this.likesListFirstNames.add(likesListFirstNames);
    }

    public ArrayList<String> getLikesListLastNames() {
        return likesListLastNames;
    }

    public void setLikesListLastNames(String likesListLastNames) {
        this.likesListLastNames.add(likesListLastNames);
    }

    /**
     * Read from its own field, not from likesListIds.size(), so the two can differ.
     */
    public int getLikesListCount() {
        return likesListCount;
    }

    /**
     * Stored as given and never compared with the like lists, so a count of 10 with 3 stored ids
     * is kept as is.
     */
    public void setLikesListCount(int likesListCount) {
        this.likesListCount = likesListCount;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    /**
     * The gif lists (gifId, gifOwnerId, gifUrl, gifMp4, gifImage, gifType, gifWidth, gifHeight)
     * pair up by index only if each gif gets one call to every one of their setters.
     */
    public ArrayList<String> getGifId() {
        return gifId;
    }

    public void setGifId(String gifId) {
        this.gifId.add(gifId);
    }

    public ArrayList<String> getGifOwnerId() {
        return gifOwnerId;
    }

    public void setGifOwnerId(String gifOwnerId) {
        this.gifOwnerId.add(gifOwnerId);
    }

    public ArrayList<String> getVideoOwnerId() {
        return videoOwnerId;
    }

    public void setVideoOwnerId(String videoOwnerId) {
        this.videoOwnerId.add(videoOwnerId);
    }

    public ArrayList<String> getVideoViews() {
        return videoViews;
    }

    /**
     * Appends one view value; the list holds strings, so totals need parsing first.
     */
    public void setVideoViews(String videoViews) {
        this.videoViews.add(videoViews);
    }

    public ArrayList<String> getPhotoAlbumId() {
        return photoAlbumId;
    }

    /**
     * Appends to photoAlbumId; pairing with photoId depends on the call order the caller keeps.
     */
    public void setPhotoAlbumId(String photoAlbumId) {
        this.photoAlbumId.add(photoAlbumId);
    }

    public ArrayList<String> getPhotoAccessKey() {
        return photoAccessKey;
    }

    /**
     * Each call adds one entry, even null or empty, which keeps indexes aligned when a photo has
     * no key.
     */
    public void setPhotoAccessKey(String photoAccessKey) {
        this.photoAccessKey.add(photoAccessKey);
    }

    public ArrayList<String> getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId.add(photoId);
    }

    public ArrayList<String> getPhotoOwnerId() {
        return photoOwnerId;
    }

    public void setPhotoOwnerId(String photoOwnerId) {
        this.photoOwnerId.add(photoOwnerId);
    }

    public ArrayList<String> getVideoDescription() {
        return videoDescription;
    }

    public void setVideoDescription(String videoDescription) {
        this.videoDescription.add(videoDescription);
    }

    public ArrayList<String> getVideoContentRestricted() {
        return videoContentRestricted;
    }

    public void setVideoContentRestricted(String videoContentRestricted) {
        this.videoContentRestricted.add(videoContentRestricted);
    }

    public ArrayList<String> getPhotoText() {
        return photoText;
    }

    public void setPhotoText(String photoText) {
        this.photoText.add(photoText);
    }

    /**
     * Kept separate from date; neither is parsed, so ordering by time needs the reader to convert
     * both.
     */
    public String getDateRe() {
        return dateRe;
    }

    public void setDateRe(String dateRe) {
        this.dateRe = dateRe;
    }

    public String getIsPinned() {
        return isPinned;
    }

    public void setIsPinned(String isPinned) {
        this.isPinned = isPinned;
    }

    public String getCanPin() {
        return canPin;
    }

    public void setCanPin(String canPin) {
        this.canPin = canPin;
    }

    public String getCanDelete() {
        return canDelete;
    }

    public void setCanDelete(String canDelete) {
        this.canDelete = canDelete;
    }

    public String getSignerName() {
        return signerName;
    }

    public void setSignerName(String signerName) {
        this.signerName = signerName;
    }

    public String getSignerIdRe() {
        return signerIdRe;
    }

    public void setSignerIdRe(String signerIdRe) {
        this.signerIdRe = signerIdRe;
    }

    public String getSignerId() {
        return signerId;
    }

    public void setSignerId(String signerId) {
        this.signerId = signerId;
    }

    public String getMarketPhoto() {
        return marketPhoto;
    }

    public void setMarketPhoto(String marketPhoto) {
        this.marketPhoto = marketPhoto;
    }

    public String getMarketTitle() {
        return marketTitle;
    }

    public void setMarketTitle(String marketTitle) {
        this.marketTitle = marketTitle;
    }

    public String getMarketDescription() {
        return marketDescription;
    }

    public void setMarketDescription(String marketDescription) {
        this.marketDescription = marketDescription;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public int getGeoShowmap() {
        return geoShowmap;
    }

    /**
     * Takes an int and keeps it as is; no mapping to true or false happens here.
     */
    public void setGeoShowmap(int geoShowmap) {
        this.geoShowmap = geoShowmap;
    }

    public String getGeoTitle() {
        return geoTitle;
    }

    public void setGeoTitle(String geoTitle) {
        this.geoTitle = geoTitle;
    }

    public String getGeoCity() {
        return geoCity;
    }

    public void setGeoCity(String geoCity) {
        this.geoCity = geoCity;
    }

    /**
     * Latitude and longitude are strings, so a reader must parse them before any numeric use, and
     * a null means setGeoLat or setGeoLon was never called.
     */
    public String getGeoLat() {
        return geoLat;
    }

    public void setGeoLat(String geoLat) {
        this.geoLat = geoLat;
    }

    public String getGeoLon() {
        return geoLon;
    }

    public void setGeoLon(String geoLon) {
        this.geoLon = geoLon;
    }

    public ArrayList<String> getPollOwnerId() {
        return pollOwnerId;
    }

    public void setPollOwnerId(String pollOwnerId) {
        this.pollOwnerId.add(pollOwnerId);
    }

    public ArrayList<String> getPollId() {
        return pollId;
    }

    public void setPollId(String pollId) {
        this.pollId.add(pollId);
    }

    public ArrayList<String> getPollAnswersIds() {
        return pollAnswersIds;
    }

    public void setPollAnswersIds(String pollAnswersIds) {
        this.pollAnswersIds.add(pollAnswersIds);
    }

    public ArrayList<String> getPollAnswerId() {
        return pollAnswerId;
    }

    public void setPollAnswerId(String pollAnswerId) {
        this.pollAnswerId.add(pollAnswerId);
    }

    /**
     * Returns the live list, so edits through it change the card.
     */
    public ArrayList<String> getPollAnonymous() {
        return pollAnonymous;


    }

    public void setPollAnonymous(String pollAnonymous) {
        this.pollAnonymous.add(pollAnonymous);
    }

    public ArrayList<String> getPollQuestion() {
        return pollQuestion;
    }

    public void setPollQuestion(String pollQuestion) {
        this.pollQuestion.add(pollQuestion);
    }

    public ArrayList<String> getPollVotes() {
        return pollVotes;
    }

    public void setPollVotes(String pollVotes) {
        this.pollVotes.add(pollVotes);
    }

    public ArrayList<String> getPollAnswersText() {
        return pollAnswersText;
    }

    /**
     * Poll answer lists are flat: answers from every poll added to this card go into one list, and
     * this class records no boundary between polls.
     */
    public void setPollAnswersText(String pollAnswersText) {
        this.pollAnswersText.add(pollAnswersText);
    }

    public ArrayList<String> getPollAnswersVotes() {
        return pollAnswersVotes;
    }

    /**
     * Appends one vote entry, which pairs with pollAnswersText only when both are added for each
     * answer in the same order.
     */
    public void setPollAnswersVotes(String pollAnswersVotes) {
        this.pollAnswersVotes.add(pollAnswersVotes);
    }

    public ArrayList<String> getPollAnswersRate() {
        return pollAnswersRate;
    }

    public void setPollAnswersRate(String pollAnswersRate) {
        this.pollAnswersRate.add(pollAnswersRate);
    }

    public ArrayList<String> getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle.add(pageTitle);
    }

    public ArrayList<String> getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl.add(pageUrl);
    }

    public ArrayList<String> getNoteTitle() {
        return noteTitle;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle.add(noteTitle);
    }

    public ArrayList<String> getAudioArtist() {
        return audioArtist;
    }

    public void setAudioArtist(String audioArtist) {
        this.audioArtist.add(audioArtist);
    }

    public ArrayList<String> getAudioDuration() {
        return audioDuration;
    }

    /**
     * Each duration is appended as the given string, with no conversion to seconds or any other
     * unit.
     */
    public void setAudioDuration(String audioDuration) {
        this.audioDuration.add(audioDuration);
    }

    public ArrayList<String> getAudioTitle() {
        return audioTitle;
    }

    public void setAudioTitle(String audioTitle) {
        this.audioTitle.add(audioTitle);
    }

    public ArrayList<String> getDocNoPreviewSize() {
        return docNoPreviewSize;
    }

    public void setDocNoPreviewSize(String docNoPreviewSize) {
        this.docNoPreviewSize.add(docNoPreviewSize);
    }

    public ArrayList<String> getDocNoPreviewTitle() {
        return docNoPreviewTitle;
    }

    public void setDocNoPreviewTitle(String docNoPreviewTitle) {
        this.docNoPreviewTitle.add(docNoPreviewTitle);
    }

    public ArrayList<String> getDocNoPreviewUrl() {
        return docNoPreviewUrl;
    }

    /**
     * The three docNoPreview lists grow independently, so a document with no url call leaves
     * docNoPreviewUrl shorter than docNoPreviewTitle.
     */
    public void setDocNoPreviewUrl(String docNoPreviewUrl) {
        this.docNoPreviewUrl.add(docNoPreviewUrl);
    }

    public ArrayList<Integer> getVideoWidth() {
        return videoWidth;
    }

    /**
     * The int argument is autoboxed to Integer on add, so a caller holding a null Integer fails
     * when unboxing, before this method runs.
     */
    public void setVideoWidth(int videoWidth) {
        this.videoWidth.add(videoWidth);
    }

    public ArrayList<Integer> getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight.add(videoHeight);
    }

    public int getIsOneRow() {
        return isOneRow;
    }

    /**
     * Replaces the previous value; unlike the list setters, a second call loses the first value.
     */
    public void setIsOneRow(int isOneRow) {
        this.isOneRow = isOneRow;
    }

    public ArrayList<String> getGifType() {
        return gifType;
    }

    public void setGifType(String gifType) {
        this.gifType.add(gifType);
    }

    public ArrayList<String> getGifImage() {
        return gifImage;
    }

    public void setGifImage(String gifImage) {
        this.gifImage.add(gifImage);
    }

    public ArrayList<Integer> getGifHeight() {
        return gifHeight;
    }

    public void setGifHeight(int gifHeight) {
        this.gifHeight.add(gifHeight);
    }

    public ArrayList<Integer> getGifWidth() {
        return gifWidth;
    }

    /**
     * Appends like the other list setters; gifWidth.get(i) and gifHeight.get(i) describe the same
     * gif only under matching call order.
     */
    public void setGifWidth(int gifWidth) {
        this.gifWidth.add(gifWidth);
    }

    public ArrayList<String> getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl.add(gifUrl);
    }

    public ArrayList<String> getGifMp4() {
        return gifMp4;
    }

    public void setGifMp4(String gifMp4) {
        this.gifMp4.add(gifMp4);
    }

    public ArrayList<String> getAlbumID() {
        return albumID;
    }

    public void setAlbumID(String albumID) {
        this.albumID.add(albumID);
    }

    public ArrayList<String> getAlbumPhoto() {
        return albumPhoto;
    }

    public void setAlbumPhoto(String albumPhoto) {
        this.albumPhoto.add(albumPhoto);
    }

    public ArrayList<Integer> getAlbumWidth() {
        return albumWidth;
    }

    /**
     * Album width and height lists are separate from width and height, so filling one pair leaves
     * the other empty.
     */
    public void setAlbumWidth(int albumWidth) {
        this.albumWidth.add(albumWidth);
    }

    public ArrayList<Integer> getAlbumHeight() {
        return albumHeight;
    }

    public void setAlbumHeight(int albumHeight) {
        this.albumHeight.add(albumHeight);
    }

    public ArrayList<String> getAlbumSize() {
        return albumSize;
    }

    /**
     * Album sizes are kept as strings, so summing them needs parsing.
     */
    public void setAlbumSize(String albumSize) {
        this.albumSize.add(albumSize);
    }

    public ArrayList<String> getVideoID() {
        return videoID;
    }

    /**
     * Named add instead of set but behaves exactly like the set methods for lists: one element
     * appended per call, with videoArraySize left unchanged.
     */
    public void addVideoID(String videoID) {
        this.videoID.add(videoID);
    }

    public ArrayList<String> getVideoDuration() {
        return videoDuration;
    }

    /**
     * Appends to videoDuration; the parameter name differs from the field name, but the behavior
     * is the same.
     */
    public void addVideoDuration(String duration) {
        this.videoDuration.add(duration);
    }

    public int getVideoArraySize() {
        return videoArraySize;
    }

    /**
     * The only way this value changes; no list method updates it.
     */
    public void setVideoArraySize(int videoArraySize) {
        this.videoArraySize = videoArraySize;
    }

    public String getTextShort() {
        return textShort;
    }

    /**
     * Stored apart from text; no shortening happens here, so the two values are whatever the
     * caller set.
     */
    public void setTextShort(String textShort) {
        this.textShort = textShort;
    }

    public String getTextReShort() {
        return textReShort;
    }

    public void setTextReShort(String textReShort) {
        this.textReShort = textReShort;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public String getLinkCaption() {
        return linkCaption;
    }

    public void setLinkCaption(String linkCaption) {
        this.linkCaption = linkCaption;
    }

    public String getLinkPhoto() {
        return linkPhoto;
    }

    public void setLinkPhoto(String linkPhoto) {
        this.linkPhoto = linkPhoto;
    }

    /**
     * Declared after its accessors; as with postIdRe, declaration position has no effect on how
     * the methods reach it.
     */
    private String linkCaption;

    public ArrayList<Integer> getWidth() {
        return width;
    }

    /**
     * Takes Integer rather than int, so a null argument is stored as a null element and fails only
     * later, when a reader unboxes it.
     */
    public void setWidth(Integer width) {
        this.width.add(width);
    }

    public ArrayList<Integer> getHeight() {
        return height;
    }

    /**
     * Appends to height; see width for the index pairing this relies on.
     */
    public void setHeight(Integer height) {
        this.height.add(height);
    }

    public String getDate() {
        return date;
    }

    /**
     * Kept as an unparsed string; any date format or time zone handling is left to the reader.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoImage320() {
        return videoImage320;
    }

    public void setVideoImage320(String videoImage320) {
        this.videoImage320 = videoImage320;
    }

    public String getUserIdRe() {
        return userIdRe;
    }

    public void setUserIdRe(String userIdRe) {
        this.userIdRe = userIdRe;
    }

    public String getUserReposted() {
        return userReposted;
    }

    public void setUserReposted(String userReposted) {
        // Overwrites the previous value; it is not appended like the list setters.
        this.userReposted = userReposted;

    }

    public String getFromIdRePost() {
        return fromIdRePost;
    }

    public void setFromIdRePost(String fromIdRePost) {
        this.fromIdRePost = fromIdRePost;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getCanLike() {
        return canLike;
    }

    public void setCanLike(String canLike) {
        this.canLike = canLike;
    }

    public String getUserLikes() {
        return userLikes;
    }

    public void setUserLikes(String userLikes) {
        this.userLikes = userLikes;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getTextRe() {
        return textRe;
    }

    public void setTextRe(String textRe) {
        this.textRe = textRe;
    }

    public String getReposts() {
        return reposts;
    }

    /**
     * Reposts, likes and comments are strings, so a counter such as "5" has to be parsed before it
     * can be incremented.
     */
    public void setReposts(String reposts) {
        this.reposts = reposts;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getNameRe() {
        return nameRe;
    }

    public void setNameRe(String nameRe) {
        this.nameRe = nameRe;
    }

    public String getPhoto50Re() {
        return photo50Re;
    }

    public void setPhoto50Re(String photo50Re) {
        this.photo50Re = photo50Re;
    }

    /**
     * Live list; anything the caller does to it, such as adding, removing or sorting, changes the
     * card and can break index pairing with the other photo lists.
     */
    public ArrayList<String> getPhoto604() {
        return photo604;
    }

    /**
     * Appends one entry per call, so filling the same card twice doubles the list instead of
     * replacing it.
     */
    public void setPhoto604(String photo604) {
        this.photo604.add(photo604);
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto50() {
        return photo50;
    }

    public void setPhoto50(String photo50) {
        this.photo50 = photo50;
    }

    /**
     * A single String, unlike the photo604 list, so only the last value set is kept.
     */
    public String getLinkBigImage() {
        return linkBigImage;
    }

    public void setLinkBigImage(String linkBigImage) {
        this.linkBigImage = linkBigImage;
    }

    public String getText() {
        return text;
    }

    /**
     * Read from its own field; nothing links it to ownerId or fromId.
     */
    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Replaces text without touching textShort, so the two can fall out of step.
     */
    public void setText(String text) {
        this.text = text;
    }
}
