/*
 * Shows a three-column grid of photos from the photos.getUserPhotos request, twenty per page, with
 * no year headers. onCreateView binds the views and runs init once; the endless-scroll listener
 * then requests each next page, using the adapter's current item count as the offset. addData
 * appends each page to the adapter and updates the empty text. The adapter keeps parallel lists of
 * URL, text, owner, id and album id for photos with a URL and hands them to the image viewer. A
 * change reported by the viewer clears the adapter and reloads from offset 0.
 */
package com.app.vfeed.section.photo;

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
import com.app.vfeed.utils.OnUpdateDataListener;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.viewer.InitImage;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Extends Fragment directly, so it has no progress indicator and no reload on resume.
 */
public class PhotosUserFragment extends Fragment {
    @BindView(R.id.recycler)
    RecyclerView gridView;
    @BindView(R.id.noOrdersText)
    TextView noOrdersText;

    /**
     * Created anew in each init, together with its scroll listener and update listener.
     */
    private Adapter imageAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.recycler_view, null);
        ButterKnife.bind(this, view);

        // init runs here rather than in onResume, so each new view starts from offset 0, and
        // coming back to the fragment keeps the loaded pages.
        init();

        return view;
    }


    private void init() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridView.setLayoutManager(gridLayoutManager);

        int width = DisplayMetrics.getWidth() - new PxToDp().dpToPx(getActivity(), 4) * 3;
        imageAdapter = new Adapter(width);
        gridView.setAdapter(imageAdapter);
        gridView.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount) {
                // Without headers, the adapter's item count equals the number of photos loaded,
                // which makes it the offset of the next page, e.g. 40 after two full pages.
                getData(imageAdapter.getItemCount());
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy greater than 0 hides the floating button; any other value, including 0, shows
                // it.
                if (dy > 0) {
                    // Scroll Down
                    ((PlayerBaseActivity) getActivity()).animateCloseFab();
                } else {
                    // Scroll Up
                    ((PlayerBaseActivity) getActivity()).animateOpenFab();
                }
            }
        });

        // The first page is requested without any loading indicator.
        getData(0);

        // Если произошли изменения в списке, очищаем все данные
        imageAdapter.setOnUpdateDataListener(() -> {
            // clearAdapterData does not notify the grid; updateAdapter has already done so after
            // clearing.
            imageAdapter.clearAdapterData();
            getData(0);
        });
    }

    // Запрашиваем список фотографий
    public void getData(final int offset) {
        // Asks for up to twenty photos starting at offset.
        VKRequest request = new VKRequest("photos.getUserPhotos",
                VKParameters.from("extended", "1", "count", "20", "offset", offset));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // A response that arrives after the fragment is detached is ignored, since its
                // views may no longer be usable.
                if (isAdded()) {
                    try {
                        ArrayList<Photo> photos = new ArrayList<>();
                        // Only items is read; the total count in the response is not used.
                        JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            photos.add(new Photo());

                            // Tries photo_604, then photo_807, then photo_130. isNull is true both
                            // for a missing key and for a JSON null, and if all three fail, setUrl
                            // is not called.
                            if (!items.getJSONObject(i).isNull("photo_604")) {
                                // Index i matches the new entry because exactly one Photo is added
                                // for each item.
                                photos.get(i).setUrl(items.getJSONObject(i).getString("photo_604"));
                            } else if (!items.getJSONObject(i).isNull("photo_807")) {
                                photos.get(i).setUrl(items.getJSONObject(i).getString("photo_807"));
                            } else if (!items.getJSONObject(i).isNull("photo_130")) {
                                photos.get(i).setUrl(items.getJSONObject(i).getString("photo_130"));
                            }

                            photos.get(i).setId(items.getJSONObject(i).getString("id"));
                            photos.get(i).setAlbumId(items.getJSONObject(i).getString("album_id"));
                            photos.get(i).setOwnerId(items.getJSONObject(i).getString("owner_id"));
                            photos.get(i).setText(items.getJSONObject(i).getString("text"));
                        }
                        // A JSONException on any item drops the whole page and is only logged.
                        addData(photos);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }

        });
    }

    public void addData(ArrayList<Photo> photos) {
        imageAdapter.setData(photos);
        // The item count includes earlier pages, so the empty text shows only when nothing has
        // loaded at all.
        if (imageAdapter.getItemCount() == 0) {
            noOrdersText.setVisibility(View.VISIBLE);
        } else {
            noOrdersText.setVisibility(View.GONE);
        }
    }

    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        private OnUpdateDataListener onUpdateDataListener;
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

        public void setOnUpdateDataListener(OnUpdateDataListener onUpdateDataListener) {
            this.onUpdateDataListener = onUpdateDataListener;
        }

        // Чистим массив адаптера, так как он новый
        public void clearAdapterData() {
            photos = new ArrayList<>();
            urlsPhoto = new ArrayList<>();
            titlesPhoto = new ArrayList<>();
            ownersPhoto = new ArrayList<>();
            idsPhoto = new ArrayList<>();
            albumIdsPhoto = new ArrayList<>();
        }

        // Добавляем адрес массив
        public void setData(ArrayList<Photo> photos) {
            // All entries go into photos, but only those with a URL enter the five parallel lists
            // passed to the viewer.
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
        public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.attachments_dialog_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The cell height is DisplayMetrics.getWidth() divided by 3; for example, 1080 gives
            // 360.
            holder.image.getLayoutParams().height = DisplayMetrics.getWidth() / 3;
            boolean isAdmin = false;
            if (PhotosData.getGroupAdmin() == 1) {
                isAdmin = true;
            }
            // The adapter position is passed straight through as the index into the parallel
            // lists.
            new InitImage().initImage(holder.image, urlsPhoto, position, titlesPhoto, ownersPhoto,
                    idsPhoto, albumIdsPhoto, isAdmin, delPos -> updateAdapter());
        }

        // Обновляем список
        private void updateAdapter() {
            // After clearing and notifying, the listener set in init empties the lists and
            // requests offset 0 again.
            photos.clear();
            notifyDataSetChanged();

            if (onUpdateDataListener != null) {
                onUpdateDataListener.onUpdate();
            }
        }

        // Удаляем запись по позиции
        public void removeAt(int position) {
            // Removes the same index from all six lists, so they stay in step.
            photos.remove(position);
            urlsPhoto.remove(position);
            titlesPhoto.remove(position);
            ownersPhoto.remove(position);
            idsPhoto.remove(position);
            albumIdsPhoto.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows from the removed position to the end so they pick up their new
            // positions.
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
