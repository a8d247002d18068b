/*
 * Pairs one root View with a list of CollageView cell holders. Both are stored and returned
 * exactly as given, and neither is copied.
 */
package com.app.vfeed.model;

import android.view.View;

import java.util.ArrayList;

@Deprecated
public class CollageModel {
    private View collageMainView;
    /**
     * Null until setCollageViews runs. After that, the getter returns the caller's own list, so
     * changes on either side are shared.
     */
    private ArrayList<CollageView> collageViews;

    public View getCollageMainView() {
        return collageMainView;
    }

    public void setCollageMainView(View collageMainView) {
        this.collageMainView = collageMainView;
    }

    public ArrayList<CollageView> getCollageViews() {
        return collageViews;
    }

    public void setCollageViews(ArrayList<CollageView> collageViews) {
        this.collageViews = collageViews;
    }
}
