/*
 * Binds a thumbnail ImageView to a full-screen gallery. Each initImage call loads the image at
 * startFrom with Picasso and sets a click listener that opens an ImageViewer over all urls,
 * starting at startFrom, with an ImageOverlayView on top. On every page change, the listener from
 * getImageChangeListener pushes that position's ids, description and counter into the overlay.
 * initImageDoc does the same for documents, using an OverlayDoc and one fixed description. The
 * context and mImageViewer fields are overwritten by each call and click, so one instance tracks
 * only its latest binding.
 */
package com.app.vfeed.viewer;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;

public class InitImage {

    /**
     * Viewer most recently opened by a click; it is handed to the overlay after show() returns.
     */
    private ImageViewer mImageViewer;
    /**
     * Context of the last bound view, read by the change listener when a page is shown to reach a
     * support FragmentManager.
     */
    private Context context;

    /**
     * Same as the full overload, with groupAdmin false and no delete listener.
     */
    public void initImage(ImageView view,
                          final ArrayList<String> urls,
                          int startFrom,
                          final ArrayList<String> description,
                          final ArrayList<String> ownerId,
                          final ArrayList<String> photoId,
                          final ArrayList<String> albumId) {
        initImage(view, urls, startFrom, description, ownerId, photoId, albumId, false, null);
    }

    public void initImage(ImageView view,
                          final ArrayList<String> urls,
                          final int startFrom,
                          final ArrayList<String> description,
                          final ArrayList<String> ownerId,
                          final ArrayList<String> photoId,
                          final ArrayList<String> albumId,
                          final boolean groupAdmin,
                          final DeletePhotoListener deletePhotoListener) {
        context = view.getContext();

        // Nothing is bound when startFrom is past the end, e.g. 3 urls with startFrom 3; the view
        // then keeps any click listener it already had.
        if (urls.size() > 0 && urls.size() > startFrom) {
            setImageView(view, urls.get(startFrom));

            // The viewer is built on each click, so it shows the lists' contents as they are at
            // click time.
            view.setOnClickListener(v -> {

                ImageOverlayView overlayView = new ImageOverlayView(view.getContext());
                mImageViewer = new ImageViewer.Builder<>(view.getContext(), urls)
                        .setStartPosition(startFrom)
                        .setOverlayView(overlayView)
                        .hideStatusBar(false)
                        .setImageChangeListener(getImageChangeListener(overlayView, urls.size(), description, ownerId, photoId, urls, albumId, groupAdmin, deletePhotoListener))
                        .show();
                // The overlay gets the viewer only once show() has returned.
                overlayView.setImageViewer(mImageViewer);
            });
        }
    }

    /**
     * Sized variant without admin actions: groupAdmin is false and there is no delete listener.
     */
    public void initImage(ImageView view,
                          final ArrayList<String> urls,
                          final int startFrom,
                          final ArrayList<String> description,
                          final ArrayList<String> ownerId,
                          final ArrayList<String> photoId,
                          final ArrayList<String> albumId,
                          final int width,
                          final int height) {
        initImage(view, urls, startFrom, description, ownerId, photoId, albumId, width, height, false, null);
    }


    public void initImage(ImageView view,
                          final ArrayList<String> urls,
                          final int startFrom,
                          final ArrayList<String> description,
                          final ArrayList<String> ownerId,
                          final ArrayList<String> photoId,
                          final ArrayList<String> albumId,
                          final int width,
                          final int height,
                          final boolean groupAdmin,
                          final DeletePhotoListener deletePhotoListener) {
        context = view.getContext();

        if (urls.size() > 0 && urls.size() > startFrom) {
            // The thumbnail is decoded at half the given size when both halves are positive, e.g.
            // 300x200 loads at 150x100. A width or height below 2 loads at full size.
            if (width / 2 > 0 && height / 2 > 0) {
                Picasso.with(context).load(urls.get(startFrom)).resize(width / 2, height / 2).into(view);
            } else {
                Picasso.with(context).load(urls.get(startFrom)).into(view);
            }

            view.setOnClickListener(v -> {

                ImageOverlayView overlayView = new ImageOverlayView(v.getContext());
                // If building or showing the viewer throws either of these exceptions, the error
                // is printed and the overlay is never given a viewer.
                try {
                    mImageViewer = new ImageViewer.Builder<>(v.getContext(), urls)
                            .setStartPosition(startFrom)
                            .setOverlayView(overlayView)
                            .hideStatusBar(false)
                            .setImageChangeListener(getImageChangeListener(overlayView, urls.size(), description, ownerId, photoId, urls, albumId, groupAdmin, deletePhotoListener))
                            .show();
                    overlayView.setImageViewer(mImageViewer);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Returns a listener run on each page change. Overlay ids are set only while photoId is long
     * enough for the position, and ownerId, albumId and urls are read at the same index, so they
     * must be at least as long. The description is set only for a non-null list long enough for
     * the position, and the FragmentManager only when the context is an AppCompatActivity.
     */
    private ImageViewer.OnImageChangeListener getImageChangeListener(ImageOverlayView overlayView, int size, ArrayList<String> description, ArrayList<String> ownerId, ArrayList<String> photoId, ArrayList<String> urls, ArrayList<String> albumId, boolean groupAdmin, DeletePhotoListener deletePhotoListener) {
        return position -> {
            if (photoId.size() > position) {
                overlayView.setPhotoId(albumId.get(position), ownerId.get(position), photoId.get(position), urls.get(position), groupAdmin, position, deletePhotoListener);
            }
            if (description != null && description.size() > position) {
                overlayView.setExpandView(description.get(position));
                if (context instanceof AppCompatActivity) {
                    overlayView.setFM(((AppCompatActivity) context).getSupportFragmentManager(), description.get(position));
                }
            }
            // The counter is one-based, e.g. position 0 of 5 urls reads "1 из 5".
            overlayView.setDescription(String.valueOf(position + 1) + " из " + String.valueOf(size));
        };
    }

    public void setImageView(ImageView imageView, String url) {
        Picasso.with(imageView.getContext()).load(url).into(imageView);
    }

    /**
     * Unlike initImage, the click listener goes on view while the image loads into imageView. Only
     * an empty url list is rejected, so startFrom must be a valid index or get() throws.
     */
    public void initImageDoc(View view,
                             ImageView imageView,
                             final ArrayList<String> urls,
                             final int startFrom,
                             final String description,
                             final boolean isOwner,
                             final String ownerId,
                             final String docId) {
        context = imageView.getContext();

        if (urls.size() > 0) {
            setImageView(imageView, urls.get(startFrom));

            view.setOnClickListener(v -> {
                // The overlay always receives the first url for saving, whatever page is shown.
                OverlayDoc overlayView = new OverlayDoc(imageView.getContext(), isOwner, urls.get(0), ownerId, docId);
                mImageViewer = new ImageViewer.Builder<>(imageView.getContext(), urls)
                        .setStartPosition(startFrom)
                        .setOverlayView(overlayView)
                        .hideStatusBar(false)
                        .setImageChangeListener(getImageChangeListenerDoc(overlayView, description))
                        .show();
                overlayView.setImageViewer(mImageViewer);
            });
        }
    }

    /**
     * Every page shows the same description.
     */
    private ImageViewer.OnImageChangeListener getImageChangeListenerDoc(OverlayDoc overlayView, String description) {
        return position -> overlayView.setDescription(description);
    }
}
