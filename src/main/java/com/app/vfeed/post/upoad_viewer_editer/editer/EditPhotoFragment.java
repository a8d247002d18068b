/*
 * Hosts the photo editor: a horizontal list of tools from EditTypeAdapter, a preview of the
 * current photo, and a container that shows one EditToolFragment at a time. Picking a tool hands
 * that child the current path (editUrl) and a cache output path. When the child reports through
 * one of the six listener callbacks, editUrl moves to the written file, the tool is removed and
 * the preview is reloaded off the main thread. The check button copies the latest edit to an
 * output path chosen by the result code and finishes the activity with that path.
 */
package com.app.vfeed.post.upoad_viewer_editer.editer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.EditToolFragment;
import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.brightness.BrightnessFragment;
import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.brightness.OnBrightnessListener;
import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.contrast.ContrastFragment;
import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.contrast.OnContrastListener;
import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.crop.CropFragment;
import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.crop.OnCropListener;
import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.fillter.FilterFragment;
import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.fillter.OnFilterListener;
import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.rotate.OnRotateListener;
import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.rotate.RotateFragment;
import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.saturation.OnSaturationListener;
import com.app.vfeed.post.upoad_viewer_editer.editer.edit_fragments.saturation.SaturationFragment;
import com.app.vfeed.post.upoad_viewer_editer.viewer.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the photo being edited and the list of tools. Each tool writes its result to a working
 * file in the cache; the check button copies that file to the output path and returns it.
 */
public class EditPhotoFragment extends Fragment implements OnCropListener, OnFilterListener,
    OnRotateListener, OnSaturationListener, OnBrightnessListener, OnContrastListener {

  @BindView(R.id.ivPhotoView)
  ImageView ivPhotoView;
  @BindView(R.id.ivLoadingEdit)
  View ivLoading;
  @BindView(R.id.listEdit)
  RecyclerView listEdit;
  @BindView(R.id.ivCheck)
  View saveButton;

  /**
   * Path the editor was opened with; it is also the save target when result is 0.
   */
  private String inputUrl;
  /**
   * The path of the photo as edited so far; the input path until the first tool is applied.
   */
  private String editUrl;
  /**
   * Used both as the activity result code and to name the saved file; 0 selects overwriting the
   * input.
   */
  private int result;

  /**
   * The arguments go into a Bundle so they survive the framework recreating the fragment;
   * onCreateView reads them back.
   */
  public static EditPhotoFragment newInstance(String inputUrl, int result) {
    EditPhotoFragment fragment = new EditPhotoFragment();
    Bundle bundle = new Bundle();
    bundle.putString("inputUrl", inputUrl);
    bundle.putInt("result", result);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.edit_photo_fragment, container, false);
    ButterKnife.bind(this, view);
    // The arguments are read on every view creation, and editUrl is set back to the input here, so
    // a recreated view starts from the unedited photo.
    inputUrl = getArguments().getString("inputUrl");
    result = getArguments().getInt("result");
    editUrl = inputUrl;
    listEdit.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    listEdit.setAdapter(new EditTypeAdapter(this::openTool));
    saveButton.setOnClickListener(v -> save());
    showPhoto();
    return view;
  }

  private void openTool(EditType editType) {
    EditToolFragment fragment;
    // Each listed EditType case builds its own tool; any other value falls through to
    // ContrastFragment.
    switch (editType) {
      case Обрезать:
        fragment = new CropFragment();
        break;
      case Фильтр:
        fragment = new FilterFragment();
        break;
      case Повернуть:
        fragment = new RotateFragment();
        break;
      case Насыщение:
        fragment = new SaturationFragment();
        break;
      case Яркость:
        fragment = new BrightnessFragment();
        break;
      default:
        fragment = new ContrastFragment();
        break;
    }
    // Every tool writes to this same cache file, so after the first edit editUrl and the output
    // path are equal. That works because a tool decodes its input fully before it opens the output
    // stream.
    String outputUrl = new File(getContext().getCacheDir(), "edit_photo.jpg").getPath();
    getChildFragmentManager().beginTransaction()
        .replace(R.id.edit_tool_layout, EditToolFragment.newInstance(fragment, editUrl, outputUrl))
        .commit();
  }

  private void showPhoto() {
    ivLoading.setVisibility(View.VISIBLE);
    // Decoding (capped at 2048 px per side) and scaling to the screen run on the io scheduler, and
    // the bitmap is set on the main thread. On error the trace is printed and the loading view
    // stays visible.
    Observable.just(editUrl)
        .map(url -> Utils.scaleDown(Utils.getBitmapSdcard(url)))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Bitmap bitmap) -> {
          if (ivPhotoView != null) {
            ivPhotoView.setImageBitmap(bitmap);
            ivLoading.setVisibility(View.GONE);
          }
        }, Throwable::printStackTrace);
  }

  /**
   * Shared by all six listener callbacks: it records the new file as the current photo, removes
   * the finished tool from its container and reloads the preview.
   */
  private void onEditCompleted(String uri) {
    editUrl = uri;
    Fragment tool = getChildFragmentManager().findFragmentById(R.id.edit_tool_layout);
    if (tool != null) {
      getChildFragmentManager().beginTransaction().remove(tool).commit();
    }
    showPhoto();
  }

  /**
   * Result 0 (the upload viewer) writes the edit over the input file, which the viewer and the
   * upload read again; other results get a file of their own, returned as the result's data.
   */
  private void save() {
    // Example: result 3 saves to filesDir/edited_3.jpg. With result 0 and no edits, editUrl equals
    // inputUrl, so the copy is skipped and the input path is returned unchanged.
    Activity activity = getActivity();
    String outputUrl = inputUrl;
    if (result != 0) {
      outputUrl = new File(activity.getFilesDir(), "edited_" + result + ".jpg").getPath();
    }
    if (!editUrl.equals(outputUrl)) {
      try {
        copy(editUrl, outputUrl);
      } catch (Exception e) {
        // If the copy throws, the trace is printed and the activity stays open without a result.
        e.printStackTrace();
        return;
      }
    }
    // The result code is the same number the caller passed as the request code in
    // EditPhotoActivity.start.
    activity.setResult(result, new Intent().setData(Uri.parse(outputUrl)));
    activity.finish();
  }

  /**
   * Streams the file in 8 KB chunks. The output stream truncates any existing file at the target,
   * and try-with-resources closes both streams even when a read or write throws.
   */
  private void copy(String from, String to) throws Exception {
    try (InputStream in = new FileInputStream(from);
         OutputStream out = new FileOutputStream(to)) {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = in.read(buffer)) > 0) {
        out.write(buffer, 0, read);
      }
    }
  }

  /**
   * Each tool's completion callback funnels into onEditCompleted; the callbacks differ only in the
   * listener interface the tool casts its parent to.
   */
  @Override
  public void onCropPhotoCompleted(String uri) {
    onEditCompleted(uri);
  }

  @Override
  public void onFilterPhotoCompleted(String uri) {
    onEditCompleted(uri);
  }

  @Override
  public void onRotatePhotoCompleted(String uri) {
    onEditCompleted(uri);
  }

  @Override
  public void onSaturationPhotoCompleted(String uri) {
    onEditCompleted(uri);
  }

  @Override
  public void onBrightnessPhotoCompleted(String uri) {
    onEditCompleted(uri);
  }

  @Override
  public void onContrastPhotoCompleted(String uri) {
    onEditCompleted(uri);
  }
}
