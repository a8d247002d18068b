/*
 * Contrast tool: scales each channel's distance from 128 by slider/100.
 */
package com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.contrast;

import android.graphics.Bitmap;

import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.EditToolFragment;

/**
 * Slider 100 keeps the photo; lower values pull colours towards mid grey, higher push them away.
 */
public class ContrastFragment extends EditToolFragment {
  @Override
  protected int getMax() {
    return 200;
  }

  @Override
  protected int getStart() {
    return 100;
  }

  @Override
  protected Bitmap apply(Bitmap bitmap, int value) {
    return mapColors(bitmap, rgb -> {
      for (int i = 0; i < 3; i++) {
        // Example: a channel of 200 at value 50 becomes 128 + 72*50/100 = 164. At 0 every channel
        // is 128; at 200 it becomes 272 and is clamped to 255.
        rgb[i] = 128 + (rgb[i] - 128) * value / 100;
      }
    });
  }

  @Override
  protected void onCompleted(String uri) {
    ((OnContrastListener) getParentFragment()).onContrastPhotoCompleted(uri);
  }
}
