/*
 * Bundles the image, text and layout widgets of one collage cell with a list of URL strings. Every
 * field is null until its setter runs, and each setter stores the given object itself rather than
 * a copy.
 */
package com.app.vfeed.model;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CollageView {

    private ImageView imageView;
    private TextView duration;
    private LinearLayout layoutExt;
    private ImageView logo;
    /**
     * Unlike the lists in Comment, this one starts as null, not empty, and setUrlsWithoutVideo
     * replaces it as a whole instead of appending.
     */
    private ArrayList<String> urlsWithoutVideo;

    private ImageView albumLogo;

    public ArrayList<String> getUrlsWithoutVideo() {
        return urlsWithoutVideo;
    }

    /**
     * Keeps the caller's list itself, so any later edits the caller makes to it show through
     * getUrlsWithoutVideo.
     */
    public void setUrlsWithoutVideo(ArrayList<String> urlsWithoutVideo) {
        this.urlsWithoutVideo = urlsWithoutVideo;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public TextView getDuration() {
        return duration;
    }

    public void setDuration(TextView duration) {
        this.duration = duration;
    }

    public LinearLayout getLayoutExt() {
        return layoutExt;
    }

    public void setLayoutExt(LinearLayout layoutExt) {
        this.layoutExt = layoutExt;
    }

    public ImageView getLogo() {
        return logo;
    }

    public void setLogo(ImageView logo) {
        this.logo = logo;
    }

    public ImageView getAlbumLogo() {
        return albumLogo;
    }

    public void setAlbumLogo(ImageView albumLogo) {
        this.albumLogo = albumLogo;
    }
}
