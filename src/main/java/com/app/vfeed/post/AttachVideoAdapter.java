/*
 * Shows a list of attachable videos in a RecyclerView and lets the user select several of them. A
 * parallel list of flags, indexed like the models, holds each model's checked state. Binding fills
 * a row from its model, or turns the row into a separator line when the model has a type. Tapping
 * a video row flips its flag, toggles the check overlay and sends the whole current selection to
 * the listener given to setClickListener, which must be set before the first tap.
 */
package com.app.vfeed.post;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.utils.EndOfWords;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AttachVideoAdapter extends RecyclerView.Adapter<AttachVideoAdapter.ViewHolder> {

    private ArrayList<AttachmentModel> models;
    /**
     * Selection flags, one per model at the same index, all false at construction. Binding and
     * clicks read this list by model position, so it must stay as long as models.
     */
    private ArrayList<Boolean> checked;
    private ItemClickListener mClickListener;

    public AttachVideoAdapter(ArrayList<AttachmentModel> models) {
        this.models = models;
        checked = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            checked.add(false);
        }
    }

    @Override
    public AttachVideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_attachment_video_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(AttachVideoAdapter.ViewHolder holder, final int position) {
        Context context = holder.imageView.getContext();
        // Rows are recycled, so both visibilities are reset before the type check decides which
        // one a row shows.
        holder.mainLayout.setVisibility(View.VISIBLE);
        holder.line.setVisibility(View.GONE);
        // Items with a type are shown as a separator line instead of a video
        if(models.get(position).getType() != null){
            holder.mainLayout.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
        }else {
            holder.authorTv.setText(models.get(position).getAuthor());
            holder.nameTv.setText(models.get(position).getNameText());
            holder.viewCountTv.setText(new EndOfWords("просмотр", "просмотра", "просмотров", "просмотров").setEndOfWords(String.valueOf(models.get(position).getViews())));

            Picasso.with(context).load(models.get(position).getUrl()).into(holder.imageView);

            holder.duration.setText(models.get(position).getDuration());

            // The overlay follows the stored flag rather than the reused view's state, so a
            // recycled row shows its own item's selection.
            if (checked.get(position)) {
                holder.checkLayout.setVisibility(View.VISIBLE);
            } else {
                holder.checkLayout.setVisibility(View.GONE);
            }

            // The lambda captures this binding's position, so the tap flips the flag of the item
            // bound here.
            holder.laoyutMain.setOnClickListener(v -> {
                if (checked.get(position)) {
                    checked.set(position, false);
                    holder.checkLayout.setVisibility(View.GONE);
                } else {
                    checked.set(position, true);
                    holder.checkLayout.setVisibility(View.VISIBLE);
                }
                // The result is rebuilt from every flag in list order, not tap order: with models
                // A, B, C, tapping C then A sends [A, C], and deselecting everything sends an
                // empty list.
                ArrayList<AttachmentModel> modelsResult = new ArrayList<>();
                for (int i = 0; i < models.size(); i++) {
                    if (checked.get(i)) {
                        modelsResult.add(models.get(i));
                    }
                }
                // Calling this with no listener set fails with a NullPointerException, so
                // setClickListener must run before the list is tapped.
                mClickListener.onItemClick(modelsResult);
            });
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private RelativeLayout checkLayout;
        private TextView authorTv;
        private TextView nameTv;
        private TextView viewCountTv;
        private LinearLayout laoyutMain;
        private TextView duration;
        private RelativeLayout mainLayout;
        private View line;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            checkLayout = itemView.findViewById(R.id.check);
            authorTv = itemView.findViewById(R.id.author_tv);
            nameTv = itemView.findViewById(R.id.name_tv);
            viewCountTv = itemView.findViewById(R.id.view_count_tv);
            laoyutMain = itemView.findViewById(R.id.layout_main);
            duration = itemView.findViewById(R.id.ext);
            mainLayout = itemView.findViewById(R.id.main_layout);
            line = itemView.findViewById(R.id.line);
        }
    }

    public interface ItemClickListener {
        /**
         * Called after each tap with the full current selection, not only the item that changed.
         */
        void onItemClick(ArrayList<AttachmentModel> models);
    }
}
