/*
 * Shows a full-screen gallery of image URLs passed in the launching intent. A placeholder
 * ImageView first loads the start image with Picasso. 400 ms after that load succeeds,
 * setimageViewer stores the lists in static fields, loads the same image into an ImageOverlayView,
 * and then opens an ImageViewer pager that uses that overlay. The static fields and isViewerOpen
 * let onRestoreInstanceState rebuild the pager when the activity is recreated, and onCreate skips
 * its own build in that case. Dismissing the pager clears isViewerOpen and finishes the activity.
 */
package com.app.vfeed.viewer;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.vfeed.R;
import com.app.vfeed.activity.BaseActivity;
import com.facebook.drawee.controller.BaseControllerListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ViewerActivity extends BaseActivity{

    /**
     * Set true when the pager is built and false on dismiss. Together with savedInstanceState, it
     * decides whether onCreate or onRestoreInstanceState builds the pager.
     */
    public static boolean isViewerOpen = false;
    /**
     * Static copies of the last lists shown, kept beyond the activity instance so a restore can
     * rebuild the pager without the intent. array holds image URLs, and the other lists are read
     * at the same index.
     */
    public static ArrayList<String> array;
    /**
     * Index into array of the image the pager opens on.
     */
    public static int startFrom;
    public static ArrayList<String> text;
    public static ArrayList<String> ownerId;
    public static ArrayList<String> photoId;
    public static ArrayList<String> albumId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_anim);

        final ImageView imageViewHolder = (ImageView) findViewById(R.id.image);

        // Reads the start URL from the "array" and "startFrom" extras, with startFrom defaulting
        // to 0. That index must exist in the list or get throws.
        String imageHolderUrl = getIntent().getStringArrayListExtra("array").get(getIntent().getIntExtra("startFrom", 0));

        // When restoring an open viewer, onRestoreInstanceState rebuilds the pager instead.
        final boolean restoring = savedInstanceState != null && ViewerActivity.isViewerOpen;

        Picasso.with(this)
                .load(imageHolderUrl)
                .into(imageViewHolder, new Callback() {
                    @Override
                    public void onSuccess() {
                        Handler handler = new Handler();
                        // The pager opens 400 ms after the placeholder has loaded, so the
                        // placeholder is already drawn beneath it. On a load error nothing is
                        // opened.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Reads every list from the intent, because the static fields are
                                // only filled inside setimageViewer.
                                if (!restoring) setimageViewer((ImageView) findViewById(R.id.image), getIntent().getStringArrayListExtra("array"), getIntent().getIntExtra("startFrom", 0), getIntent().getStringArrayListExtra("texts"), getIntent().getStringArrayListExtra("ownerIds"), getIntent().getStringArrayListExtra("photoIds"), getIntent().getStringArrayListExtra("albumIds"));
                            }
                        }, 400);
                    }

                    @Override
                    public void onError() {

                    }
                });

    }

    /**
     * Records the state first so a later restore can replay this same call. It then waits until
     * the overlay has its own copy of the start image before showing the pager.
     */
    private void setimageViewer(final ImageView imageView, final ArrayList<String> array,
                                final int startFrom, final ArrayList<String> text, final ArrayList<String> ownerId, final ArrayList<String> photoId, final ArrayList<String> albumId) {

        ViewerActivity.isViewerOpen = true;

        ViewerActivity.array = array;
        ViewerActivity.startFrom = startFrom;
        ViewerActivity.text = text;
        ViewerActivity.ownerId = ownerId;
        ViewerActivity.photoId = photoId;
        ViewerActivity.albumId = albumId;

        final ImageOverlayView overlayView = new ImageOverlayView(this);

        overlayView.setImageHolder(array.get(startFrom), new ImageOverlayView.OnPicassoLoadListener() {
            @Override
            public void onSuccess() {
                new ImageViewer.Builder<>(ViewerActivity.this, array)
                        .setStartPosition(startFrom)
                        .setOverlayView(overlayView)
                        .hideStatusBar(false)
                        .setOnDismissListener(new ImageViewer.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                ViewerActivity.isViewerOpen = false;
                                finish();
                            }
                        })
                        .setImageChangeListener(getImageChangeListener(overlayView, array.size(), text, ownerId, photoId, array, albumId))
                        .show();

                // Each touch on the overlay calls setImageHolderVisibility. Returning false means
                // this listener does not consume the event.
                overlayView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        overlayView.setImageHolderVisibility();
                        return false;
                    }
                });

                Handler handler = new Handler();
                // After another 400 ms the placeholder is shrunk to 0 by 0 and the root layout
                // turns transparent, leaving only the pager visible. The delay keeps the
                // placeholder on screen while the pager opens.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        imageView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                        overlayView.setImageHolderVisibility();
                        findViewById(R.id.layout).setBackgroundColor(ContextCompat.getColor(ViewerActivity.this, R.color.transparent));
                    }
                }, 400);
            }
        });
    }

    /**
     * Refreshes the overlay on each page change. The counter is 1-based: position 2 of 10 images
     * shows "3 из 10". The caption is set only when text has an entry for the position. Photo data
     * is set only when photoId has one too, and it reads albumId, ownerId and array at that same
     * index, so those lists must be at least as long.
     */
    private ImageViewer.OnImageChangeListener getImageChangeListener(final ImageOverlayView overlayView,
                                                                                                    final int size, final ArrayList<String> text, final ArrayList<String> ownerId, final ArrayList<String> photoId, final ArrayList<String> array, final ArrayList<String> albumId) {
        return new ImageViewer.OnImageChangeListener() {
            @Override
            public void onImageChange(int position) {
                overlayView.setDescription(String.valueOf(position+1) + " из " + String.valueOf(size));
                if(text != null && text.size() > position){
                    overlayView.setExpandView(text.get(position));
                    if(photoId.size() > position) overlayView.setPhotoId(albumId.get(position), ownerId.get(position), photoId.get(position), array.get(position), false, position, null);
                }
            }
        };
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Rebuilds only when the pager was open before recreation, using the static fields;
        // onCreate skipped its build through restoring.
        if(ViewerActivity.isViewerOpen){
            setimageViewer((ImageView) findViewById(R.id.image), array, startFrom, text, ownerId, photoId, albumId);
        }
    }

    /**
     * Holds its view only through a WeakReference, so the listener does not keep the view alive.
     * getView returns null once the view has been collected.
     */
    class ControllerListenerWithView extends BaseControllerListener {

        private final WeakReference<View> mViewReference;

        ControllerListenerWithView(View view) {
            mViewReference = new WeakReference<>(view);
        }

        @Nullable
        protected View getView() {
            return mViewReference.get();
        }
    }

}
