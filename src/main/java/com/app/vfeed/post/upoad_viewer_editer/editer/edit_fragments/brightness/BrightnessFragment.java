/*
 * Brightness tool: adds the same shift to each channel, scaled from the slider's offset from 100.
 */
package com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.brightness;

import android.graphics.Bitmap;

import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.EditToolFragment;

/**
 * Slider 100 keeps the photo; each step below or above darkens or lightens it by about 1%.
 */
public class BrightnessFragment extends EditToolFragment {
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
    // Example: 150 gives 50*255/100 = 127, and 101 gives 2 after integer division. A value of 0
    // gives -255, so every channel clamps to 0.
    int shift = (value - 100) * 255 / 100;
    return mapColors(bitmap, rgb -> {
      for (int i = 0; i < 3; i++) {
        rgb[i] += shift;
      }
    });
  }

  @Override
  protected void onCompleted(String uri) {
    ((OnBrightnessListener) getParentFragment()).onBrightnessPhotoCompleted(uri);
  }
}
