/*
 * Saturation tool: scales each channel's distance from the pixel's weighted grey by slider/100.
 */
package com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.saturation;

import android.graphics.Bitmap;

import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.EditToolFragment;

/**
 * Slider 100 keeps the colours, 0 makes the photo grey, 200 doubles the saturation.
 */
public class SaturationFragment extends EditToolFragment {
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
      int gray = (299 * rgb[0] + 587 * rgb[1] + 114 * rgb[2]) / 1000;
      for (int i = 0; i < 3; i++) {
        // Example at 200: 100, 150, 200 has a grey of 140 and becomes 60, 160, 260, with the last
        // clamped to 255. At 0 all three channels equal the grey.
        rgb[i] = gray + (rgb[i] - gray) * value / 100;
      }
    });
  }

  @Override
  protected void onCompleted(String uri) {
    ((OnSaturationListener) getParentFragment()).onSaturationPhotoCompleted(uri);
  }
}
