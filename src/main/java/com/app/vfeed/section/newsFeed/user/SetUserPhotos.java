/*
 * Builds a horizontal strip of a user's photos inside a card, adds further pages from the VK
 * photos.getAll method as the strip is scrolled near its right end, and rebuilds the strip after a
 * photo is removed. The constructor inflates one item per initial URL, makes the photos label open
 * PhotosActivity, and registers a scroll listener. That listener calls getPhoto, whose Result
 * callback appends each page to five parallel lists (URLs, texts, owner ids, photo ids, album ids)
 * that share indices. getPhoto sets loadData and the callback clears it, so scrolling starts one
 * request at a time. deletePhoto edits the lists shared with the User and constructs a new
 * instance over the same views.
 */
package com.app.vfeed.section.newsFeed.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.model.User;
import com.app.vfeed.section.photo.PhotosActivity;
import com.app.vfeed.viewer.InitImage;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetUserPhotos {
    /**
     * The five all* lists are parallel: index i in each describes the same photo. They hold the
     * initial photos plus every page loaded since, and they are what InitImage receives for
     * appended items.
     */
    private ArrayList<String> allPhotos = new ArrayList<>();
    private ArrayList<String> allTexts = new ArrayList<>();
    private ArrayList<String> allOwnerIds = new ArrayList<>();
    private ArrayList<String> allIdsPhotos = new ArrayList<>();
    private ArrayList<String> allIdsAlbums = new ArrayList<>();
    /**
     * True from the moment getPhoto sends a request until its callback finishes, so repeated
     * scroll events cannot start a second request for the same offset.
     */
    private boolean loadData;
    private LinearLayout cardView;
    private TextView photosTV;
    /**
     * Number of photos shown so far, used as the offset of the next photos.getAll page; for
     * example, 3 initial photos give offset 3, and a returned page of 20 raises it to 23.
     */
    private int count;
    private User muser;
    private Context context;
    private View itemView;
    /**
     * The caller's list itself; deletePhoto removes from it directly, so it stays index-aligned
     * with the User's text and id lists.
     */
    private ArrayList<String> _photos;

    public SetUserPhotos(View itemView, LinearLayout cardView, TextView photosTV, User muser, ArrayList<String> _photos) {
        context = itemView.getContext();
        this.cardView = cardView;
        this.itemView = itemView;
        this.photosTV = photosTV;
        this.muser = muser;
        this._photos = _photos;
        count = _photos.size();

        // Initial items are bound with the User's own lists, while appended pages are bound with
        // these combined copies.
        allPhotos.addAll(_photos);
        allTexts.addAll(muser.getTextPhoto());
        allOwnerIds.addAll(muser.getOwnerIdsPhoto());
        allIdsPhotos.addAll(muser.getIdsPhoto());
        allIdsAlbums.addAll(muser.getPhotoAlbumId());

        for (int i = 0; i < _photos.size(); i++) {
            // A fresh item view is inflated and added for each URL before InitImage fills it; the
            // index i plus the User's lists let InitImage find the matching text and ids, and
            // deletePhoto is passed as the callback that receives a position.
            final LayoutInflater inflater = (LayoutInflater) cardView.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View v1 = inflater.inflate(R.layout.user_page_photo_item, null);
            ImageView image = (ImageView) v1.findViewById(R.id.image);
            cardView.addView(v1);
            new InitImage().initImage(image, _photos, i, muser.getTextPhoto(), muser.getOwnerIdsPhoto(),
                    muser.getIdsPhoto(), muser.getPhotoAlbumId(), false, this::deletePhoto);
        }

        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the view's context is not an
        // Activity.
        photosTV.setOnClickListener(v -> {
            Intent intent = new Intent(cardView.getContext(), PhotosActivity.class);
            intent.putExtra("ownerId", muser.getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cardView.getContext().startActivity(intent);
        });
        ScrollViewPhoto scrollViewPhoto = (ScrollViewPhoto) itemView.findViewById(R.id.horizontal_scroll);
        scrollViewPhoto.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewPhoto scrollView, int x, int y, int oldx, int oldy) {
                // Measures the strip's last child: difference is how many pixels of it lie right
                // of the visible area; for example, right edge 2000, width 1080 and scrollX 500
                // give 420, which is below 600, so a page is requested.
                View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                int difference = (view.getRight() - (scrollView.getWidth() + scrollView.getScrollX()));

                // Load the next page when the scroll nears the right edge
                if (difference < 600 && !loadData) {
                    getPhoto(muser.getId(), count, (photos, texts, ownerIds, idsPhotos, idsAlbums) -> {
                        // The page is applied unless the context is an Activity that is finishing;
                        // in that case loadData stays true and this instance requests no further
                        // pages.
                        if (context == null || !(context instanceof Activity) || !((Activity) context).isFinishing()) {
                            if (photos.size() > 0) {
                                // Combined index of the first new photo, read before the lists
                                // grow.
                                int start = allTexts.size();
                                count = count + photos.size();

                                allPhotos.addAll(photos);
                                allTexts.addAll(texts);
                                allOwnerIds.addAll(ownerIds);
                                allIdsPhotos.addAll(idsPhotos);
                                allIdsAlbums.addAll(idsAlbums);
                                for (int i = 0; i < photos.size(); i++) {
                                    final LayoutInflater inflater = (LayoutInflater) cardView.getContext().getSystemService(
                                            Context.LAYOUT_INFLATER_SERVICE);
                                    View v1 = inflater.inflate(R.layout.user_page_photo_item, null);
                                    ImageView image = (ImageView) v1.findViewById(R.id.image);
                                    cardView.addView(v1);

                                    // Binding with the combined lists and start + i lets each new
                                    // item reach its own text and ids among all loaded photos.
                                    new InitImage().initImage(image, allPhotos, start + i, allTexts, allOwnerIds, allIdsPhotos,
                                            allIdsAlbums, false, delPosition -> {
                                                deletePhoto(delPosition);
                                            });
                                }
                            }
                            // Also cleared after an empty page, so a later scroll asks for the
                            // same offset again.
                            loadData = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Positions at or past the size of _photos, which come from later pages, are ignored.
     * Otherwise every item view is removed, the same index is dropped from _photos and the four
     * User lists, and a new instance rebuilds the strip from the shortened lists and sets new
     * listeners on the same views.
     */
    private void deletePhoto(int position) {
        if (position < _photos.size()) {
            cardView.removeAllViews();

            // These resets affect only this instance; the rebuilt strip is owned by the instance
            // created below.
            allPhotos = new ArrayList<>();
            allTexts = new ArrayList<>();
            allOwnerIds = new ArrayList<>();
            allIdsPhotos = new ArrayList<>();
            allIdsAlbums = new ArrayList<>();

            _photos.remove(position);
            muser.getTextPhoto().remove(position);
            muser.getOwnerIdsPhoto().remove(position);
            muser.getIdsPhoto().remove(position);
            muser.getPhotoAlbumId().remove(position);

            new SetUserPhotos(itemView, cardView, photosTV, muser, _photos);
        }
    }

    /**
     * Sets loadData, then asks for 20 photos starting at offset. Every path calls result exactly
     * once: the parsed lists on success, or five empty lists when items is null, the JSON cannot
     * be read, or the request fails.
     */
    private void getPhoto(String ownerId, int offset, SetUserPhotos.Result result) {
        loadData = true;
        VKRequest updateWall = new VKRequest("photos.getAll", VKParameters.from("owner_id", ownerId, "extended", 1, "skip_hidden", 1, "count", 20, "offset", offset));
        updateWall.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    if (!response.json.getJSONObject("response").isNull("items")) {
                        JSONArray news = response.json.getJSONObject("response").getJSONArray("items");
                        ArrayList<String> photos = new ArrayList<>();
                        ArrayList<String> texts = new ArrayList<>();
                        ArrayList<String> ownerIds = new ArrayList<>();
                        ArrayList<String> idsPhotos = new ArrayList<>();
                        ArrayList<String> idsAlbums = new ArrayList<>();
                        for (int i = 0; i < news.length(); i++) {
                            JSONObject jsonObject = news.getJSONObject(i);
                            // Takes the largest available size, 807 before 604 before 130; an item
                            // with none of these adds no URL.
                            if (!jsonObject.isNull("photo_807")) {
                                photos.add(jsonObject.getString("photo_807"));
                            } else if (!jsonObject.isNull("photo_604")) {
                                photos.add(jsonObject.getString("photo_604"));
                            } else if (!jsonObject.isNull("photo_130")) {
                                photos.add(jsonObject.getString("photo_130"));
                            }
                            // Each field is added only when present, so the five lists stay
                            // index-aligned only while every item carries all of them.
                            if (!jsonObject.isNull("text")) {
                                texts.add(jsonObject.getString("text"));
                            }
                            if (!jsonObject.isNull("owner_id")) {
                                ownerIds.add(jsonObject.getString("owner_id"));
                            }
                            if (!jsonObject.isNull("id")) {
                                idsPhotos.add(jsonObject.getString("id"));
                            }
                            if (!jsonObject.isNull("album_id")) {
                                idsAlbums.add(jsonObject.getString("album_id"));
                            }
                        }
                        result.onResult(photos, texts, ownerIds, idsPhotos, idsAlbums);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.onResult(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                    return;
                }
                result.onResult(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            }

            @Override
            public void onError(VKError error) {
                result.onResult(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            }
        });
    }

    /**
     * Callback for getPhoto; its five lists have the same meaning and order as the all* lists.
     */
    private interface Result {
        void onResult(ArrayList<String> photos, ArrayList<String> texts, ArrayList<String> ownerIds, ArrayList<String> idsPhotos, ArrayList<String> idsAlbums);
    }
}
