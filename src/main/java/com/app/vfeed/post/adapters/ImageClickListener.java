/*
 * Callback taking an attachment list and a position within it.
 */
package com.app.vfeed.post.adapters;

import com.app.vfeed.post.AttachmentModel;

import java.util.ArrayList;

public interface ImageClickListener {
    void onClick(ArrayList<AttachmentModel> models, int position);
}
