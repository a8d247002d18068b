package com.app.vfeed.section.messenger.messenger.background_send_message;

import com.app.vfeed.post.AttachmentModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wraps an attachment list so it can be passed around as a single Serializable value.
 */
public class AttachmentsSerializableModel implements Serializable {
    private ArrayList<AttachmentModel> attaches;

    public ArrayList<AttachmentModel> getAttaches() {
        return attaches;
    }

    public void setAttaches(ArrayList<AttachmentModel> attaches) {
        this.attaches = attaches;
    }
}
