/*
 * Plain holder for one profile or group record: names, photo URLs, counters, location and relation
 * fields, permission flags, crop coordinates, layout sizes and a FragmentManager, each with a
 * getter and setter and no logic between them. No constructor sets anything, so every String, list
 * and the FragmentManager start as null, numbers as 0 and booleans as false until a setter runs.
 * Most counters are Strings while lastSeen and startDate are longs, so callers parse counts
 * themselves. The isgroup flag can be read through two getters, isIsgroup and isgroup.
 */
package com.app.vfeed.model;

import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * Only the implicit no-argument constructor exists, so an instance is filled field by field
 * through the setters.
 */
public class User {
    private String id;
    private String firstName;
    private String lastName;
    private String screenName;
    private String nameCase;
    private String photo200;
    private String photo100;
    private String online;
    private String onlineMobile;
    /**
     * A long rather than a String like the online fields above it, with 0 as its unset value;
     * nothing here converts it to another unit.
     */
    private long lastSeen;

    /**
     * Read through isOffline() and written through setOffline(), which sit far down the class and
     * apart from the online Strings.
     */
    private boolean isOffline;
    private String friendsCount;
    private String followersCount;
    /**
     * The only field name starting with a capital letter; its accessors are getMembersCount and
     * setMembersCount.
     */
    private String MembersCount;
    /**
     * Has two readers, isIsgroup and isgroup, returning the same value; renaming the field means
     * updating both of them and setIsgroup.
     */
    private boolean isgroup;
    private String status;
    private String cropPhoto;
    /**
     * Pairs with the cropPhoto String above and is separate from the four crop floats declared
     * further down; it is 0.0f until set.
     */
    private float cropPhotoY;
    private boolean canSendFriendRequest;
    /**
     * Kept as a String, not a boolean, so callers compare its text rather than test it as a flag.
     */
    private String canPost;

    private String sort;
    private String work;
    private String university;
    private String homeTown;
    private String sex;
    private String bdate;
    private String relation;
    private String relationPartner;
    private String cityId;
    private String cityTitle;
    private String countryId;
    private String countryTitle;
    private String cityGroup;
    private boolean canWritePrivateMessage;
    private String invitedBy;
    private String invitedById;
    private String link;
    private String description;
    private String audiosCount;
    private boolean blacklisted;
    private String photo50;
    /**
     * An int rather than a boolean, so it can carry more than two values; 0 until setIsGroupAdmin
     * runs.
     */
    private int isGroupAdmin;
    private String docsCount;
    private String albumsCount;
    private String groupsCount;
    private String notesCount;
    private String pagesCount;
    private String topicsCount;
    private long startDate;
    /**
     * These lists are never created in this class, so getPagePhotos and the four String list
     * getters return null until set, and callers must check before iterating; nothing here keeps
     * the String lists the same length or aligned by index.
     */
    private ArrayList<Photo> pagePhotos;
    private ArrayList<String> photoAlbumId;
    private ArrayList<String> idsPhoto;
    private ArrayList<String> ownerIdsPhoto;
    private ArrayList<String> textPhoto;


    /**
     * Four crop coordinates on one line, each 0.0f until set; no code here orders or bounds them
     * against each other.
     */
    private float cropX,cropY, cropX2, cropY2;

    private String videosCount;
    private String mutualFriendsCount;
    private String photoCount;
    /**
     * Also null until setUrlsPhoto runs, unlike the lists in NewsFeedModel, which start empty.
     */
    private ArrayList<String> urlsPhoto;
    private String coverUrl;
    private boolean isFavorite;
    private String typeGroup;
    private String isClosedGroup;
    /**
     * Its accessors keep the same spelling: isHiddenHromFeed and setHiddenHromFeed.
     */
    private boolean isHiddenHromFeed;

    /**
     * Holds the given FragmentManager reference for as long as this User is reachable; setting
     * null releases it.
     */
    private FragmentManager fragmentManager;

    /**
     * width, height and maxWidth are plain ints defaulting to 0; no accessor derives one from
     * another or caps width at maxWidth.
     */
    private int width;
    private int height;
    private int maxWidth;
    private String friendStatus;
    /**
     * Defaults to 0, so an unset value cannot be told apart from an explicit 0.
     */
    private int currentItemViewPager;


    /**
     * Keeps its underscore in getWall_default and setWall_default.
     */
    private String wall_default;


    /**
     * These accessors come before the canDelete declaration below; Java allows that, and the field
     * still defaults to false.
     */
    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    private boolean canDelete;

    public String getPagesCount() {
        return pagesCount;
    }

    public void setPagesCount(String pagesCount) {
        this.pagesCount = pagesCount;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this User; the same holds
     * for every list getter here.
     */
    public ArrayList<Photo> getPagePhotos() {
        return pagePhotos;
    }

    public void setPagePhotos(ArrayList<Photo> pagePhotos) {
        this.pagePhotos = pagePhotos;
    }

    public int getIsGroupAdmin() {
        return isGroupAdmin;
    }

    public void setIsGroupAdmin(int isGroupAdmin) {
        this.isGroupAdmin = isGroupAdmin;
    }

    public String getWall_default() {
        return wall_default;
    }

    public void setWall_default(String wall_default) {
        this.wall_default = wall_default;
    }

    public String getCropPhoto() {
        return cropPhoto;
    }

    public void setCropPhoto(String cropPhoto) {
        this.cropPhoto = cropPhoto;
    }

    public float getCropPhotoY() {
        return cropPhotoY;
    }

    public void setCropPhotoY(float cropPhotoY) {
        this.cropPhotoY = cropPhotoY;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getInvitedById() {
        return invitedById;
    }

    public void setInvitedById(String invitedById) {
        this.invitedById = invitedById;
    }

    public String getMembersCount() {
        return MembersCount;
    }

    /**
     * Assigns without this because the parameter membersCount differs from the field MembersCount
     * only in the case of its first letter.
     */
    public void setMembersCount(String membersCount) {
        MembersCount = membersCount;
    }

    /**
     * Gives the same result as isgroup(); its setter is setIsgroup, declared further down.
     */
    public boolean isIsgroup() {
        return isgroup;
    }

    public String getInvitedBy() {
        return invitedBy;
    }

    public void setInvitedBy(String invitedBy) {
        this.invitedBy = invitedBy;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getOnlineMobile() {
        return onlineMobile;
    }

    public void setOnlineMobile(String onlineMobile) {
        this.onlineMobile = onlineMobile;
    }

    public ArrayList<String> getPhotoAlbumId() {
        return photoAlbumId;
    }

    public void setPhotoAlbumId(ArrayList<String> photoAlbumId) {
        this.photoAlbumId = photoAlbumId;
    }

    public ArrayList<String> getIdsPhoto() {
        return idsPhoto;
    }

    public void setIdsPhoto(ArrayList<String> idsPhoto) {
        this.idsPhoto = idsPhoto;
    }

    public ArrayList<String> getOwnerIdsPhoto() {
        return ownerIdsPhoto;
    }

    public void setOwnerIdsPhoto(ArrayList<String> ownerIdsPhoto) {
        this.ownerIdsPhoto = ownerIdsPhoto;
    }

    public ArrayList<String> getTextPhoto() {
        return textPhoto;
    }

    public void setTextPhoto(ArrayList<String> textPhoto) {
        this.textPhoto = textPhoto;
    }

    public String getCanPost() {
        return canPost;
    }

    public void setCanPost(String canPost) {
        this.canPost = canPost;
    }

    public String getCityGroup() {
        return cityGroup;
    }

    public void setCityGroup(String cityGroup) {
        this.cityGroup = cityGroup;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTopicsCount() {
        return topicsCount;
    }

    public void setTopicsCount(String topicsCount) {
        this.topicsCount = topicsCount;
    }

    public String getDocsCount() {
        return docsCount;
    }

    public void setDocsCount(String docsCount) {
        this.docsCount = docsCount;
    }

    public String getNotesCount() {
        return notesCount;
    }

    public void setNotesCount(String notesCount) {
        this.notesCount = notesCount;
    }

    public String getGroupsCount() {
        return groupsCount;
    }

    public void setGroupsCount(String groupsCount) {
        this.groupsCount = groupsCount;
    }

    public String getAlbumsCount() {
        return albumsCount;
    }

    public void setAlbumsCount(String albumsCount) {
        this.albumsCount = albumsCount;
    }

    public float getCropX() {
        return cropX;
    }

    public void setCropX(float cropX) {
        this.cropX = cropX;
    }

    public float getCropY() {
        return cropY;
    }

    public void setCropY(float cropY) {
        this.cropY = cropY;
    }

    public float getCropX2() {
        return cropX2;
    }

    public void setCropX2(float cropX2) {
        this.cropX2 = cropX2;
    }

    public float getCropY2() {
        return cropY2;
    }

    public void setCropY2(float cropY2) {
        this.cropY2 = cropY2;
    }

    public String getAudiosCount() {
        return audiosCount;
    }

    public void setAudiosCount(String audiosCount) {
        this.audiosCount = audiosCount;
    }

    public String getVideosCount() {
        return videosCount;
    }

    public void setVideosCount(String videosCount) {
        this.videosCount = videosCount;
    }

    public String getMutualFriendsCount() {
        return mutualFriendsCount;
    }

    public void setMutualFriendsCount(String mutualFriendsCount) {
        this.mutualFriendsCount = mutualFriendsCount;
    }

    public String getNameCase() {
        return nameCase;
    }

    public void setNameCase(String nameCase) {
        this.nameCase = nameCase;
    }

    public String getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(String friendsCount) {
        this.friendsCount = friendsCount;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getUniversity() {
        return university;
    }

    public void setUniversity(String university) {
        this.university = university;
    }

    public int getCurrentItemViewPager() {
        return currentItemViewPager;
    }

    public void setCurrentItemViewPager(int currentItemViewPager) {
        this.currentItemViewPager = currentItemViewPager;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public String getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(String photoCount) {
        this.photoCount = photoCount;
    }

    public ArrayList<String> getUrlsPhoto() {
        return urlsPhoto;
    }

    public void setUrlsPhoto(ArrayList<String> urlsPhoto) {
        this.urlsPhoto = urlsPhoto;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public boolean isBlacklisted() {
        return blacklisted;
    }

    public void setBlacklisted(boolean blacklisted) {
        this.blacklisted = blacklisted;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Writes isFavorite directly; the matching getter is isFavorite(), named like the field.
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getTypeGroup() {
        return typeGroup;
    }

    public void setTypeGroup(String typeGroup) {
        this.typeGroup = typeGroup;
    }

    public String getIsClosedGroup() {
        return isClosedGroup;
    }

    public void setIsClosedGroup(String isClosedGroup) {
        this.isClosedGroup = isClosedGroup;
    }

    public boolean isHiddenHromFeed() {
        return isHiddenHromFeed;
    }

    public void setHiddenHromFeed(boolean hiddenHromFeed) {
        isHiddenHromFeed = hiddenHromFeed;
    }

    public String getPhoto50() {
        return photo50;
    }

    public void setPhoto50(String photo50) {
        this.photo50 = photo50;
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

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityTitle() {
        return cityTitle;
    }

    public void setCityTitle(String cityTitle) {
        this.cityTitle = cityTitle;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryTitle() {
        return countryTitle;
    }

    public void setCountryTitle(String countryTitle) {
        this.countryTitle = countryTitle;
    }

    public String getRelationPartner() {
        return relationPartner;
    }

    public void setRelationPartner(String relationPartner) {
        this.relationPartner = relationPartner;
    }

    public String getHomeTown() {
        return homeTown;
    }

    public void setHomeTown(String homeTown) {
        this.homeTown = homeTown;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBdate() {
        return bdate;
    }

    public void setBdate(String bdate) {
        this.bdate = bdate;
    }

    /**
     * Second reader of the isgroup field, paired with setIsgroup just below it.
     */
    public boolean isgroup() {
        return isgroup;
    }

    public void setIsgroup(boolean isgroup) {
        this.isgroup = isgroup;
    }

    public String getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(String followersCount) {
        this.followersCount = followersCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isCanSendFriendRequest() {
        return canSendFriendRequest;
    }

    public void setCanSendFriendRequest(boolean canSendFriendRequest) {
        this.canSendFriendRequest = canSendFriendRequest;
    }

    public String getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(String friendStatus) {
        this.friendStatus = friendStatus;
    }

    public boolean isCanWritePrivateMessage() {
        return canWritePrivateMessage;
    }

    public void setCanWritePrivateMessage(boolean canWritePrivateMessage) {
        this.canWritePrivateMessage = canWritePrivateMessage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhoto200() {
        return photo200;
    }

    public void setPhoto200(String photo200) {
        this.photo200 = photo200;
    }

    /**
     * Its getter isOffline() comes after the photo100 accessors, not beside it.
     */
    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public String getPhoto100() {
        return photo100;
    }

    public void setPhoto100(String photo100) {
        this.photo100 = photo100;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
