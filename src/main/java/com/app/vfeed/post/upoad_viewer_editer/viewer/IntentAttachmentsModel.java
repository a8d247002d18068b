/*
 * Serializable holder for a list of attachment models; the getter returns the stored list itself,
 * which stays null until the setter is called.
 */
package com.app.vfeed.post.upoad_viewer_editer.viewer;

import com.app.vfeed.post.AttachmentModel;

import java.io.Serializable;
import java.util.ArrayList;

public class IntentAttachmentsModel implements Serializable {
    private ArrayList<AttachmentModel> attaches;

    public ArrayList<AttachmentModel> getAttachmentModels() {
        return attaches;
    }

    public void setAttachmentModels(ArrayList<AttachmentModel> attaches) {
        this.attaches = attaches;
    }
}
