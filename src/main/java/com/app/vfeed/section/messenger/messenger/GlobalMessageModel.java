/*
 * Plain holder, not a RealmObject, for one chat message as the messenger lists use it: text,
 * sender and user ids, date, read and out markers, attachments, nested messages and several
 * display and sending flags. Nothing is validated or derived. Each getter returns the stored
 * field, and list getters return the list object itself, so changes a caller makes show up in the
 * model.
 */
package com.app.vfeed.section.messenger.messenger;

import java.util.ArrayList;

public class GlobalMessageModel {
    /**
     * readState and out are Strings, so callers compare text values; no booleans are derived from
     * them here.
     */
    private String readState;
    private String out;
    private String body;
    private String fromID;
    private String userID;
    private long date;
    /**
     * id is an int, while chatId, fromID and userID are Strings.
     */
    private int id;
    private String userPhoto;
    private String userName;
    private String action;
    /**
     * longClicked, messageDateDown and maxLinesWidth hold view state only and start as false or 0.
     */
    private boolean longClicked;
    private String actionText;
    private float maxLinesWidth;
    /**
     * sendParcelId reads 0 until it is set.
     */
    private int sendParcelId;

    public int getSendParcelId() {
        return sendParcelId;
    }

    public void setSendParcelId(int sendParcelId) {
        this.sendParcelId = sendParcelId;
    }

    public float getMaxLinesWidth() {
        return maxLinesWidth;
    }

    public void setMaxLinesWidth(float maxLinesWidth) {
        this.maxLinesWidth = maxLinesWidth;
    }

    public ArrayList<com.app.vfeed.post.AttachmentModel> getAttachmentModelsReSend() {
        return attachmentModelsReSend;
    }

    public void setAttachmentModelsReSend(ArrayList<com.app.vfeed.post.AttachmentModel> attachmentModelsReSend) {
        this.attachmentModelsReSend = attachmentModelsReSend;
    }

    /**
     * Holds com.app.vfeed.post.AttachmentModel, a different class from the messenger
     * AttachmentModel in attachmentModels; nothing here converts one list into the other.
     */
    private ArrayList<com.app.vfeed.post.AttachmentModel> attachmentModelsReSend;

    public boolean isSendingMsg() {
        return sendingMsg;
    }

    public void setSendingMsg(boolean sendingMsg) {
        this.sendingMsg = sendingMsg;
    }

    public boolean isSendingError() {
        return sendingError;
    }

    public void setSendingError(boolean sendingError) {
        this.sendingError = sendingError;
    }

    public boolean isSendingAttach() {
        return sendingAttach;
    }

    public void setSendingAttach(boolean sendingAttach) {
        this.sendingAttach = sendingAttach;
    }

    /**
     * These are three independent booleans, not one state, so nothing here stops sendingError and
     * sendingMsg from both being true.
     */
    private boolean sendingError;
    private boolean sendingAttach;
    private boolean sendingMsg;

    public boolean isLongClicked() {
        return longClicked;
    }

    public void setLongClicked(boolean longClicked) {
        this.longClicked = longClicked;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    private String chatId;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public ArrayList<ArrayList<Integer>> getVoiceSizes() {
        return voiceSizes;
    }

    public void setVoiceSizes(ArrayList<ArrayList<Integer>> voiceSizes) {
        this.voiceSizes = voiceSizes;
    }

    /**
     * This is the only list created up front; attachmentModels, attachmentModelsReSend and
     * fvdMessage stay null until set, so callers must check them.
     */
    private ArrayList<ArrayList<Integer>> voiceSizes = new ArrayList<>();
    private boolean messageDateDown;
    /**
     * Holds further GlobalMessageModel objects, so a message can nest others to any depth, with no
     * check against cycles.
     */
    private ArrayList<GlobalMessageModel> fvdMessage;

    public boolean isMessageDateDown() {
        return messageDateDown;
    }

    public void setMessageDateDown(boolean messageDateDown) {
        this.messageDateDown = messageDateDown;
    }

    public ArrayList<GlobalMessageModel> getFvdMessage() {
        return fvdMessage;
    }

    public void setFvdMessage(ArrayList<GlobalMessageModel> fvdMessage) {
        this.fvdMessage = fvdMessage;
    }

    public ArrayList<AttachmentModel> getAttachmentModels() {
        return attachmentModels;
    }

    public void setAttachmentModels(ArrayList<AttachmentModel> attachmentModels) {
        this.attachmentModels = attachmentModels;
    }

    private ArrayList<AttachmentModel> attachmentModels;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getFromID() {
        return fromID;
    }

    public void setFromID(String fromID) {
        this.fromID = fromID;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getReadState() {
        return readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public String getOut() {
        return out;
    }

    public void setOut(String out) {
        this.out = out;
    }
}
