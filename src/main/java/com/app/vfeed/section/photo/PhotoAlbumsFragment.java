/*
 * Shows a VK owner's photo albums as a two-column grid that loads more albums as the user scrolls.
 * init reads the owner id from the host activity's intent, wires the grid, adapter and scroll
 * listener, then requests the first page. getData calls photos.getAlbums with the current item
 * count as offset and hands the parsed albums to addData, which appends them to the adapter and
 * toggles the empty-state text. Scrolling down hides the host's floating button and scrolling up
 * shows it, so the host must be a PlayerBaseActivity. Tapping an album opens PhotoAlbumActivity
 * with that album's owner, id and title and the shared group-admin flag.
 */
package com.app.vfeed.section.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.squareup.picasso.Picasso;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PhotoAlbumsFragment extends Fragment {

    @BindView(R.id.recycler)
    RecyclerView gridView;
    @BindView(R.id.noOrdersText)
    TextView noOrderText;
    private Adapter imageAdapter;
    /**
     * Empty string when the intent carries no owner id; getData uses its length to decide whether
     * to name the owner_id parameter.
     */
    private String ownerId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view gets no layout params from the container.
        View view = inflater.inflate(R.layout.recycler_view, null);
        // init uses the bound gridView at once, so binding has to come first.
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        ownerId = "";
        if (getActivity().getIntent().getStringExtra("ownerId") != null) {
            ownerId = getActivity().getIntent().getStringExtra("ownerId");
        }
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2); // 2 - количество столбцов
        gridView.setLayoutManager(gridLayoutManager);
        imageAdapter = new Adapter(DisplayMetrics.getWidth() - new PxToDp().dpToPx(getActivity(), 4) * 2);
        gridView.setAdapter(imageAdapter);
        gridView.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The offset is the number of albums already in the adapter, not the page index:
                // after 20 albums have been added, the next request starts at offset 20.
                getData(imageAdapter.getItemCount(), ownerId);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // The super call keeps the endless listener's load-more detection running
                // alongside the button handling.
                super.onScrolled(view, dx, dy);
                //Показываем и закрываем fab
                if (dy > 0) {
                    ((PlayerBaseActivity) getActivity()).animateCloseFab();
                } else {
                    ((PlayerBaseActivity) getActivity()).animateOpenFab();
                }
            }
        });
        // First page only; later pages come from onLoadMore.
        getData(0, ownerId);
    }

    /**
     * Runs asynchronously, and each response is appended to the adapter in the order it arrives.
     */
    public void getData(final int offset, final String ownerId) {
        String owner = "";
        if (ownerId.length() > 0) {
            owner = "owner_id";
        }
        VKRequest request = new VKRequest("photos.getAlbums",
                VKParameters.from("need_covers", "1", "need_system", "1", "photo_sizes", "1", "offset", offset, owner, ownerId));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // Responses that arrive after the fragment is detached are dropped, because
                // addData touches the fragment's views.
                if (PhotoAlbumsFragment.this.isAdded()) {
                    try {
                        ArrayList<Photo> photos = new ArrayList<>();
                        // Every item must carry id, thumb_id, owner_id, title and size; if any is
                        // missing, a JSONException discards the whole page, including albums
                        // already parsed, and addData is not called.
                        JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            photos.add(new Photo());
                            photos.get(i).setAlbumId(items.getJSONObject(i).getString("id"));
                            photos.get(i).setThumbId(items.getJSONObject(i).getString("thumb_id"));
                            photos.get(i).setOwnerId(items.getJSONObject(i).getString("owner_id"));
                            photos.get(i).setText(items.getJSONObject(i).getString("title"));
                            photos.get(i).setAlbumSize(items.getJSONObject(i).getInt("size"));
                            if (!items.getJSONObject(i).isNull("sizes")) {
                                JSONArray sizes = items.getJSONObject(i).getJSONArray("sizes");
                                // The last entry of sizes becomes the cover URL; albums without
                                // sizes keep a null URL.
                                photos.get(i).setUrl(sizes.getJSONObject(sizes.length() - 1).getString("src"));
                            }
                        }
                        addData(photos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VKError error) {
                if (PhotoAlbumsFragment.this.isAdded()) {
                    // Repeats the same offset and owner after one second when the error text
                    // contains "code: 6"; the default handler still receives every error.
                    if (error.toString().contains("code: 6")) {
                        new Handler().postDelayed(() -> getData(offset, ownerId), 1000);
                    }
                    super.onError(error);
                }
            }
        });
    }


    /**
     * Appends rather than replaces, and the check uses the total count, so the empty text shows
     * only when no album has been loaded at all.
     */
    public void addData(ArrayList<Photo> Photo) {
        imageAdapter.setData(Photo);

        if (imageAdapter.getItemCount() == 0) {
            noOrderText.setVisibility(View.VISIBLE);
        } else {
            noOrderText.setVisibility(View.GONE);
        }
    }

    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        private ArrayList<Photo> photos;
        private ArrayList<String> urlsPhoto;
        private ArrayList<String> titlesPhoto;
        private ArrayList<String> ownersPhoto;
        private ArrayList<String> idsPhoto;
        private ArrayList<String> albumIdsPhoto;
        private int width;

        public Adapter(int width) {
            photos = new ArrayList<>();
            urlsPhoto = new ArrayList<>();
            titlesPhoto = new ArrayList<>();
            ownersPhoto = new ArrayList<>();
            idsPhoto = new ArrayList<>();
            albumIdsPhoto = new ArrayList<>();
            this.width = width;
        }

        public void setData(ArrayList<Photo> photos) {
            // photos receives every album, including those with a null URL, and is the list used
            // for binding and counting.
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
            View v = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.item_photo_album, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            Picasso.with(holder.image.getContext())
                    .load(photos.get(position).getUrl())
                    .into(holder.image);
            // Half the screen width, so each cover is about as tall as a grid column is wide.
            holder.image.getLayoutParams().height = DisplayMetrics.getWidth() / 2;
            // The click reads the album from photos at the position captured when the holder was
            // bound.
            holder.image.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                intent.putExtra("ownerId", photos.get(position).getOwnerId());
                intent.putExtra("album_id", photos.get(position).getAlbumId());
                intent.putExtra("album_name", photos.get(position).getText());
                // Comes from the static value that PhotoPagerFragment writes in onCreateView.
                intent.putExtra("groupAdmin", PhotosData.getGroupAdmin());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            });
            holder.albumName.setText(photos.get(position).getText());
            holder.albumSize.setText(String.valueOf(photos.get(position).getAlbumSize()));
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView albumName;
            private TextView albumSize;


            public ViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
                albumName = (TextView) itemView.findViewById(R.id.album_name);
                albumSize = (TextView) itemView.findViewById(R.id.album_size);
            }
        }
    }
}
