/*
 * Single callback, onContrastPhotoCompleted, which receives its result as a String uri.
 */
package com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.contrast;

public interface OnContrastListener {

  void onContrastPhotoCompleted(String uri);

}
