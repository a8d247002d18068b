/*
 * Binds AttachmentModel items to add_attachment_video_item rows in a RecyclerView, in one of two
 * modes fixed at construction. In video mode a row shows preview, title, author, view count and
 * duration, and a tap opens the video through ClickVideo. In album mode a row shows the album's
 * update time and video count, and a tap starts VideoAlbumActivity for that album. addData appends
 * a page and setData replaces the whole list.
 */
package com.app.vfeed.section.video;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.utils.ClickVideo;
import com.app.vfeed.utils.EndOfWords;
import com.app.vfeed.utils.TimeFormatter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    private ArrayList<AttachmentModel> models = new ArrayList<>();

    /**
     * Chooses both which fields onBindViewHolder fills and what a tap opens; it is set only in the
     * constructor.
     */
    private boolean isAlbum;

    public VideoAdapter(boolean isAlbum) {
        this.isAlbum = isAlbum;
    }

    public void addData(ArrayList<AttachmentModel> models) {
        // Appends after the existing rows; used for further pages while scrolling.
        this.models.addAll(models);
        notifyDataSetChanged();
    }

    public void setData(ArrayList<AttachmentModel> models) {
        // Keeps the caller's list object itself, so a later addData appends into that same list.
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public VideoAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.add_attachment_video_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(VideoAdapter.ViewHolder viewHolder, int i) {
        Context context = viewHolder.imageView.getContext();

        // The row layout carries a check overlay and a divider, so on every bind these are hidden
        // and the main block is forced visible.
        viewHolder.mainLayout.setVisibility(View.VISIBLE);
        viewHolder.line.setVisibility(View.GONE);
        viewHolder.checkLayout.setVisibility(View.GONE);
        Picasso.with(context)
                .load(models.get(i).getUrl())
                .into(viewHolder.imageView);
        viewHolder.nameTv.setText(models.get(i).getNameText());

        if(!isAlbum) {
            viewHolder.authorTv.setText(models.get(i).getAuthor());
            // The view count is converted to a string and formatted by EndOfWords using the four
            // word forms given here.
            viewHolder.viewCountTv.setText(new EndOfWords("просмотр", "просмотра", "просмотров", "просмотров").
                    setEndOfWords(String.valueOf(models.get(i).getViews())));
            viewHolder.duration.setText(models.get(i).getDuration());
        } else {
            // The album date string is parsed as a long and formatted by TimeFormatter after the
            // "Обновлено" prefix.
            viewHolder.authorTv.setText("Обновлено " + new TimeFormatter(Long.valueOf(models.get(i).getDate())).getTimeStringFeed());
            viewHolder.viewCountTv.setText(models.get(i).getCount() + " видео");
            // Album rows hide the duration view; an adapter never changes mode, so reused rows
            // never need it shown again.
            viewHolder.duration.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{

        private ImageView imageView;
        private RelativeLayout checkLayout;
        private TextView authorTv;
        private TextView nameTv;
        private TextView viewCountTv;
        private TextView duration;
        private RelativeLayout mainLayout;
        private View line;

        public ViewHolder(final View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            imageView = (ImageView) itemView.findViewById(R.id.image);
            checkLayout = (RelativeLayout) itemView.findViewById(R.id.check);
            authorTv = (TextView) itemView.findViewById(R.id.author_tv);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            viewCountTv = (TextView) itemView.findViewById(R.id.view_count_tv);
            duration = (TextView) itemView.findViewById(R.id.ext);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.main_layout);
            line = itemView.findViewById(R.id.line);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is -1 while a row has no position, and the upper bound covers a
            // list replaced since the bind; in either case the tap is ignored.
            if(getAdapterPosition() >= 0 && getAdapterPosition() < models.size()) {
                if(!isAlbum) {
                    new ClickVideo().goToActivity(models.get(getAdapterPosition()).getOwnerId(),
                            models.get(getAdapterPosition()).getId(), models.get(getAdapterPosition()).getVideoAccessKey());
                } else {
                    Intent intent = new Intent(imageView.getContext(), VideoAlbumActivity.class);
                    intent.putExtra("ownerId", models.get(getAdapterPosition()).getOwnerId());
                    intent.putExtra("album_id", models.get(getAdapterPosition()).getAlbumId());
                    intent.putExtra("album_name", models.get(getAdapterPosition()).getNameText());
                    // The flag lets startActivity work from the view's context even when that
                    // context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    imageView.getContext().startActivity(intent);
                }
            }
        }
    }
}
