/*
 * Holds one feed's cards together with the Android views built for them, nested up to three list
 * levels deep, so a screen can fetch and reuse them through getters. Every list starts empty
 * rather than null, so a fresh instance can be added to or iterated at once. A getter hands out
 * the stored list itself, so changes made through it are seen by every other holder of this model.
 */
package com.app.vfeed.model;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NewsFeedModel {
    private ArrayList<FeedCard> feedCards  = new ArrayList<>();
    private ArrayList<ArrayList<LinearLayout>> linearLayoutsCollage = new ArrayList<>();
    /**
     * The only field with three levels of lists, unlike the two-level layout lists around it; its
     * setter at the end takes the same shape under the parameter name relativeLayouts.
     */
    private ArrayList<ArrayList<ArrayList<RelativeLayout>>> relativeLayoutsCollageNew = new ArrayList<>();
    private ArrayList<ImageView> photoViews = new ArrayList<>();
    private ArrayList<ArrayList<ImageView>> imageViewGif = new ArrayList<>();
    private ArrayList<ArrayList<TextView>> textViewGif = new ArrayList<>();
    private ArrayList<ArrayList<LinearLayout>> linearLayoutsGif = new ArrayList<>();
    /**
     * The one field that is not a list; as an int it is 0 until set, and nothing in this class
     * keeps it in step with the sizes of the GIF lists.
     */
    private int gifCountRow;


    public ArrayList<ImageView> getPhotoViews() {
        return photoViews;
    }

    /**
     * Setters store the given reference as is, so passing null here makes the matching getter
     * return null instead of the initial empty list.
     */
    public void setPhotoViews(ArrayList<ImageView> photoViews) {
        this.photoViews = photoViews;
    }

    public ArrayList<ArrayList<ImageView>> getImageViewGif() {
        return imageViewGif;
    }

    public void setImageViewGif(ArrayList<ArrayList<ImageView>> imageViewGif) {
        this.imageViewGif = imageViewGif;
    }

    public ArrayList<ArrayList<TextView>> getTextViewGif() {
        return textViewGif;
    }

    public void setTextViewGif(ArrayList<ArrayList<TextView>> textViewGif) {
        this.textViewGif = textViewGif;
    }

    public ArrayList<ArrayList<LinearLayout>> getLinearLayoutsGif() {
        return linearLayoutsGif;
    }

    public void setLinearLayoutsGif(ArrayList<ArrayList<LinearLayout>> linearLayoutsGif) {
        this.linearLayoutsGif = linearLayoutsGif;
    }

    public int getGifCountRow() {
        return gifCountRow;
    }

    public void setGifCountRow(int gifCountRow) {
        this.gifCountRow = gifCountRow;
    }

    public ArrayList<FeedCard> getFeedCards() {
        return feedCards;
    }

    public void setFeedCards(ArrayList<FeedCard> feedCards) {
        this.feedCards = feedCards;
    }

    public ArrayList<ArrayList<LinearLayout>> getLinearLayoutsCollage() {
        return linearLayoutsCollage;
    }

    public void setLinearLayoutsCollage(ArrayList<ArrayList<LinearLayout>> linearLayoutsCollage) {
        this.linearLayoutsCollage = linearLayoutsCollage;
    }
    public ArrayList<ArrayList<ArrayList<RelativeLayout>>> getRelativeLayoutsCollageNew() {
        return relativeLayoutsCollageNew;
    }

    /**
     * Replaces the whole outer list; lists already handed out by the getter keep pointing at the
     * old one.
     */
    public void setRelativeLayoutsCollageNew(ArrayList<ArrayList<ArrayList<RelativeLayout>>> relativeLayouts) {
        this.relativeLayoutsCollageNew = relativeLayouts;
    }
}
