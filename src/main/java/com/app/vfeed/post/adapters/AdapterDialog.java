/*
 * Shows attachment candidates as RecyclerView cells with a check mark and reports the checked set
 * to a listener. Models and the parallel checked flags share indexes: the constructor and addData
 * append one false flag per model, and setChecked copies each model's own checked state into the
 * flags. Models with a null type are remote images toggled by tapping the image. Models with a
 * type are local files: an image tap goes to the ImageClickListener, and a separate check area
 * toggles selection. Each toggle, and setChecked, sends the full list of checked models to the
 * ItemClickListener, so setClickListener must be called before any of them.
 */
package com.app.vfeed.post.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.post.util.SizeChange;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class AdapterDialog extends RecyclerView.Adapter<AdapterDialog.ViewHolder> {

    /**
     * Kept by reference, so addData appends to the caller's list.
     */
    private ArrayList<AttachmentModel> models;
    private ItemClickListener mClickListener;
    private ImageClickListener imageClickListener;

    /**
     * Selection flags, index-aligned with models; setChecked copies them from the models, and the
     * check-area toggle writes them back to the model.
     */
    private ArrayList<Boolean> checked;

    public AdapterDialog(ArrayList<AttachmentModel> models){
        this.models = models;
        checked = new ArrayList<>();
        for (int i = 0; i < models.size(); i++){
            checked.add(false);
        }
    }

    /**
     * Appends a page and extends checked by the same count, which keeps the two lists aligned; for
     * example, 10 models plus 5 gives 15 flags, with the new five false.
     */
    public void addData(ArrayList<AttachmentModel> models){
        this.models.addAll(models);
        for (int i = 0; i < models.size(); i++){
            checked.add(false);
        }
        notifyDataSetChanged();
    }

    public void setImageClickListener(ImageClickListener imageClickListener){
        this.imageClickListener = imageClickListener;
    }

    /**
     * Syncs the flags from each model's isChecked, redraws, and then reports the checked models
     * through update.
     */
    public void setChecked(){
        for (int i = 0; i < models.size(); i++){
            checked.set(i, models.get(i).isChecked());
        }
        notifyDataSetChanged();
        update();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        // On an OutOfMemoryError while inflating, the app's launch activity is started with
        // FLAG_ACTIVITY_CLEAR_TOP.
        try {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_attachment_item, parent, false);
            holder = new ViewHolder(view);
        }catch (OutOfMemoryError e){
            Intent i = parent.getContext().getPackageManager()
                    .getLaunchIntentForPackage( parent.getContext().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            parent.getContext().startActivity(i);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    // binds each model to its cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Context context = holder.imageView.getContext();
        // The duration label is hidden at the start of each bind because a recycled holder may
        // still show a previous model's text.
        holder.duration.setVisibility(View.GONE);
        if (models.get(position).getUrl() != null){
            // A null type marks a remote image loaded by URL; otherwise url is treated as a local
            // file path.
            if (models.get(position).getType() == null) {
                Picasso.with(context).load(models.get(position).getUrl()).into(holder.imageView);
            }else {
                // Decodes only the bounds to get the dimensions without loading pixels, then loads
                // a fifth-size image; for example, 4000x3000 becomes 800x600.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(new File(models.get(position).getUrl()).getAbsolutePath(), options);
                int imageHeight = options.outHeight / 5;
                int imageWidth = options.outWidth / 5;

                if (imageHeight > 0 && imageWidth > 0){
                    Picasso.with(context).load(new File(models.get(position).getUrl())).resize(imageWidth, imageHeight).into(holder.imageView);
                }else if (options.outWidth > 0 && options.outHeight > 0) {
                    Picasso.with(context).load(new File(models.get(position).getUrl())).resize(options.outWidth, options.outHeight).into(holder.imageView);
                }else {
                    Picasso.with(context).load(new File(models.get(position).getUrl())).into(holder.imageView);
                }
            }
            holder.docLayout.setVisibility(View.GONE);
            // Duration takes precedence over the extension for the overlay label.
            if (models.get(position).getDuration() != null){
                holder.duration.setVisibility(View.VISIBLE);
                holder.duration.setText(models.get(position).getDuration());
            }else if (models.get(position).getExt() != null){
                holder.duration.setVisibility(View.VISIBLE);
                holder.duration.setText(models.get(position).getExt());
            }
        }else {
            // Models without a url show the document name, the extension and the formatted size
            // instead of an image.
            holder.docLayout.setVisibility(View.VISIBLE);
            Picasso.with(context).load("no").into(holder.imageView);
            holder.docName.setText(models.get(position).getNameText());
            holder.docExtSize.setText(models.get(position).getExt() + ", " + new SizeChange().get(models.get(position).getSize()));
        }
        // The check overlay follows the flag and is reset on every bind, because holders are
        // recycled.
        if (checked.get(position)){
            holder.checkLayout.setVisibility(View.VISIBLE);
        }else {
            holder.checkLayout.setVisibility(View.GONE);
        }

        // An image tap toggles selection only for null-type models and changes only the flag, not
        // the model; typed models pass the whole list and the position to imageClickListener when
        // one is set.
        holder.imageView.setOnClickListener(v -> {
            if (models.get(position).getType() == null) {
                if (checked.get(position)) {
                    checked.set(position, false);
                    holder.checkLayout.setVisibility(View.GONE);
                } else {
                    checked.set(position, true);
                    holder.checkLayout.setVisibility(View.VISIBLE);
                }
                ArrayList<AttachmentModel> modelsResult = new ArrayList<>();
                for (int i = 0; i < models.size(); i++) {
                    if (checked.get(i)) {
                        modelsResult.add(models.get(i));
                    }
                }
                mClickListener.onItemClick(modelsResult);
            }else if (imageClickListener != null){
                imageClickListener.onClick(models, position);
            }
        });

        // Typed models toggle through the check area and mirror the flag into the model, so a
        // later setChecked keeps the choice.
        if (models.get(position).getType() != null && holder.checkClick != null) {
            holder.checkClick.setOnClickListener(view -> {
                        if (checked.get(position)) {
                            checked.set(position, false);
                            models.get(position).setChecked(false);
                            holder.checkLayout.setVisibility(View.GONE);
                        } else {
                            checked.set(position, true);
                            models.get(position).setChecked(true);
                            holder.checkLayout.setVisibility(View.VISIBLE);
                        }
                        ArrayList<AttachmentModel> modelsResult = new ArrayList<>();
                        for (int i = 0; i < models.size(); i++) {
                            if (checked.get(i)) {
                                modelsResult.add(models.get(i));
                            }
                        }
                        mClickListener.onItemClick(modelsResult);

            });
        }
    }

    /**
     * Collects the checked models in list order and sends them to the listener.
     */
    private void update(){
        ArrayList<AttachmentModel> modelsResult = new ArrayList<>();
        for (int i = 0; i < models.size(); i++){
            if (checked.get(i)){
                modelsResult.add(models.get(i));
            }
        }
        mClickListener.onItemClick(modelsResult);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        private View checkLayout;
        /**
         * findViewById returns null when the layout lacks check_click, and onBindViewHolder checks
         * for that before attaching a listener.
         */
        private View checkClick;
        private LinearLayout docLayout;
        private TextView docName;
        private TextView docExtSize;
        private TextView duration;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            checkLayout = itemView.findViewById(R.id.check);
            checkClick = itemView.findViewById(R.id.check_click);
            docLayout = (LinearLayout) itemView.findViewById(R.id.doc_layout);
            docName = (TextView) itemView.findViewById(R.id.doc_name);
            docExtSize = (TextView) itemView.findViewById(R.id.doc_ext_size);
            duration = (TextView) itemView.findViewById(R.id.duration);
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    // receives the currently checked models
    public interface ItemClickListener {
        void onItemClick(ArrayList<AttachmentModel> models);
    }
}
