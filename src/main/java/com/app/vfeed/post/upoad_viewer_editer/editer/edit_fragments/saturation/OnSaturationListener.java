/*
 * Single callback, onSaturationPhotoCompleted, which receives its result as a String uri.
 */
package com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.saturation;

public interface OnSaturationListener {

  void onSaturationPhotoCompleted(String uri);

}
