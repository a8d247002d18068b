/*
 * Shows attachments as a grid of square thumbnails and tracks which of them are checked. Typed
 * models are local files, shrunk to a fifth of their decoded size, while untyped ones load from
 * their URL string. Tapping a typed thumbnail hands the list and position to the
 * ImageClickListener while its check area toggles selection; for untyped models the thumbnail
 * itself toggles. After each toggle and each setData, the checked models are gathered in list
 * order and passed to the ItemClickListener, which has to be set before either happens.
 */
package com.app.vfeed.post.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.vfeed.R;
import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.utils.DisplayMetrics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ImageRecyclerAdapter extends RecyclerView.Adapter<ImageRecyclerAdapter.ViewHolder> {
    private ArrayList<AttachmentModel> attachmentModels;
    private ItemClickListener mClickListener;
    /**
     * Rebuilt as a new list on every selection change, so each listener call gets its own list in
     * the order of attachmentModels.
     */
    private ArrayList<AttachmentModel> resultAttachmentModels;
    private ImageClickListener imageClickListener;

    public ImageRecyclerAdapter(ArrayList<AttachmentModel> attachmentModels) {
        this.attachmentModels = attachmentModels;

    }

    /**
     * Keeps the given list itself, redraws every cell and reports the checked models that list
     * already holds.
     */
    public void setData(ArrayList<AttachmentModel> attachmentModels) {
        this.attachmentModels = attachmentModels;
        notifyDataSetChanged();
        updateButtons();
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attach_photo_activity_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Appends into the list currently held, which is the caller's own list object; unlike setData
     * it does not report the selection.
     */
    public void addData(ArrayList<AttachmentModel> attachmentModels) {
        this.attachmentModels.addAll(attachmentModels);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Context context = holder.imageView.getContext();
        // Checked state lives on the model, so a reused holder shows the overlay of the model it
        // is bound to.
        if (attachmentModels.get(position).isChecked()) {
            holder.checkLayout.setVisibility(View.VISIBLE);

        } else {
            holder.checkLayout.setVisibility(View.GONE);
        }


        // Three square cells per row: on a display 1080 wide each side is 1080 / 3 - 16 = 344,
        // plus a margin of 8 on every side.
        int width = DisplayMetrics.getWidth() / 3 - 16;
        int height = DisplayMetrics.getWidth() / 3 - 16;

        // AppBarLayout.LayoutParams extends LinearLayout.LayoutParams, so it fits the declared
        // type.
        LinearLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(width,
                height);
        layoutParams.setMargins(8, 8, 8, 8);
        holder.imageView.setLayoutParams(layoutParams);
        if (attachmentModels.get(position).getType() != null) {

            // Read only the image bounds to pick a reduced thumbnail size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(attachmentModels.get(position).getUrl()).getAbsolutePath(), options);
            // A fifth of the decoded size, for example 4000 x 3000 becomes 800 x 600; an image
            // under 5 pixels on a side falls back to its full size, and bounds that could not be
            // read (0 or less) load the file without resizing.
            int imageHeight = options.outHeight / 5;
            int imageWidth = options.outWidth / 5;
            if (imageHeight > 0 && imageWidth > 0)
                Picasso.with(context).load(Uri.fromFile(new File(attachmentModels.get(position).getUrl())))
                        .resize(imageWidth, imageHeight).into(holder.imageView);
            else if (options.outHeight > 0 && options.outWidth > 0)
                Picasso.with(context).load(Uri.fromFile(new File(attachmentModels.get(position).getUrl())))
                        .resize(options.outWidth, options.outHeight).into(holder.imageView);
            else
                Picasso.with(context).load(Uri.fromFile(new File(attachmentModels.get(position).getUrl()))).into(holder.imageView);

        } else {
            // Untyped models are loaded from the URL string as given.
            Picasso.with(context).load(attachmentModels.get(position).getUrl()).into(holder.imageView);
        }
        // Reads the position captured at this bind.
        holder.imageView.setOnClickListener(v -> {
            if (attachmentModels.get(position).getType() != null)  {
                if(imageClickListener!=null)
                    imageClickListener.onClick(attachmentModels, position);
            } else {
                if (attachmentModels.get(position).isChecked()) {
                    attachmentModels.get(position).setChecked(false);
                    holder.checkLayout.setVisibility(View.GONE);

                } else {
                    attachmentModels.get(position).setChecked(true);
                    holder.checkLayout.setVisibility(View.VISIBLE);
                }

                // Collects every checked model in list order and reports them, including when the
                // selection becomes empty.
                resultAttachmentModels = new ArrayList<>();
                for (int i = 0; i < attachmentModels.size(); i++) {
                    if (attachmentModels.get(i).isChecked())
                        resultAttachmentModels.add(attachmentModels.get(i));
                }
                mClickListener.onItemClick(resultAttachmentModels);
            }
        });
            // Only typed cells get a check area handler, since their image tap goes to
            // imageClickListener instead.
            if (attachmentModels.get(position).getType() != null) {
                holder.checkClick.setOnClickListener(view -> {
                    if (attachmentModels.get(position).isChecked()) {
                        attachmentModels.get(position).setChecked(false);
                        holder.checkLayout.setVisibility(View.GONE);

                    } else {
                        attachmentModels.get(position).setChecked(true);
                        holder.checkLayout.setVisibility(View.VISIBLE);
                    }

                    resultAttachmentModels = new ArrayList<>();
                    for (int i = 0; i < attachmentModels.size(); i++) {
                        if (attachmentModels.get(i).isChecked())
                            resultAttachmentModels.add(attachmentModels.get(i));
                    }
                    mClickListener.onItemClick(resultAttachmentModels);
                });
        }
    }


    /**
     * Same collection as the click handlers, used after setData so the listener matches the new
     * list's checked flags.
     */
    private void updateButtons() {
        resultAttachmentModels = new ArrayList<>();
        for (int i = 0; i < attachmentModels.size(); i++) {
            if (attachmentModels.get(i).isChecked())
                resultAttachmentModels.add(attachmentModels.get(i));
        }
        mClickListener.onItemClick(resultAttachmentModels);
    }

    @Override
    public int getItemCount() {
        return attachmentModels.size();
    }

    /**
     * checkLayout is the checked overlay, and checkClick is the touch area that toggles it on
     * typed cells.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout checkLayout;
        private ImageView imageView;
        private View checkClick;

        public ViewHolder(View v) {
            super(v);
            checkLayout = (RelativeLayout) v.findViewById(R.id.check_layout);
            imageView = (ImageView) v.findViewById(R.id.image_item);
            checkClick = v.findViewById(R.id.check_click);
        }

    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Receives only the checked models, as a new list each time, possibly empty.
     */
    public interface ItemClickListener {
        void onItemClick(ArrayList<AttachmentModel> resultAttachmentModels);
    }
}
