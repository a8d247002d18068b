/*
 * Single callback, onRotatePhotoCompleted, which receives its result as a String uri.
 */
package com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.rotate;

public interface OnRotateListener {

  void onRotatePhotoCompleted(String uri);

}
