/*
 * Single callback, onBrightnessPhotoCompleted, which receives its result as a String uri.
 */
package com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.brightness;

public interface OnBrightnessListener {

  void onBrightnessPhotoCompleted(String uri);

}
