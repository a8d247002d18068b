/*
 * Single callback, onFilterPhotoCompleted, which receives its result as a String uri.
 */
package com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.fillter;

public interface OnFilterListener {

  void onFilterPhotoCompleted(String uri);

}
