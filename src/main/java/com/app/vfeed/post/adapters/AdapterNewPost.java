/*
 * Shows the attachments of a post being composed as rows, and uploads file attachments that have
 * no attachment id yet while they are shown. Binding a row picks its content from the model: a
 * remote thumbnail, reply count, link, map preview for a location, or a local file with a progress
 * overlay. A document row uploads through uploadDoc, and any other typed, non-location row decodes
 * and uploads its image through UploadPhoto. On completion the id is stored on the model and the
 * row is rebound. The model list is the caller's own and is changed in place, and after each
 * change the whole list goes to the ItemClickListener.
 */
package com.app.vfeed.post.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.post.NewPostActivity;
import com.app.vfeed.post.util.DecodeURI;
import com.app.vfeed.post.util.SizeChange;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndOfWords;
import com.app.vfeed.utils.GoogleMapUrl;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.utils.UploadPhoto;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.docs.VKUploadDocRequest;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AdapterNewPost extends RecyclerView.Adapter<AdapterNewPost.ViewHolder> {

    /**
     * Receives the full model list after an upload finishes, a decoded bitmap is stored or a row
     * is removed; it is called without a null check, so it has to be set before such a row binds
     * or a remove is tapped.
     */
    private ItemClickListener mClickListener;
    /**
     * Held by reference, not copied, so removals and attachment ids written here show in the
     * caller's list as well.
     */
    private ArrayList<AttachmentModel> models;
    /**
     * Set on attach; upload callbacks notify through its current adapter rather than through this
     * instance.
     */
    private RecyclerView recyclerView;


    public AdapterNewPost(ArrayList<AttachmentModel> models) {
        this.models = models;
    }

    @Override
    public AdapterNewPost.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_new_post_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Context context = holder.imageView.getContext();
        // Every optional view is hidden first because holders are reused; each branch below shows
        // only what its model needs.
        holder.textName.setVisibility(View.GONE);
        holder.foreground.setVisibility(View.GONE);
        holder.pb.setVisibility(View.GONE);
        holder.icDoc.setVisibility(View.GONE);
        holder.countReply.setVisibility(View.GONE);
        holder.replyText.setVisibility(View.GONE);
        holder.linkText.setVisibility(View.GONE);

        if (models.get(position).getExt() != null) {
            holder.textName.setVisibility(View.VISIBLE);
            holder.textName.setText(models.get(position).getExt()
                    + " "
                    + new SizeChange().get(models.get(position).getSize()));
        }

        // Checked after the extension, so when a model has both, the duration replaces the
        // extension and size text.
        if (models.get(position).getDuration() != null) {
            holder.textName.setVisibility(View.VISIBLE);
            holder.textName.setText(models.get(position).getDuration());
        }

        if (models.get(position).getLink()!=null) {
            holder.linkText.setVisibility(View.VISIBLE);
            // replace removes every occurrence of the two scheme prefixes, not only a leading one.
            final String link = models.get(position).getLink()
                    .replace("https://", "")
                    .replace("http://","");
            holder.linkText.setText(link);
            holder.icDoc
                    .setImageDrawable(ContextCompat.getDrawable(DisplayMetrics.getContext()
                            , R.drawable.ic_attachment_link));
            holder.icDoc.setVisibility(View.VISIBLE);
        }

        // Untyped models load a URL as a 100 by 100 thumbnail; without a URL the row shows the
        // reply count, or the document icon when the count is null.
        if (models.get(position).getType() == null) {
            if (models.get(position).getUrl() != null) {
                Picasso.with(context).load(models.get(position).getUrl())
                        .resize(100, 100)
                        .into(holder.imageView);
            } else {
                if (models.get(position).getReplyCount() == null) {
                    holder.icDoc.setVisibility(View.VISIBLE);
                } else {
                    holder.countReply.setText(models.get(position).getReplyCount());
                    holder.replyText.setText(new EndOfWords("сообщение",
                            "сообщения",
                            "сообщений",
                            "сообщений").setEndOfWordsWithoutCount(models.get(position).getReplyCount()));
                    holder.countReply.setVisibility(View.VISIBLE);
                    holder.replyText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (models.get(position).getType().equals("location_id")) {
                // The map image is sized to the display width minus 96dp and is 72dp high, both
                // converted with dpToPx.
                String urlString = GoogleMapUrl
                        .getUrl(String.valueOf(models.get(position).getLatitude()),
                                String.valueOf(models.get(position).getLongitude()),
                        DisplayMetrics.getWidth() - new PxToDp().dpToPx(context, 96),
                                new PxToDp().dpToPx(context, 72));
                Picasso.with(context)
                        .load(urlString)
                        .into(holder.imageView);

            } else {
                if (models.get(position).getUrl() != null) {
                    // The local path is loaded with both caches bypassed, so each bind reads the
                    // file from disk again.
                    Picasso.with(context).load(new File(models.get(position).getUrl()))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(holder.imageView);
                }
                // Not yet uploaded: show the progress overlay and start the upload
                if (models.get(position).getAttachment() == null) {
                    holder.foreground.setVisibility(View.VISIBLE);
                    holder.pb.setVisibility(View.VISIBLE);

                    // The model is captured so completion callbacks find it with indexOf instead
                    // of the bound position. If the item was removed in the meantime, indexOf
                    // returns -1 and the result is dropped. Otherwise its row is rebound through the
                    // list's current adapter, as a rebind may have moved it to another holder or a
                    // new adapter on the same list.
                    final AttachmentModel model = models.get(position);
                    // The type is non-null here, since the null case was handled above.
                    switch (model.getType()) {
                        case "doc":
                            // A dot at index 0 or no dot at all shows no extension; for a path
                            // ending in report.pdf the text is pdf.
                            int x   = models.get(position).getUrl().lastIndexOf(".");
                            if(x>0){
                                holder.textName.setVisibility(View.VISIBLE);
                                holder.textName.setText(models.get(position).getUrl().substring(x+1));
                            }
                            // A row rebound while its upload runs starts no second one
                            if (model.isDocUploadStarted()) break;
                            model.setDocUploadStarted(true);
                            uploadDoc(new File(models.get(position).getUrl()), new UploadPhoto.Progress() {
                                @Override
                                public void progress(long progress) {

                                }

                                @Override
                                public void onComplete(String idPhoto, Bitmap bitmap) {
                                    if (models.indexOf(model) > -1) {
                                        models.get(models.indexOf(model)).setAttachment(idPhoto);
                                        // The listener gets the list with the new attachment id
                                        // already set.
                                        mClickListener.onItemClick(models);
                                        // These are the views of the holder captured at bind; the
                                        // notifyItemChanged below rebinds the row, which then sees
                                        // a non-null attachment and shows no overlay.
                                        holder.foreground.setVisibility(View.GONE);
                                        holder.pb.setVisibility(View.GONE);
                                        recyclerView.getAdapter().notifyItemChanged(models.indexOf(model));
                                    }

                                }
                            });
                            break;
                        default:
                            // The decoded bitmap is kept on the model for the listener until the
                            // upload finishes, then cleared, so a row rebound while it is kept
                            // starts no second upload. If decoding returns null, no upload starts
                            // and the overlay stays.
                            if (model.getImageBitmap() != null) break;
                            // The bitmap decoded here is the same object that is uploaded and kept
                            // on the model.
                            final Bitmap bitmap = new DecodeURI().decode(model.getUrl());
                            if (bitmap != null) {
                                // Storing it before the upload starts is what the break above
                                // checks on later binds, and the listener receives the list with
                                // the bitmap set.
                                models.get(models.indexOf(model)).setImageBitmap(bitmap);
                                mClickListener.onItemClick(models);
                                new UploadPhoto().async(bitmap, new UploadPhoto.Progress() {
                                    @Override
                                    public void progress(long progress) {
                                    }

                                    @Override
                                    public void onComplete(String idPhoto, Bitmap bitmap) {
                                        // The result is dropped when the context is a
                                        // NewPostActivity that is finishing; for any other context
                                        // only the index check applies.
                                        if ((!(context instanceof NewPostActivity)
                                                || !((NewPostActivity) context).isFinishing()) && models.indexOf(model) > -1) {
                                            models.get(models.indexOf(model)).setAttachment(idPhoto);
                                            models.get(models.indexOf(model)).setImageBitmap(null);
                                            mClickListener.onItemClick(models);
                                            holder.foreground.setVisibility(View.GONE);
                                            holder.pb.setVisibility(View.GONE);
                                            recyclerView.getAdapter().notifyItemChanged(models.indexOf(model));
                                        }

                                    }
                                });
                            }
                            break;
                    }

                }
            }
        }
        // Remove uses the position captured at this bind; removeAt ignores it if out of range, and
        // the listener is still called with the list either way.
        holder.imageRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAt(position);
                mClickListener.onItemClick(models);
            }
        });

    }

    /**
     * Removes the model at position and rebinds the rows from there on, so their remove handlers
     * capture the shifted positions; a position below 0 or past the end leaves the list untouched.
     */
    public void removeAt(int position) {
        if (position < 0 || position >= models.size()) return;
        models.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, models.size());
    }

    /**
     * Holds one row's views; foreground and pb together form the upload overlay, and icDoc serves
     * as both the document and the link icon.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView imageView;
        private RoundedImageView foreground;
        private ImageView imageRemove;
        private TextView textName;
        private TextView replyText;
        private TextView countReply;
        private TextView linkText;
        private ProgressBar pb;
        private ImageView icDoc;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (RoundedImageView) itemView.findViewById(R.id.image);
            imageRemove = (ImageView) itemView.findViewById(R.id.image_remove);
            textName = (TextView) itemView.findViewById(R.id.text_name);
            foreground = itemView.findViewById(R.id.image_foreground);
            pb = itemView.findViewById(R.id.pb);
            icDoc = itemView.findViewById(R.id.ic_doc);
            countReply = itemView.findViewById(R.id.count_reply_text);
            replyText = itemView.findViewById(R.id.reply_text);
            linkText = itemView.findViewById(R.id.link_text);

        }

    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Called with the adapter's whole model list, not a single item, each time the list or one of
     * its models changes here.
     */
    public interface ItemClickListener {
        void onItemClick(ArrayList<AttachmentModel> models);
    }

    /**
     * Starts an asynchronous VK document upload of file; Listener's onComplete gets an id of the
     * form doc, owner_id, underscore, id, taken from the first entry of the response array, and a
     * null bitmap.
     */
    public void uploadDoc(final File file, final UploadPhoto.Progress Listener) {
        final VKRequest request = new VKUploadDocRequest(file);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
                Log.d("progress", "progressType");
                // Percent of bytes sent, for example 512 of 2048 bytes gives 25; a total of 0
                // reports 0 instead of dividing by zero.
                Listener.progress(bytesTotal > 0 ? bytesLoaded * 100 / bytesTotal : 0);
                super.onProgress(progressType, bytesLoaded, bytesTotal);
            }

            @Override
            public void onComplete(VKResponse response) {
                try {
                    final JSONArray jsonArray = response.json.getJSONArray("response");
                    final String id = "doc"
                            + jsonArray.getJSONObject(0).getString("owner_id") + "_"
                            + jsonArray.getJSONObject(0).getString("id");

                    Listener.onComplete(id, null);
                } catch (JSONException e) {
                    // When the response lacks these fields, Listener is not called and the row
                    // keeps its overlay.
                    e.printStackTrace();
                }
                super.onComplete(response);
            }

            @Override
            public void onError(VKError error) {
                // Retry the upload after a delay when the error has code 6
                if (error.toString().contains("code: 6")) {
                    // The Handler posts to the looper of the thread running onError; each retry
                    // that fails with the same code schedules another one second later, reusing
                    // the same file and listener.
                    new Handler().postDelayed(() -> {
                        uploadDoc(file, Listener);
                    }, 1000);
                }
                super.onError(error);
            }
        });
    }


}
