/*
 * Shows saved photos in a three-column grid that loads more as it scrolls. init sets up the grid,
 * the adapter and an endless-scroll listener, and getData requests "fave.getPhotos" 20 at a time,
 * parses each page into Photo objects and hands them to addData. The adapter keeps every Photo
 * received, and that count drives the paging offset. Only photos with a url are shown, held in
 * five parallel lists that are passed together to InitImage for each cell. Scrolling hides or
 * shows the host's floating button.
 */
package com.app.vfeed.section.favorites;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.app.vfeed.activity.PlayerBaseActivity;
import com.app.vfeed.model.Photo;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.viewer.InitImage;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FavePhotosFragment extends Fragment {

    @BindView(R.id.recycler)
    RecyclerView gridView;
    @BindView(R.id.noOrdersText)
    TextView noOrdersText;
    private final int TYPE_ITEM = 0;
    private final int TYPE_YEAR = 1;
    private FavePhotosFragment.Adapter imageAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_ attributes are not applied as layout
        // params.
        View view = inflater.inflate(R.layout.recycler_view, null);
        ButterKnife.bind(this, view);

        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {

        // Three columns; each cell's height is set to a third of the screen width in
        // onBindViewHolder.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridView.setLayoutManager(gridLayoutManager);
        // The adapter is given the screen width minus three times the value dpToPx returns for 4.
        imageAdapter = new Adapter(DisplayMetrics.getWidth() - (new PxToDp().dpToPx(getActivity(), 4)) * 3);
        gridView.setAdapter(imageAdapter);

        gridView.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The offset counts every photo received, including those without a url, so it
                // tracks the server's paging. After 20 items with 2 lacking photo_604, the grid
                // has 18 cells but the next offset is 20.
                getData(imageAdapter.photos.size());
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    ((PlayerBaseActivity) getActivity()).animateCloseFab();
                } else {
                    ((PlayerBaseActivity) getActivity()).animateOpenFab();
                }
            }
        });

        // First page at offset 0.
        getData(0);
    }

    public void getData(int offset) {
        VKRequest request = new VKRequest("fave.getPhotos", VKParameters.from("extended", "1", "count", "20", "offset", offset));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // A response that arrives after the fragment is detached is dropped before any
                // view is touched.
                if (!isAdded())
                    return;

                // One item missing id, album_id, owner_id, text or date throws, and the whole page
                // is dropped.
                // An item missing photo_604 keeps a null url and is counted but not shown.
                try {
                    ArrayList<Photo> photos = new ArrayList<>();
                    JSONArray jsonArray = response.json.getJSONObject("response").getJSONArray("items");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        photos.add(new Photo());
                        photos.get(photos.size() - 1).setUrl(jsonArray.getJSONObject(i).optString("photo_604", null));
                        photos.get(photos.size() - 1).setId(jsonArray.getJSONObject(i).getString("id"));
                        photos.get(photos.size() - 1).setAlbumId(jsonArray.getJSONObject(i).getString("album_id"));
                        photos.get(photos.size() - 1).setOwnerId(jsonArray.getJSONObject(i).getString("owner_id"));
                        photos.get(photos.size() - 1).setText(jsonArray.getJSONObject(i).getString("text"));
                        // The date is read as a long; a non-numeric date throws and the whole page
                        // is dropped.
                        photos.get(photos.size() - 1).setDate(jsonArray.getJSONObject(i).getLong("date"));
                    }

                    addData(photos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The empty check uses the count of shown cells. A page in which every item lacks a url
     * therefore still shows the empty text, while the offset moves on.
     */
    public void addData(ArrayList<Photo> photos) {
        imageAdapter.setData(photos);

        if (imageAdapter.getItemCount() == 0)
            noOrdersText.setVisibility(View.VISIBLE);
        else
            noOrdersText.setVisibility(View.GONE);
    }

    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        /**
         * Holds every photo received, whether or not it is shown; only its size is read elsewhere,
         * as the paging offset.
         */
        private ArrayList<Photo> photos = new ArrayList<>();
        /**
         * These five lists are always appended together, so index i in each one refers to the same
         * shown photo.
         */
        private ArrayList<String> urlsPhoto = new ArrayList<>();
        private ArrayList<String> titlesPhoto = new ArrayList<>();
        private ArrayList<String> ownersPhoto = new ArrayList<>();
        private ArrayList<String> idsPhoto = new ArrayList<>();
        private ArrayList<String> albumIdsPhoto = new ArrayList<>();
        private int width;

        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView image;

            public ViewHolder(View itemView) {
                super(itemView);

                image = (ImageView) itemView.findViewById(R.id.image);
            }
        }

        public Adapter(int width) {
            super();

            this.width = width;
        }

        /**
         * Every photo goes into photos, but only those with a non-null url are added to the five
         * parallel lists, in order.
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
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.attachments_dialog_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // For example, on a screen 1080 px wide each cell gets a height of 360 px.
            holder.image.getLayoutParams().height = DisplayMetrics.getWidth() / 3;
            // InitImage gets the full parallel lists and this cell's position, so all five lists
            // have to line up index by index.
            new InitImage().initImage(holder.image, urlsPhoto, position, titlesPhoto, ownersPhoto, idsPhoto, albumIdsPhoto);

        }

        @Override
        public int getItemCount() {
            // The count comes from the url list, so photos without a url take up no cell.
            return urlsPhoto.size();
        }
    }
}
