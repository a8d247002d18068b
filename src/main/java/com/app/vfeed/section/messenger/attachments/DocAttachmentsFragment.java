/*
 * Shows documents shared in the conversation as a vertical list that pages further as the user
 * scrolls. On view creation it asks the presenter for the first "doc" page with an empty cursor.
 * Only when that page arrives does it install the layout manager, adapter and scroll listener.
 * Each onLoadMore requests the next page with the stored cursor and appends it, and a null cursor
 * stops further requests. The presenter is detached in onDestroy, so responses that arrive late
 * are ignored.
 */
package com.app.vfeed.section.messenger.attachments;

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
import com.app.vfeed.post.util.DateChange;
import com.app.vfeed.post.util.SizeChange;
import com.app.vfeed.section.messenger.messenger.AttachmentModel;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DocAttachmentsFragment extends Fragment {

    private RecyclerView gridView;
    private AttachmentsDialogPresenter presenter;
    /**
     * An empty string means "first page" and null means no more pages. Each response replaces it.
     */
    private String nextFrom = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list view is built in code rather than inflated, and stays empty until the first
        // page arrives.
        gridView = new RecyclerView(getActivity());

        initUI();

        return gridView;
    }

    private void initUI() {
        presenter = new AttachmentsDialogPresenter();
        presenter.attach(this);

        // The peer id comes from the pager adapter's static field, which the activity sets before
        // the pages exist.
        presenter.getData(AttachmentsDialogViewPagerAdapter.getChatId(), "doc", "", (attachments, _nextFrom) -> {
            nextFrom = _nextFrom;

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            gridView.setLayoutManager(linearLayoutManager);

            final Adapter adapter = new Adapter();
            gridView.setAdapter(adapter);

            adapter.setData(attachments);

            // The scroll listener is added only after the first page, so loading more never starts
            // before the adapter exists.
            gridView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (nextFrom != null) {
                        presenter.getData(AttachmentsDialogViewPagerAdapter.getChatId(), "doc", nextFrom, (attachments1, nextFrom1) -> {
                            // The new page is appended first and the cursor advanced in the same
                            // callback, so the next onLoadMore uses the cursor this response
                            // returned.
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

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView ext;
            private TextView sizeDate;
            private TextView title;

            public ViewHolder(View itemView) {
                super(itemView);

                image = (ImageView) itemView.findViewById(R.id.image_doc);
                ext = (TextView) itemView.findViewById(R.id.ext);
                sizeDate = (TextView) itemView.findViewById(R.id.size_date);
                title = (TextView) itemView.findViewById(R.id.title);
            }
        }

        /**
         * Appends rather than replaces, so each page extends the list. Nothing here clears it.
         */
        public void setData(ArrayList<AttachmentModel> attachments) {
            this.attachments.addAll(attachments);
            notifyDataSetChanged();
        }

        @Override
        public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.attach_doc_item, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(Adapter.ViewHolder holder, int position) {
            // With a thumbnail, the image is loaded and the extension label cleared. Otherwise any
            // pending Picasso load into this recycled view is cancelled and the image emptied, so
            // an earlier row's picture cannot land here, and the extension text is shown instead.
            if (attachments.get(position).getPhotoUrl() != null) {
                Picasso.with(holder.image.getContext()).load(attachments.get(position).getPhotoUrl()).into(holder.image);
                holder.ext.setText("");
            } else {
                Picasso.with(holder.image.getContext()).cancelRequest(holder.image);
                holder.image.setImageDrawable(null);
                holder.ext.setText(attachments.get(position).getExt());
            }

            holder.title.setText(attachments.get(position).getTitle());
            // Size and date are formatted by SizeChange and DateChange and joined with " · ".
            holder.sizeDate.setText(new SizeChange().get(attachments.get(position).getSize()) + " · " + new DateChange().get(attachments.get(position).getDate()));
        }

        @Override
        public int getItemCount() {
            return attachments.size();
        }
    }
}
