/*
 * Crop tool: cuts the same share of the width from left and right, and of the height from top and
 * bottom.
 */
package com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.crop;

import android.graphics.Bitmap;

import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.EditToolFragment;

/**
 * Trims the slider's percentage (0 to 40) from every edge, keeping the centre.
 */
public class CropFragment extends EditToolFragment {
  @Override
  protected int getMax() {
    return 40;
  }

  @Override
  protected int getStart() {
    return 10;
  }

  @Override
  protected Bitmap apply(Bitmap bitmap, int value) {
    // Example: a photo 1000 px wide at value 10 gives x = 100 and a new width of 800; at 0 the
    // whole photo is copied. The stride passed to getPixels is the new width, so the rows pack
    // tightly.
    int x = bitmap.getWidth() * value / 100, y = bitmap.getHeight() * value / 100;
    int width = bitmap.getWidth() - 2 * x, height = bitmap.getHeight() - 2 * y;
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, x, y, width, height);
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
  }

  @Override
  protected void onCompleted(String uri) {
    ((OnCropListener) getParentFragment()).onCropPhotoCompleted(uri);
  }
}
