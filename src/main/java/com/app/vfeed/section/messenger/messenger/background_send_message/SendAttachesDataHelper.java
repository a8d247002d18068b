/*
 * Static slot passing one attachment list to the send service, which copies it and sets it back to
 * null; a second set before that overwrites it.
 */
package com.app.vfeed.section.messenger.messenger.background_send_message;

import com.app.vfeed.post.AttachmentModel;

import java.util.ArrayList;

public class SendAttachesDataHelper {
    private static ArrayList<AttachmentModel> attachmentModels = null;

    public static ArrayList<AttachmentModel> getAttachmentModels() {
        return attachmentModels;
    }

    public static void setAttachmentModels(ArrayList<AttachmentModel> attachmentModels) {
        SendAttachesDataHelper.attachmentModels = attachmentModels;
    }
}
