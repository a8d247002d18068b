/*
 * Callback that hands back a list of AttachmentModel objects through onResult.
 */
package com.app.vfeed.post.util;

import com.app.vfeed.post.AttachmentModel;

import java.util.ArrayList;

public interface Load {
    void onResult(ArrayList<AttachmentModel> attachments);
}
