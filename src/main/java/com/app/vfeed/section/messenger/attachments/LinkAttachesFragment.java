/*
 * Shows links shared in the conversation as a vertical list, paging on scroll, and opens a link
 * when its row is tapped. The first "link" page is requested with an empty cursor. When it
 * arrives, the layout manager, adapter and scroll listener are set up. Later pages are fetched
 * with the stored cursor and appended until the cursor becomes null. The presenter is detached in
 * onDestroy so that late responses are dropped.
 */
package com.app.vfeed.section.messenger.attachments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.section.messenger.messenger.AttachmentModel;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LinkAttachesFragment extends Fragment {

    private RecyclerView gridView;
    private AttachmentsDialogPresenter presenter;
    /**
     * An empty string means "first page" and null means the last page has been reached. Each
     * response replaces it.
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

        // The peer id is read from the pager adapter's static field, which the activity sets.
        presenter.getData(AttachmentsDialogViewPagerAdapter.getChatId(), "link", "", (attachments, _nextFrom) -> {
            nextFrom = _nextFrom;

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            gridView.setLayoutManager(linearLayoutManager);

            final Adapter adapter = new Adapter();
            gridView.setAdapter(adapter);

            adapter.setData(attachments);

            // Added only after the first page has arrived, so the adapter already exists when
            // onLoadMore fires.
            gridView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (nextFrom != null) {
                        presenter.getData(AttachmentsDialogViewPagerAdapter.getChatId(), "link", nextFrom, (attachments1, nextFrom1) -> {
                            // The page is appended and the cursor updated in the same callback. A
                            // null cursor makes later onLoadMore calls do nothing.
                            adapter.setData(attachments1);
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

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView image;
            private TextView ext;
            private TextView sizeDate;
            private TextView title;

            public ViewHolder(View itemView) {
                super(itemView);

                // The whole row is the click target and is handled by this holder.
                itemView.setOnClickListener(this);

                image = (ImageView) itemView.findViewById(R.id.image_doc);
                ext = (TextView) itemView.findViewById(R.id.ext);
                sizeDate = (TextView) itemView.findViewById(R.id.size_date);
                title = (TextView) itemView.findViewById(R.id.title);
            }

            @Override
            public void onClick(View v) {
                // The tapped row's url, taken from the item's url field, is handed to whatever app
                // handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(attachments.get(getAdapterPosition()).getDocUrl())));
            }
        }

        public void setData(ArrayList<AttachmentModel> attachments) {
            // Appends each new page to the accumulated list and redraws.
            this.attachments.addAll(attachments);
            notifyDataSetChanged();
        }

        @Override
        public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.attach_link_item, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(Adapter.ViewHolder holder, int position) {
            // Every bind first resets the label, cancels any pending Picasso load and clears the
            // image, so a recycled row keeps nothing from its previous item.
            holder.ext.setText("");
            Picasso.with(holder.image.getContext()).cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
            if (attachments.get(position).getPhotoUrl() != null) {
                Picasso.with(holder.image.getContext()).load(attachments.get(position).getPhotoUrl()).into(holder.image);
            } else if (attachments.get(position).getDocUrl().length() > 0) {
                holder.ext.setText(attachments.get(position).getDocUrl().substring(0, 1));
            }

            holder.title.setText(attachments.get(position).getTitle());
            // For links, the caption goes into the view that documents use for size and date.
            holder.sizeDate.setText(attachments.get(position).getCaption());
        }

        @Override
        public int getItemCount() {
            return attachments.size();
        }
    }
}
