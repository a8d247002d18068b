/*
 * Filter tool: the slider picks one of three fixed colour maps, all built from a per-pixel grey.
 */
package com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.fillter;

import android.graphics.Bitmap;

import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.EditToolFragment;

/**
 * Slider 0 keeps the photo, 1 makes it grey, 2 sepia, 3 a negative.
 */
public class FilterFragment extends EditToolFragment {
  @Override
  protected int getMax() {
    return 3;
  }

  @Override
  protected int getStart() {
    return 1;
  }

  @Override
  protected Bitmap apply(Bitmap bitmap, int value) {
    return mapColors(bitmap, rgb -> {
      // Weighted grey using the 0.299/0.587/0.114 luma weights. Example: 100, 150, 200 gives 140,
      // so sepia yields 180, 160, 120 and the negative yields 155, 105, 55. Value 0 matches no
      // case and leaves the pixel as it is.
      int gray = (299 * rgb[0] + 587 * rgb[1] + 114 * rgb[2]) / 1000;
      switch (value) {
        case 1:
          rgb[0] = gray;
          rgb[1] = gray;
          rgb[2] = gray;
          break;
        case 2:
          rgb[0] = gray + 40;
          rgb[1] = gray + 20;
          rgb[2] = gray - 20;
          break;
        case 3:
          rgb[0] = 255 - rgb[0];
          rgb[1] = 255 - rgb[1];
          rgb[2] = 255 - rgb[2];
          break;
      }
    });
  }

  @Override
  protected void onCompleted(String uri) {
    ((OnFilterListener) getParentFragment()).onFilterPhotoCompleted(uri);
  }
}
