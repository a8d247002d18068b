package com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.rotate;

import android.graphics.Bitmap;

import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.EditToolFragment;

/**
 * Turns the photo clockwise by the slider's quarter turns: 1 is 90°, 2 is 180°, 3 is 270°.
 */
public class RotateFragment extends EditToolFragment {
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
    for (int turn = 0; turn < value; turn++) {
      int width = bitmap.getWidth(), height = bitmap.getHeight();
      int[] pixels = new int[width * height];
      int[] rotated = new int[width * height];
      bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
      // Pixel (x, y) goes to column height - 1 - y, row x of the turned photo.
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          rotated[x * height + (height - 1 - y)] = pixels[y * width + x];
        }
      }
      bitmap = Bitmap.createBitmap(rotated, height, width, Bitmap.Config.ARGB_8888);
    }
    return bitmap;
  }

  @Override
  protected void onCompleted(String uri) {
    ((OnRotateListener) getParentFragment()).onRotatePhotoCompleted(uri);
  }
}
