/*
 * Shows a chat's video attachments in a list that loads more pages as the user scrolls. The
 * fragment builds a bare RecyclerView and asks AttachmentsDialogPresenter for the first page of
 * "video" attachments for the chat id held by AttachmentsDialogViewPagerAdapter. Only inside that
 * callback does it install the layout manager, the adapter and an endless scroll listener. Each
 * later page is requested with the cursor returned by the previous response and appended to the
 * same adapter. The presenter is attached when the view is built and detached in onDestroy.
 */
package com.app.vfeed.section.messenger.attachments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.post.util.DurationChange;
import com.app.vfeed.section.messenger.messenger.AttachmentModel;
import com.app.vfeed.utils.ClickVideo;
import com.app.vfeed.utils.EndOfWords;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideosAttachmentsFragment extends Fragment {
    private AttachmentsDialogPresenter presenter;
    private RecyclerView recyclerView;
    /**
     * Paging cursor for the next request. It starts empty for the first page and is replaced by
     * each response; once a response sets it to null, no further pages are requested.
     */
    private String nextFrom = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The RecyclerView is the fragment's whole view; no layout is inflated.
        recyclerView = new RecyclerView(getActivity());

        initUI();
        return recyclerView;
    }

    private void initUI() {
        presenter = new AttachmentsDialogPresenter();
        presenter.attach(this);

        // The empty cursor asks for the first page. The layout manager and adapter are set only
        // here, so the list has neither and shows nothing until this response arrives.
        presenter.getData(AttachmentsDialogViewPagerAdapter.getChatId(), "video", "", (attachments, s) -> {
            nextFrom = s;
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            final AttachVideoAdapter adapter = new AttachVideoAdapter(attachments);
            recyclerView.setAdapter(adapter);

            recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // Skips the request once the last response gave a null cursor. Each extra page
                    // is appended to the same adapter, and its cursor replaces nextFrom for the
                    // next scroll.
                    if (nextFrom != null) {
                        presenter.getData(AttachmentsDialogViewPagerAdapter.getChatId(), "video", nextFrom, (moremAttachments, nextStep) -> {
                            adapter.addData(moremAttachments);
                            nextFrom = nextStep;
                        });
                    }
                }
            });
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is created only in onCreateView, so it is still null if the view was never
        // built.
        if (presenter != null) {
            presenter.detach();
        }
    }

    /**
     * Adapter over a list that addData grows in place. Each row shows the title, view count,
     * thumbnail and duration, and tapping a row opens the video.
     */
    public class AttachVideoAdapter extends RecyclerView.Adapter<AttachVideoAdapter.ViewHolder> {
        private ArrayList<AttachmentModel> models;
        private ArrayList<Boolean> checked;

        public AttachVideoAdapter(ArrayList<AttachmentModel> models) {
            this.models = models;
            checked = new ArrayList<>();
            for (int i = 0; i < models.size(); i++) {
                checked.add(false);
            }
        }

        /**
         * Appends to the same list the adapter reads from, then redraws the whole list rather than
         * only the inserted range.
         */
        public void addData(ArrayList<AttachmentModel> models) {
            this.models.addAll(models);
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView nameTv, viewCountTv, duration;
            private RelativeLayout mainLayout;
            private LinearLayout laoyutMain;
            private View line;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image);
                nameTv = (TextView) itemView.findViewById(R.id.name_tv);
                viewCountTv = (TextView) itemView.findViewById(R.id.view_count_tv);
                laoyutMain = (LinearLayout) itemView.findViewById(R.id.layout_main);
                duration = (TextView) itemView.findViewById(R.id.ext);
                mainLayout = (RelativeLayout) itemView.findViewById(R.id.main_layout);
                line = itemView.findViewById(R.id.line);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_attachment_video_item, parent, false);
            ViewHolder holder = new ViewHolder(view);

            return holder;
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final Context context = holder.imageView.getContext();
            // Holders are recycled, so these visibilities are reset on every bind instead of once
            // in the constructor.
            holder.mainLayout.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.GONE);
            holder.nameTv.setText(models.get(position).getTitle());
            // EndOfWords gets four word forms and the view count as text, and returns the label
            // for that count.
            holder.viewCountTv.setText(new EndOfWords("просмотр", "просмотра", "просмотров", "просмотров").setEndOfWords(String.valueOf(models.get(position).getViews())));
            Picasso.with(context).load(models.get(position).getPhotoUrl()).into(holder.imageView);
            holder.duration.setText(new DurationChange().get(models.get(position).getDuration()));

            // The lambda captures the bind-time position and passes that model's owner id, video
            // id and access key to ClickVideo.
            holder.laoyutMain.setOnClickListener(v -> {
                new ClickVideo().goToActivity(models.get(position).getOwnerId(), models.get(position).getId(), models.get(position).getAccesKey());
            });
        }
    }
}
