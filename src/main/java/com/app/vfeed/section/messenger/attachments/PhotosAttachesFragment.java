/*
 * Shows the conversation's photos in a three-column grid that pages further as the user scrolls.
 * The first "photo" page is requested with an empty cursor. When it arrives, the grid layout
 * manager, adapter and scroll listener are installed, and later pages are appended until the
 * cursor is null. The adapter keeps parallel lists of url, title, owner, id and album for the
 * photos. It passes them with the bound position to InitImage.
 */
package com.app.vfeed.section.messenger.attachments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.vfeed.R;
import com.app.vfeed.section.messenger.messenger.AttachmentModel;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.viewer.InitImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PhotosAttachesFragment extends Fragment {

    private RecyclerView gridView;
    private AttachmentsDialogPresenter presenter;
    /**
     * An empty string means "first page" and null means no more pages. Each response updates it.
     */
    private String nextFrom = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        gridView = new RecyclerView(getActivity());

        initUI();

        return gridView;
    }

    private void initUI() {
        presenter = new AttachmentsDialogPresenter();
        presenter.attach(this);

        // initUI runs for every view the fragment creates, so the cursor is reset here to start
        // again from the first page.
        nextFrom = "";

        presenter.getData(AttachmentsDialogViewPagerAdapter.getChatId(), "photo", "", (attachments, _nextFrom) -> {
            nextFrom = _nextFrom;

            // Three columns per row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            gridView.setLayoutManager(gridLayoutManager);

            // Screen width minus three 4 dp gaps. If 4 dp converts to 10 px on a 1080 px display,
            // the value is 1050.
            final Adapter imageAdapter = new Adapter(DisplayMetrics.getWidth() - (new PxToDp().dpToPx(getActivity(), 4) * 3));
            gridView.setAdapter(imageAdapter);

            imageAdapter.setData(attachments);

            gridView.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (nextFrom != null) {
                        // Appended pages also extend the parallel photo lists inside setData
                        // before the cursor moves on.
                        presenter.getData(AttachmentsDialogViewPagerAdapter.getChatId(), "photo", nextFrom, (attachments1, nextFrom1) -> {
                            imageAdapter.setData(attachments1);
                            nextFrom = nextFrom1;
                        });
                    }
                }
            });
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.detach();
        }
    }

    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private ArrayList<AttachmentModel> attachments = new ArrayList<>();
        /**
         * These five lists are parallel: index k in each describes the same photo. They line up
         * with attachments only while every item has a photo url, because items without one are
         * skipped.
         */
        private ArrayList<String> urlsPhoto = new ArrayList<>();
        private ArrayList<String> titlesPhoto = new ArrayList<>();
        private ArrayList<String> ownersPhoto = new ArrayList<>();
        private ArrayList<String> idsPhoto = new ArrayList<>();
        private ArrayList<String> albumIdsPhoto = new ArrayList<>();
        private int width;

        public Adapter(int width) {
            this.width = width;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;

            public ViewHolder(View itemView) {
                super(itemView);

                image = (ImageView) itemView.findViewById(R.id.image);
            }
        }

        public void setData(ArrayList<AttachmentModel> attachments) {
            this.attachments.addAll(attachments);

            // Only the new page is scanned here, so earlier pages are not added twice.
            for (int i = 0; i < attachments.size(); i++) {
                if (attachments.get(i).getPhotoUrl() != null) {
                    urlsPhoto.add(attachments.get(i).getPhotoUrl());
                    titlesPhoto.add(attachments.get(i).getTitle());
                    ownersPhoto.add(attachments.get(i).getOwnerId());
                    idsPhoto.add(attachments.get(i).getId());
                    albumIdsPhoto.add(attachments.get(i).getAlbum_id());
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.attachments_dialog_item, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(Adapter.ViewHolder holder, int position) {
            Picasso.with(holder.image.getContext()).load(attachments.get(position).getPhotoUrl()).into(holder.image);

            // The cell height is a third of the screen width; on a 1080 px display that is 360 px.
            holder.image.getLayoutParams().height = DisplayMetrics.getWidth() / 3;

            // The adapter position is used as the index into the parallel lists, which relies on
            // them lining up with attachments.
            new InitImage().initImage(holder.image, urlsPhoto, position, titlesPhoto, ownersPhoto, idsPhoto, albumIdsPhoto);
        }

        @Override
        public int getItemCount() {
            return attachments.size();
        }
    }
}
