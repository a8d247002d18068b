/*
 * Single callback, onCropPhotoCompleted, which receives its result as a String uri.
 */
package com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.crop;

public interface OnCropListener {

  void onCropPhotoCompleted(String uri);

}
