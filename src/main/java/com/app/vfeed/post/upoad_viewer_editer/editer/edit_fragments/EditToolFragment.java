/*
 * Base for the editor tools: a subclass supplies the slider range and start, a pixel transform,
 * and the callback that reaches its parent. Pressing apply disables the button, then on the io
 * scheduler decodes the input, transforms it, writes it as JPEG at quality 95 to the output path
 * and returns that path. The main thread passes the path to onCompleted only if the fragment is
 * still added. The button is re-enabled only when the work fails, since on success the parent
 * removes the tool.
 */
package com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.app.vfeed.R;
import com.app.vfeed.post.upoad_viewer_editer.viewer.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.FileOutputStream;

/**
 * One edit tool: a slider and an apply button. Apply reads the photo at the "uri" argument, changes
 * it with the slider value, writes it to the "outputUri" argument and reports that path to the
 * parent fragment through the tool's listener.
 */
public abstract class EditToolFragment extends Fragment {

  /**
   * Argument keys written by newInstance and read by the apply handler.
   */
  public static final String URI = "uri", OUTPUT_URI = "outputUri";

  protected abstract int getMax();

  protected abstract int getStart();

  protected abstract Bitmap apply(Bitmap bitmap, int value);

  protected abstract void onCompleted(String uri);

  /**
   * Takes an already built subclass instance, so the caller keeps its concrete type while the
   * arguments are attached.
   */
  public static <T extends EditToolFragment> T newInstance(T fragment, String uri, String outputUri) {
    Bundle bundle = new Bundle();
    bundle.putString(URI, uri);
    bundle.putString(OUTPUT_URI, outputUri);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.edit_tool_fragment, container, false);
    SeekBar seekBar = view.findViewById(R.id.seek_bar);
    seekBar.setMax(getMax());
    seekBar.setProgress(getStart());
    view.findViewById(R.id.apply).setOnClickListener(v -> {
      v.setEnabled(false);
      int value = seekBar.getProgress();
      String outputUri = getArguments().getString(OUTPUT_URI);
      Observable.just(getArguments().getString(URI))
          .map(uri -> {
            // The input is decoded in full before the output stream opens, so input and output may
            // be the same file.
            Bitmap bitmap = apply(Utils.getBitmapSdcard(uri), value);
            try (FileOutputStream out = new FileOutputStream(outputUri)) {
              bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            return outputUri;
          })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(uri -> {
            if (isAdded()) onCompleted(uri);
          }, throwable -> {
            throwable.printStackTrace();
            v.setEnabled(true);
          });
    });
    return view;
  }

  /**
   * Runs the colour function on every pixel; the alpha channel is kept.
   */
  protected static Bitmap mapColors(Bitmap bitmap, ColorFunction function) {
    int width = bitmap.getWidth(), height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    int[] rgb = new int[3];
    for (int i = 0; i < pixels.length; i++) {
      // Example: 0xFF3080C0 unpacks to 48, 128, 192. The function may leave values outside 0..255,
      // which clamp limits before repacking with the original alpha.
      rgb[0] = (pixels[i] >> 16) & 0xff;
      rgb[1] = (pixels[i] >> 8) & 0xff;
      rgb[2] = pixels[i] & 0xff;
      function.apply(rgb);
      pixels[i] = (pixels[i] & 0xff000000) | (clamp(rgb[0]) << 16) | (clamp(rgb[1]) << 8) | clamp(rgb[2]);
    }
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
  }

  private static int clamp(int value) {
    return value < 0 ? 0 : value > 255 ? 255 : value;
  }

  protected interface ColorFunction {
    void apply(int[] rgb);
  }
}
