/*
 * Callback interface that hands a photo position to onDelete.
 */
package com.app.vfeed.viewer;

public interface DeletePhotoListener {
    void onDelete(int position);
}
