/*
 * Loads documents page by page from the VK docs.get method and shows them in a ListView.
 * initlistView takes the first page of models and builds display maps through createDataMap. It
 * then installs a SimpleAdapter and an infinite scroll listener that calls getData again with a
 * growing offset. The attachmentModels list and the data list of maps grow together, so a row
 * position indexes both. In attach mode a tapped row is returned to the calling Activity;
 * otherwise rows open an image viewer, a GIF screen or the document URL.
 */
package com.app.vfeed.post.FragmentsDocs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.app.vfeed.R;
import com.app.vfeed.activity.GifActivity;
import com.app.vfeed.activity.PlayerBaseActivity;
import com.app.vfeed.browser.Browser;
import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.post.util.DateChange;
import com.app.vfeed.post.util.SizeChange;
import com.app.vfeed.section.settings.SettingsShared;
import com.app.vfeed.utils.InfiniteScrollListener;
import com.app.vfeed.utils.SharedHelper;
import com.app.vfeed.utils.Variables;
import com.app.vfeed.viewer.OverlayDoc;
import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetData {

    /**
     * Document type value, sent unchanged as the docs.get type parameter.
     */
    private int type;
    /**
     * Map keys shared by createDataMap, which fills each row map, and the adapter in initlistView,
     * which reads them back; TITLE, SIZE and EXT are bound to views, while URL only decides how a
     * row previews and reacts to clicks.
     */
    private final String TITLE = "title";
    private final String SIZE = "size";
    private final String EXT = "ext";
    private final String URL = "url";
    /**
     * Offset of the next page for infinite scroll; set to 20 in initlistView and raised by 20
     * after each loaded page, giving 20, 40, 60 and so on.
     */
    private int offset = 0;
    /**
     * First visible row index from the previous scroll event, compared with the current one to
     * decide whether to hide or show the floating button.
     */
    private int lastVisibleItem = 0;
    private Context context;
    private String ownerId;
    private boolean isAttach;
    /**
     * Display maps backing the SimpleAdapter, one per model and in the same order as the
     * attachmentModels list passed to initlistView.
     */
    private ArrayList<Map<String, String>> data;
    private ListView listView;

    /**
     * Copies DocsData's attach flag and owner id at construction, so later DocsData changes do not
     * affect this instance; a null owner id becomes an empty string for the owner_id parameter.
     */
    public GetData(Context context, ListView listView, int type){
        this.context = context;
        this.type = type;
        isAttach = DocsData.isAttach();
        ownerId = DocsData.getOwnerId();
        if (ownerId == null){
            ownerId = "";
        }
        this.listView = listView;
    }

    /**
     * Requests up to 20 documents starting at offset and turns each item into an AttachmentModel.
     * result is invoked only when the response object exists and every item parses; a
     * JSONException drops the whole page without calling result.
     */
    public void getData(int offset, Result result){
        VKRequest request = new VKRequest("docs.get", VKParameters.from("count", 20, "offset", offset, "type", type, "owner_id", ownerId));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                final ArrayList<AttachmentModel> attachmentModels = new ArrayList<>();
                if (!response.json.isNull("response")) {

                    try {
                        JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            // Each item appends a fresh model and then fills it through its index,
                            // which is always the last one in the list.
                            attachmentModels.add(new AttachmentModel());
                            int position = attachmentModels.size() - 1;
                            attachmentModels.get(position).setNameText(items.getJSONObject(i).getString("title"));
                            attachmentModels.get(position).setSize(items.getJSONObject(i).getLong("size"));
                            attachmentModels.get(position).setExt(items.getJSONObject(i).getString("ext"));
                            attachmentModels.get(position).setDate(items.getJSONObject(i).getLong("date"));
                            attachmentModels.get(position).setType(items.getJSONObject(i).getString("type"));
                            attachmentModels.get(position).setOwnerId(items.getJSONObject(i).getString("owner_id"));
                            attachmentModels.get(position).setId(items.getJSONObject(i).getString("id"));
                            // Attachment id has the form doc{owner_id}_{id}; for example, owner -5
                            // and id 17 give doc-5_17.
                            attachmentModels.get(position).setAttachment("doc" + items.getJSONObject(i).getString("owner_id") + "_" + items.getJSONObject(i).getString("id"));
                            // The document URL is stored before the preview checks so that a video
                            // preview below can overwrite it.
                            attachmentModels.get(position).setDocUrl(items.getJSONObject(i).getString("url"));
                            // A preview photo, when present, becomes the model's url, which later
                            // marks the row as having a thumbnail.
                            if (!items.getJSONObject(i).isNull("preview")) {
                                if (!items.getJSONObject(i).getJSONObject("preview").isNull("photo")) {
                                    JSONObject photo = items.getJSONObject(i).getJSONObject("preview").getJSONObject("photo");
                                    // Uses the third entry of sizes, or the last one when there
                                    // are fewer than three entries.
                                    JSONArray sizes = photo.getJSONArray("sizes");
                                    if (sizes.length() > 0) {
                                        attachmentModels.get(position).setUrl(sizes.getJSONObject(Math.min(2, sizes.length() - 1)).getString("src"));
                                    }
                                }
                                if (!items.getJSONObject(i).getJSONObject("preview").isNull("video")) {
                                    JSONObject video = items.getJSONObject(i).getJSONObject("preview").getJSONObject("video");
                                    // For a GIF the video preview's src replaces the doc URL; type
                                    // "3" rows pass it to GifActivity.
                                    attachmentModels.get(position).setDocUrl(video.getString("src"));
                                }
                            }
                        }
                        result.onSuccess(attachmentModels);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VKError error) {
                // retry later when the request rate limit is hit
                if (error.toString().contains("code: 6")){
                    // Retries with the same offset and callback after 1000 ms; other errors are
                    // not retried. new Handler() binds to the Looper of the thread running this
                    // callback.
                    new Handler().postDelayed(()-> getData(offset, result), 1000);
                }
                super.onError(error);
            }
        });
    }

    /**
     * Builds the list UI from the first page of models. The context must be an Activity because it
     * is cast for the finishing check, for setResult and for the in-app browser. The passed list
     * is kept and extended in place by later pages.
     */
    public void initlistView(final ArrayList<AttachmentModel> attachmentModels){

        // Skips all setup when the Activity is already finishing.
        if (!((Activity)context).isFinishing()){
            data = new ArrayList<>(attachmentModels.size());
            // createDataMap runs synchronously, so data is filled before the adapter below is
            // created.
            createDataMap(attachmentModels, (data1) -> {
                data.addAll(data1);
                String[] from = {TITLE, SIZE, EXT};
                int[] to = {R.id.title, R.id.size_date, R.id.ext};

                // getView is overridden to add thumbnails and click handling on top of
                // SimpleAdapter's plain text binding.
                final SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.attach_doc_item, from, to){
                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        // Rows with a preview URL hide the extension label and show the thumbnail
                        // instead.
                        if (((Map)getItem(position)).get(URL) != null) {

                            v.findViewById(R.id.ext).setVisibility(View.GONE);
                            // In attach mode the thumbnail is only displayed, and selection goes
                            // through the item click listener.
                            if (isAttach) {
                                Picasso.with(context).load(((Map) getItem(position)).get(URL).toString()).into((ImageView) v.findViewById(R.id.image_doc));
                            }else {
                                final ArrayList<String> urls = new ArrayList<>(1);
                                urls.add(((Map) getItem(position)).get(URL).toString());
                                boolean isOwner = false;
                                // loadMore appends each page to both attachmentModels and data,
                                // so every row has its model.
                                if (position < attachmentModels.size() ) {

                                    // Marks the document as the current user's when its owner id
                                    // equals the stored ownerId preference; the flag is passed to
                                    // OverlayDoc.
                                    if (attachmentModels.get(position).getOwnerId().equals(SharedHelper.getString("ownerId", ""))){
                                        isOwner = true;
                                    }

                                    // Type "3" documents open GifActivity with the doc URL, which
                                    // holds the video preview src when one exists; other types
                                    // open a single-image ImageViewer.
                                    if (!attachmentModels.get(position).getType().equals("3")) {
                                        final ImageView imageView = (ImageView) v.findViewById(R.id.image_doc);
                                        Picasso.with(imageView.getContext()).load(((Map) getItem(position)).get(URL).toString()).into(imageView);
                                        // Copied into a final local so that the click lambda can
                                        // capture it.
                                        final boolean _isOwner = isOwner;
                                        v.setOnClickListener(view -> {
                                            OverlayDoc overlayView = new OverlayDoc(imageView.getContext(), _isOwner, ((Map) getItem(position)).get(URL).toString(), attachmentModels.get(position).getOwnerId(), attachmentModels.get(position).getId());
                                            ImageViewer mImageViewer = new ImageViewer.Builder<>(imageView.getContext(), urls)
                                                    .setStartPosition(0)
                                                    .setOverlayView(overlayView)
                                                    .hideStatusBar(false)
                                                    .show();
                                            // The overlay receives the viewer only after show()
                                            // has returned it.
                                            overlayView.setImageViewer(mImageViewer);
                                        });
                                    }else {
                                        Picasso.with(context).load(((Map) getItem(position)).get(URL).toString()).into((ImageView) v.findViewById(R.id.image_doc));
                                        v.setOnClickListener(view -> {
                                            Intent intent = new Intent(v.getContext(), GifActivity.class);
                                            intent.putExtra("gifUrl", attachmentModels.get(position).getDocUrl());
                                            intent.putExtra("gifImage", ((Map) getItem(position)).get(URL).toString());
                                            intent.putExtra("gifTitle", ((Map) getItem(position)).get(TITLE).toString());
                                            intent.putExtra("ownerId", attachmentModels.get(position).getOwnerId());
                                            intent.putExtra("gifId", attachmentModels.get(position).getId());
                                            v.getContext().startActivity(intent);
                                        });
                                    }
                                }
                            }
                        }else {
                            // Rows without a preview restore the extension label and clear the
                            // image, the pending load and the click listener, because a recycled
                            // convertView may still carry a previous thumbnail row's state.
                            v.findViewById(R.id.ext).setVisibility(View.VISIBLE);
                            ImageView imageDoc = (ImageView) v.findViewById(R.id.image_doc);
                            Picasso.with(context).cancelRequest(imageDoc);
                            imageDoc.setImageDrawable(null);
                            v.setOnClickListener(null);
                            v.setClickable(false);
                        }
                        return v;
                    }
                };

                listView.setAdapter(adapter);
                listView.setOnItemClickListener((adapterView, view, i, l) -> {
                    // Returns the one picked model to the caller with result code
                    // ATTACH_GALLERY_RESULT, then closes the Activity.
                    if (isAttach) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        ArrayList<AttachmentModel> result = new ArrayList<>();
                        result.add(attachmentModels.get(i));
                        bundle.putSerializable("model", result);
                        intent.putExtras(bundle);
                        ((Activity) context).setResult(Variables.ATTACH_GALLERY_RESULT, intent);
                        ((Activity) context).finish();
                    } else if (i < attachmentModels.size() && i >= 0) {
                        // Outside attach mode, only documents without a preview photo open through
                        // openFile; preview rows rely on the view click listeners set in getView.
                        if (attachmentModels.get(i).getUrl() == null) {
                            openFile(view.getContext(), attachmentModels.get(i).getDocUrl());
                        }
                    }
                });

                // The next page starts 20 items in, right after a first page of 20.
                offset = 20;
                listView.setOnScrollListener(new InfiniteScrollListener(5) {
                    @Override
                    public void loadMore(int page, int totalItemsCount) {
                        // offset rises only on success, so a failed page is requested again at the
                        // same offset on the next loadMore.
                        getData(offset, (attachmentModels1) -> {
                            offset += 20;
                            // New models are appended before their maps so that getView finds a
                            // model for every row index.
                            attachmentModels.addAll(attachmentModels1);
                            createDataMap(attachmentModels1, data11 -> {
                                data.addAll(data11);
                                // notifyDataSetChanged makes the existing adapter show the
                                // appended rows without replacing the adapter.
                                adapter.notifyDataSetChanged();
                            });
                        });
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        super.onScrollStateChanged(view, scrollState);
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                        // Hides the floating button when scrolling down, where the first visible
                        // index rises (for example from 3 to 4), and shows it when scrolling up;
                        // equal indexes change nothing.
                        if (listView.getContext() instanceof PlayerBaseActivity) {
                            if (firstVisibleItem > lastVisibleItem) {
                                ((PlayerBaseActivity) listView.getContext()).animateCloseFab();
                            } else if (firstVisibleItem < lastVisibleItem) {
                                ((PlayerBaseActivity) listView.getContext()).animateOpenFab();
                            }
                            lastVisibleItem = firstVisibleItem;
                        }
                    }
                });
            });

        }
    }

    /**
     * Converts models to row maps in order and hands them to the callback synchronously. SIZE
     * joins the formatted size and date as "size · date". URL may be null, which getView treats as
     * a row without a preview.
     */
    private void createDataMap(ArrayList<AttachmentModel> attachmentModels, CreateDataResult createDataResult){
        ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (int i = 0; i < attachmentModels.size(); i++) {
            Map<String, String> m = new HashMap<String, String>();
            m.put(TITLE, attachmentModels.get(i).getNameText());
            m.put(SIZE, new SizeChange().get(attachmentModels.get(i).getSize()) + " · " + new DateChange().get(attachmentModels.get(i).getDate()));
            m.put(EXT, attachmentModels.get(i).getExt());
            m.put(URL, attachmentModels.get(i).getUrl());
            data.add(m);
        }
        createDataResult.onSuccess(data);
    }

    /**
     * Callback that receives createDataMap's finished list of row maps.
     */
    private interface CreateDataResult{
        void onSuccess(ArrayList<Map<String, String>> data);
    }

    /**
     * Opens a document URL in an external app through ACTION_VIEW with type text/html, or in the
     * in-app Browser when the setting enables it; the in-app path casts the context to Activity.
     */
    private void openFile(Context context, String url) {

        if (!SettingsShared.isBrowserInsideApp()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse(url), "text/html");
            context.startActivity(i);
        }else {
            new Browser((Activity) context, url);
        }
    }

    /**
     * Receives one parsed page from getData; it is called on success only.
     */
    public interface Result{
        void onSuccess(ArrayList<AttachmentModel> attachmentModels);
    }
}
