/*
 * One queued outgoing message as saved in the JSON list. The recipient is the chat or user id it
 * is matched on, and the global message model carries its send parcel id and sending-error flag.
 * statusError is set together with that flag when a send fails, and the attachment models are
 * saved alongside.
 */
package com.app.vfeed.section.messenger.messenger.background_send_message;

import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.section.messenger.messenger.GlobalMessageModel;

import java.util.ArrayList;

public class SentMessageModel {
    private String recipient;
    private ArrayList<AttachmentModel> attachmentModel;
    private GlobalMessageModel globalMessageModel;
    boolean statusError;

    public boolean isStatusError() {
        return statusError;
    }

    public void setStatusError(boolean statusError) {
        this.statusError = statusError;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public ArrayList<AttachmentModel> getAttachmentModel() {
        return attachmentModel;
    }

    public void setAttachmentModel(ArrayList<AttachmentModel> attachmentModel) {
        this.attachmentModel = attachmentModel;
    }

    public GlobalMessageModel getGlobalMessageModel() {
        return globalMessageModel;
    }

    public void setGlobalMessageModel(GlobalMessageModel globalMessageModel) {
        this.globalMessageModel = globalMessageModel;
    }
}
