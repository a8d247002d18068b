/*
 * Shows one VK photo album in a three-column grid, loading it 20 photos at a time through the
 * photos.get method. onCreate reads the intent extras and calls init, which sets up the grid, an
 * endless-scroll listener and the first request. Each response is parsed into Photo objects and
 * passed to addData, which appends them to the Adapter and shows or hides the empty-state text.
 * The Adapter keeps parallel string lists for InitImage. When InitImage fires its callback, the
 * grid is emptied and the update listener clears all adapter data and loads again from offset 0.
 */
package com.app.vfeed.section.photo;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.model.Photo;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.app.vfeed.utils.OnUpdateDataListener;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.viewer.InitImage;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PhotoAlbumActivity extends SlideMenuActivity {
    @BindView(R.id.recycler)
    RecyclerView gridView;
    @BindView(R.id.noOrdersText)
    TextView noOrdersText;
    private Adapter imageAdapter;
    private String ownerId, albumId;
    private int groupAdmin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view_slide_menu);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);

        // Defaults to 0; only the value 1 makes InitImage receive true for every cell.
        groupAdmin = getIntent().getIntExtra("groupAdmin", 0);
        // Falls back to a fixed title when no album_name extra is given.
        if (getIntent().getStringExtra("album_name") != null) {
            setTitle(getIntent().getStringExtra("album_name"));
        } else {
            setTitle("Фотоальбом");
        }
        init();
    }

    private void init() {
        ownerId = getIntent().getStringExtra("ownerId");
        albumId = getIntent().getStringExtra("album_id");

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridView.setLayoutManager(gridLayoutManager);
        // Width passed in is the screen width minus three 4dp gaps.
        imageAdapter = new Adapter(DisplayMetrics.getWidth() - (new PxToDp().dpToPx(this, 4)*3));
        gridView.setAdapter(imageAdapter);
        gridView.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The current item count is the next offset, so each page continues where the
                // previous one ended.
                getPhotos(imageAdapter.getItemCount(), ownerId, albumId);
            }
        });
        getPhotos(0, ownerId, albumId);
        // Runs only from updateAdapter; clearing every list first means the reload at offset 0
        // does not append after the old items.
        imageAdapter.setOnUpdateDataListener(() -> {
            imageAdapter.clearAdapterData();
            getPhotos(0, ownerId, albumId);
        });
    }

    private void getPhotos(int offset, String ownerId, String albumId) {
        VKRequest fiend = new VKRequest("photos.get", VKParameters.from("extended", "1", "count", 20, "rev", 1, "offset", offset, "album_id", albumId, "owner_id", ownerId));
        fiend.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    ArrayList<Photo> photos = new ArrayList<>();
                    // A missing response or items entry throws, and the catch below drops the
                    // whole page. getString on a missing id, album_id, owner_id or text also
                    // throws and drops the page.
                    JSONArray array = response.json.getJSONObject("response").getJSONArray("items");
                    for (int i = 0; i < array.length(); i++) {
                        photos.add(new Photo());
                        // Prefers 604, then 807, then 130; with none, the URL stays null and
                        // setData leaves that photo out of the string lists.
                        if (!array.getJSONObject(i).isNull("photo_604")) {
                            photos.get(i).setUrl(array.getJSONObject(i).getString("photo_604"));
                        } else if (!array.getJSONObject(i).isNull("photo_807")) {
                            photos.get(i).setUrl(array.getJSONObject(i).getString("photo_807"));
                        } else if (!array.getJSONObject(i).isNull("photo_130")) {
                            photos.get(i).setUrl(array.getJSONObject(i).getString("photo_130"));
                        }
                        photos.get(i).setId(array.getJSONObject(i).getString("id"));
                        photos.get(i).setAlbumId(array.getJSONObject(i).getString("album_id"));
                        photos.get(i).setOwnerId(array.getJSONObject(i).getString("owner_id"));
                        photos.get(i).setText(array.getJSONObject(i).getString("text"));
                    }
                    addData(photos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VKError error) {
                // Once the activity is finishing, no retry is scheduled and the base handler is
                // not called.
                if (!isFinishing()) {
                    // Retry the same page after a second when the error reports code 6
                    if (error.toString().contains("code: 6")) {
                        new Handler().postDelayed(() -> {
                            // The retry reuses the same offset, so the page that failed is
                            // requested again.
                            getPhotos(offset, ownerId, albumId);
                        }, 1000);
                    }
                    // Called after the retry is scheduled, so the base listener's error handling
                    // still runs.
                    super.onError(error);
                }
            }
        });
    }

    /**
     * Called after every page, so the empty text is visible only when the adapter still has no
     * items after appending; for example, a first page of 0 items shows it.
     */
    public void addData(ArrayList<Photo> photos) {
        imageAdapter.setData(photos);
        if (imageAdapter.getItemCount() == 0) {
            noOrdersText.setVisibility(View.VISIBLE);
        } else {
            noOrdersText.setVisibility(View.GONE);
        }
    }

    public class Adapter
            extends RecyclerView.Adapter<Adapter.ViewHolder> {
        /**
         * photos counts every parsed item and drives getItemCount; the five string lists are
         * parallel, hold only photos with a URL, and are what InitImage receives.
         */
        private ArrayList<Photo> photos = new ArrayList<>();
        private ArrayList<String> urlsPhoto = new ArrayList<>();
        private ArrayList<String> titlesPhoto = new ArrayList<>();
        private ArrayList<String> ownersPhoto = new ArrayList<>();
        private ArrayList<String> idsPhoto = new ArrayList<>();
        private ArrayList<String> albumIdsPhoto = new ArrayList<>();
        private OnUpdateDataListener onUpdateDataListener;
        private int width;

        public Adapter(int width) {
            this.width = width;
        }

        public void setOnUpdateDataListener(OnUpdateDataListener onUpdateDataListener) {
            this.onUpdateDataListener = onUpdateDataListener;
        }

        /**
         * Replaces each list and does not notify the RecyclerView; the caller refills the data
         * right after.
         */
        public void clearAdapterData() {
            photos = new ArrayList<>();
            urlsPhoto = new ArrayList<>();
            titlesPhoto = new ArrayList<>();
            ownersPhoto = new ArrayList<>();
            idsPhoto = new ArrayList<>();
            albumIdsPhoto = new ArrayList<>();
        }

        /**
         * Appends to existing data rather than replacing it, which endless paging relies on.
         */
        public void setData(ArrayList<Photo> photos) {
            this.photos.addAll(photos);

            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).getUrl() != null) {
                    urlsPhoto.add(photos.get(i).getUrl());
                    titlesPhoto.add(photos.get(i).getText());
                    ownersPhoto.add(photos.get(i).getOwnerId());
                    idsPhoto.add(photos.get(i).getId());
                    albumIdsPhoto.add(photos.get(i).getAlbumId());
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.attachments_dialog_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Cell height is half the screen width, independent of the width field.
            holder.image.getLayoutParams().height = DisplayMetrics.getWidth()/2;
            boolean groupAdminBoolean = false;

            if (groupAdmin==1) {
                groupAdminBoolean = true;
            }
            new InitImage().initImage(holder.image, urlsPhoto, position, titlesPhoto, ownersPhoto, idsPhoto,
                    albumIdsPhoto, groupAdminBoolean, delPos -> {
                        // Any callback from InitImage triggers a full reload, whatever position it
                        // reports.
                        updateAdapter();
                    });
        }

        private void updateAdapter() {
            // Clearing photos before notifyDataSetChanged empties the grid at once, because the
            // item count comes from photos; the listener then clears the string lists and reloads.
            photos.clear();
            notifyDataSetChanged();
            if (onUpdateDataListener != null) {
                onUpdateDataListener.onUpdate();
            }
        }

        public void removeAt(int position) {
            // The same index is removed from all six lists to keep them aligned.
            // notifyItemRangeChanged rebinds the rows after it, so they pass their new positions
            // to InitImage.
            photos.remove(position);
            urlsPhoto.remove(position);
            titlesPhoto.remove(position);
            ownersPhoto.remove(position);
            idsPhoto.remove(position);
            albumIdsPhoto.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, photos.size());
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;

            public ViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
            }
        }
    }
}
