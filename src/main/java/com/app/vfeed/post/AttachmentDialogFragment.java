/*
 * Shows a bottom-sheet attachment picker whose tabs list local gallery images and the user's
 * documents, photos and videos fetched with VKRequest calls, then hands the chosen items back
 * through FragmentResult. The caller sets the data and the listener, then calls show, whose tag
 * may turn on the bot row or hide the location row. setupDialog inflates the view and initUI wires
 * the tabs. Each loader parses a page into AttachmentModel objects and passes it to a Load
 * callback, which ends in setAdapter rebuilding the horizontal list or in loadMore appending a
 * page. The adapter's selection is kept in modelsResult, which the send button and the location
 * tab share; a tap on an already active tab opens a full picker activity instead.
 */
package com.app.vfeed.post;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.post.adapters.AdapterDialog;
import com.app.vfeed.post.upoad_viewer_editer.viewer.IntentAttachmentsModel;
import com.app.vfeed.post.upoad_viewer_editer.viewer.ViewPagerActivity;
import com.app.vfeed.post.util.DurationChange;
import com.app.vfeed.post.util.Load;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.app.vfeed.utils.Variables;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom-sheet picker fragment whose state lives in the fields below and is read by the click and
 * scroll listeners installed in initUI and setAdapter.
 */
public class AttachmentDialogFragment extends BottomSheetDialogFragment {
    /**
     * Rebuilt by every setAdapter call, so it refers to the list currently shown; loadMore appends
     * new pages through it.
     */
    private AdapterDialog adapter;
    /**
     * Root view inflated in setupDialog; every findViewById here goes through it, so none of the
     * UI methods may run before setupDialog.
     */
    private View contentView;
    /**
     * Set by setResultListener; the location tab and the bot row call it without a null check,
     * while the send button checks it first.
     */
    private FragmentResult fragmentResult;
    /**
     * List supplied by setData before the dialog opens; when present it replaces the device
     * gallery query for the gallery tab, and its items are marked checked.
     */
    private ArrayList<AttachmentModel> attachmentModels;

    /**
     * Dismisses the fragment once the sheet is swiped to hidden; it is installed both in
     * setupDialog and again in the show listener.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };
    /**
     * Behavior of the platform bottom-sheet frame, assigned only when the dialog is shown, so it
     * is null before that.
     */
    public BottomSheetBehavior bottomSheetBehavior;

    /**
     * Type keys passed to setAdapter; only PHOTOS, VIDEOS and GIF have a paging branch in
     * onLoadMore, so gallery and document lists never load further pages.
     */
    private final String GALLERY = "gallery";
    private final String PHOTOS = "photos";
    private final String VIDEOS = "videos";
    private final String GIF = "gif";
    private final String DOC = "doc";

    /**
     * Items currently selected in the adapter, replaced wholesale by each selection callback and
     * sent by the send button and the location tab; it starts empty.
     */
    private ArrayList<AttachmentModel> modelsResult = new ArrayList<>();
    /**
     * Offset for the next page request; setAdapter sets it to 20 because first pages are requested
     * at offset 0, and loadMore adds 20 after each non-empty page.
     */
    private int offset;
    /**
     * Set by show from the dialog tag and read once in setupDialog.
     */
    private boolean isBotInit;
    private boolean isLocDisable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The tag selects optional layouts: "botInit" shows the bot row and "locDisable" hides the
        // location row. The flags can be set after super.show because the fragment transaction it
        // commits runs later, before setupDialog reads them. Runtime exceptions raised here are
        // printed and swallowed.
        try {
            super.show(manager, tag);
            if (tag.equals("botInit")){
                isBotInit = true;
            }
            if (tag.equals("locDisable")){
                isLocDisable = true;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before show to take effect, because initUI and the gallery tab read this list
     * when the dialog is set up and when the tab is tapped.
     */
    public void setData(ArrayList<AttachmentModel> attachmentModels) {
        this.attachmentModels = attachmentModels;
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        // Runs while the dialog is being created, so the flags set in show are already in place.
        super.setupDialog(dialog, style);
        contentView = View.inflate(getContext(),R.layout.add_attachment_controller_view,null);
        // Clearing both flags makes the dialog window focusable for input.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setContentView(contentView);
        // setContentView has placed contentView inside the sheet frame, whose CoordinatorLayout
        // params carry the BottomSheetBehavior; the cast relies on that order.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        // initUI must run first because botInit and locDisable only toggle views inside the
        // inflated content.
        initUI();
        if (isBotInit){
            botInit();
        }
        if (isLocDisable){
            locDisable();
        }
    }

    private void initUI() {
        //add data from activity
        if (attachmentModels != null) {
            setAdapter(attachmentModels, GALLERY);
            adapter.setChecked();
        } else getFromGallery(models -> setAdapter(models, GALLERY));

        //Gallery
        contentView.findViewById(R.id.ic_picker_gallery).setOnClickListener(v -> {
            // A non-null colour filter marks the active tab: a tap on an inactive tab clears the
            // others, tints it and loads its list, while a tap on the active tab opens the full
            // picker and closes this sheet.
            ImageView im = (ImageView) contentView.findViewById(R.id.ic_picker_gallery);
            if (im.getColorFilter() == null) {
                goneCircles();
                im.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                if (attachmentModels != null) {
                    setAdapter(attachmentModels, GALLERY);
                    adapter.setChecked();
                } else
                    getFromGallery(models -> setAdapter(models, GALLERY));
            }else{
                //open the full picker activity
                Intent intent = new Intent(getActivity(), AttachGalleryActivity.class);
                // All full pickers opened from these tabs use the same ATTACH_GALLERY_RESULT
                // request code.
                startActivityForResult(intent, Variables.ATTACH_GALLERY_RESULT);
                getDialog().dismiss();
            }
        });
        // Simulated tap on the gallery icon; when the icon has no filter yet, this runs the load
        // branch above and tints it.
        contentView.findViewById(R.id.ic_picker_gallery).performClick();

        //Doc
        contentView.findViewById(R.id.ic_picker_doc).setOnClickListener(v -> {
            ImageView im = (ImageView) contentView.findViewById(R.id.ic_picker_doc);
            if (im.getColorFilter() == null) {
                // DOC has no paging branch in setAdapter, so this tab shows only the first 20
                // documents.
                getDocs(0, models -> setAdapter(models, DOC));
                goneCircles();
                im.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            }else{
                //open the full picker activity
                Intent intent = new Intent(getActivity(), AttachDocumentActivity.class);
                startActivityForResult(intent, Variables.ATTACH_GALLERY_RESULT);
                getDialog().dismiss();
            }
        });

        //Photo
        contentView.findViewById(R.id.ic_picker_vk_photo).setOnClickListener(v -> {
            ImageView im = (ImageView) contentView.findViewById(R.id.ic_picker_vk_photo);
            if (im.getColorFilter() == null) {
                getPhotos(0, models -> setAdapter(models, PHOTOS));
                goneCircles();
                im.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            }else{
                //open the full picker activity
                Intent intent = new Intent(getActivity(), AttachPhotoActivity.class);
                startActivityForResult(intent, Variables.ATTACH_GALLERY_RESULT);
                getDialog().dismiss();
            }
        });

        //Location
        contentView.findViewById(R.id.ic_picker_place).setOnClickListener(v -> {
            // Sends the current selection with code 1, whether or not anything is selected, and
            // closes the sheet.
            fragmentResult.onResult(modelsResult, 1);
            getDialog().dismiss();
        });

        //Video
        contentView.findViewById(R.id.ic_picker_vk_video).setOnClickListener(v -> {
            ImageView im = (ImageView) contentView.findViewById(R.id.ic_picker_vk_video);
            if (im.getColorFilter() == null) {
                goneCircles();
                im.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                getVideos(0, models -> setAdapter(models, VIDEOS));
            }else{
                //open the full picker activity
                Intent intent = new Intent(getActivity(), AttachVideoActivity.class);
                startActivityForResult(intent, Variables.ATTACH_GALLERY_RESULT);
                getDialog().dismiss();
            }
        });
    }

    private void botInit() {
        // Shows the bot row; tapping it reports a null list with code 0, the same code as a normal
        // send, so the listener must accept null models.
        contentView.findViewById(R.id.bot_text_view).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.bot_images_layout).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.bot_images_layout).setOnClickListener(v -> {
            fragmentResult.onResult(null, 0);
            getDialog().dismiss();
        });
    }

    private void locDisable() {
        // Hides both the location row and its label, so the location tab cannot be tapped.
        contentView.findViewById(R.id.place_layout).setVisibility(View.GONE);
        contentView.findViewById(R.id.place_tv).setVisibility(View.GONE);
    }

    /**
     * Clears the tint on the four tab icons so the next check in initUI treats all of them as
     * inactive; the location icon is not among them.
     */
    private void goneCircles() {
        ((ImageView) contentView.findViewById(R.id.ic_picker_gallery)).setColorFilter(null);
        ((ImageView) contentView.findViewById(R.id.ic_picker_doc)).setColorFilter(null);
        ((ImageView) contentView.findViewById(R.id.ic_picker_vk_photo)).setColorFilter(null);
        ((ImageView) contentView.findViewById(R.id.ic_picker_vk_video)).setColorFilter(null);
    }

    /**
     * Replaces the adapter and the paging listener for a new list. The models list is captured by
     * the paging lambdas, so later pages are appended to the list the adapter holds. modelsResult
     * is not reset here and keeps the last selection until the new adapter reports one.
     */
    private void setAdapter(ArrayList<AttachmentModel> models, final String type) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerView = (RecyclerView)contentView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AdapterDialog(models);
        adapter.setClickListener(selected -> {
            modelsResult = selected;
            TextView button = (TextView) contentView.findViewById(R.id.button_attachment);
            TextView countTextView = (TextView) contentView.findViewById(R.id.count);
            RelativeLayout countLayout = (RelativeLayout) contentView.findViewById(R.id.count_layout);
            // Example: with 3 selected the badge shows "3" at 12sp and the button reads send; from
            // nine on the text size is left as it was; with none the badge is hidden and the
            // button reads cancel.
            if (modelsResult.size() > 0) {
                if (modelsResult.size() < 9){
                    countTextView.setTextSize(12);
                }
                button.setText(R.string.send);
                countTextView.setText(String.valueOf(modelsResult.size()));
                countLayout.setVisibility(View.VISIBLE);
            } else {
                button.setText(R.string.cancel);
                countLayout.setVisibility(View.GONE);
            }
        });
        adapter.setImageClickListener((modelArrayList, position) -> {
            try {
                Intent intent = new Intent(getActivity(), ViewPagerActivity.class);
                IntentAttachmentsModel intentAttachmentsModel = new IntentAttachmentsModel();
                intentAttachmentsModel.setAttachmentModels(modelArrayList);
                Bundle bundle = new Bundle();
                bundle.putSerializable("upload_viewer_images", intentAttachmentsModel);
                bundle.putInt("id", position);
                intent.putExtras(bundle);
                // Started from the activity, so request UPLOAD_VIEWER_RESULT is delivered to the
                // activity and not to this fragment. The extras hold the list under
                // "upload_viewer_images" and the tapped position under "id".
                getActivity().startActivityForResult(intent, Variables.UPLOAD_VIEWER_RESULT);
                getDialog().dismiss();
            }catch (RuntimeException e){
                e.printStackTrace();
            }
        });
        ((RelativeLayout) contentView.findViewById(R.id.button_Layout)).setOnClickListener(view -> {
            // The button dismisses in every case and reports only when a listener is set; with
            // nothing selected it sends an empty list with code 0.
            if (modelsResult != null && fragmentResult != null){
                fragmentResult.onResult(modelsResult, 0);
            }
            getDialog().dismiss();
        });
        recyclerView.setAdapter(adapter);
        // The first page was requested at offset 0, so the next page starts at 20.
        offset = 20;
        // Removes the previous list's paging listener so pages of an old tab are not loaded after
        // a switch.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Example: the first scroll to the end requests offset 20; if that page is
                // non-empty offset becomes 40, and an empty page leaves it at 20 for the next try.
                switch (type) {
                    case PHOTOS:
                        getPhotos(offset, (modelsNew) -> loadMore(models, modelsNew));
                        break;
                    case VIDEOS:
                        getVideos(offset, (modelsNew) -> loadMore(models, modelsNew));
                        break;
                    case GIF:
                        getGif(offset, (modelsNew) -> loadMore(models, modelsNew));
                        break;
                }
            }
        });
    }

    /**
     * Appends only when both lists are non-empty; an empty or null page leaves offset unchanged,
     * so the next scroll asks for the same offset again.
     */
    private void loadMore(ArrayList<AttachmentModel> models, ArrayList<AttachmentModel> modelsNew) {
        if (models != null && modelsNew != null && models.size() > 0 && modelsNew.size() > 0){
            offset+=20;
            // The adapter holds this same models list, so addData appends the new page to it.
            adapter.addData(modelsNew);
        }

    }

    /**
     * Must be set before the location tab or bot row is tapped, since those call the listener
     * directly.
     */
    public void setResultListener(FragmentResult fragmentResult) {
        this.fragmentResult = fragmentResult;
    }

    private void getDocs(final int offset, final Load load) {
        // Fetches 20 documents of type 0 from the given offset; each becomes a model with title,
        // size, extension, date, an optional preview url and a key such as doc5_7 for owner 5 and
        // id 7.
        VKRequest request = new VKRequest("docs.get", VKParameters.from("count", 20, "offset", offset, "type", 0));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                ArrayList<AttachmentModel> attachmentModels = new ArrayList<>();
                // When "response" is missing or null the Load callback is never invoked, so the
                // shown list stays as it was.
                if (!response.json.isNull("response")) {
                    try {
                        JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            attachmentModels.add(new AttachmentModel());
                            int position = attachmentModels.size() - 1;
                            attachmentModels.get(position).setNameText(items.getJSONObject(i).getString("title"));
                            attachmentModels.get(position).setSize(items.getJSONObject(i).getLong("size"));
                            attachmentModels.get(position).setExt(items.getJSONObject(i).getString("ext"));
                            attachmentModels.get(position).setDate(items.getJSONObject(i).getLong("date"));
                            attachmentModels.get(position).setAttachment("doc" + items.getJSONObject(i).getString("owner_id") + "_" + items.getJSONObject(i).getString("id"));
                            if (!items.getJSONObject(i).isNull("preview") && !items.getJSONObject(i).getJSONObject("preview").isNull("photo")) {
                                JSONObject photo = items.getJSONObject(i).getJSONObject("preview").getJSONObject("photo");
                                // Takes the third entry of "sizes", or the last one when there
                                // are fewer than three entries.
                                JSONArray sizes = photo.getJSONArray("sizes");
                                // Example: with five sizes index 2 is used; with two sizes index 1
                                // is used; an empty array leaves the url unset.
                                if (sizes.length() > 0)
                                    attachmentModels.get(position).setUrl(sizes.getJSONObject(Math.min(2, sizes.length() - 1)).getString("src"));
                            }
                        }
                        // onResult sits inside the try, so a JSONException on any item drops the
                        // whole page without calling it.
                        load.onResult(attachmentModels);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(VKError error) {
                // Errors after the fragment is detached are ignored. An error whose text contains
                // "code: 6" schedules the same call again after 1000 ms on a Handler bound to the
                // calling thread's looper; the default onError still runs as well.
                if (AttachmentDialogFragment.this.isAdded()) {
                    if (error.toString().contains("code: 6"))
                        new Handler().postDelayed(() -> getDocs(offset, load), 1000);
                    super.onError(error);
                }
            }
        });
    }

    private void getPhotos(final int offset, final Load load) {
        // Requests extended photos with no count, so the page size is left to the server; the 604
        // url is preferred, then the 130 one, otherwise the model has no url.
        VKRequest request = new VKRequest("photos.getAll", VKParameters.from("offset", offset, "extended", "1"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    // A missing "response" object raises JSONException here, so the page is
                    // dropped without calling load.
                    JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                    ArrayList<AttachmentModel> models = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        models.add(new AttachmentModel());
                        if (!items.getJSONObject(i).isNull("photo_604")) {
                            models.get(models.size() - 1).setUrl(items.getJSONObject(i).getString("photo_604"));
                        } else if (!items.getJSONObject(i).isNull("photo_130")) {
                            models.get(models.size() - 1).setUrl(items.getJSONObject(i).getString("photo_130"));
                        }
                        models.get(models.size() - 1).setAttachment("photo" + items.getJSONObject(i).getString("owner_id") + "_" + items.getJSONObject(i).getString("id"));
                    }
                    load.onResult(models);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VKError error) {
                // Same detach check and one-second retry on "code: 6" as in getDocs.
                if (AttachmentDialogFragment.this.isAdded()) {
                    if (error.toString().contains("code: 6"))
                        new Handler().postDelayed(() -> getPhotos(offset, load), 1000);
                    super.onError(error);
                }
            }
        });
    }

    private void getVideos(final int offset, final Load load) {
        // Requests 20 videos; each model gets a 320 or 130 thumbnail url, a key of the form
        // video{owner}_{id} and the duration formatted by DurationChange.
        VKRequest request = new VKRequest("video.get", VKParameters.from("count", 20, "offset", offset));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                    ArrayList<AttachmentModel> models = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        models.add(new AttachmentModel());
                        if (!items.getJSONObject(i).isNull("photo_320")) {
                            models.get(models.size() - 1).setUrl(items.getJSONObject(i).getString("photo_320"));
                        } else if (!items.getJSONObject(i).isNull("photo_130")) {
                            models.get(models.size() - 1).setUrl(items.getJSONObject(i).getString("photo_130"));
                        }
                        models.get(models.size() - 1).setAttachment("video" + items.getJSONObject(i).getString("owner_id") + "_" + items.getJSONObject(i).getString("id"));
                        // Name and duration hold the same formatted text, so the adapter can show
                        // the duration as the item label.
                        models.get(models.size() - 1).setNameText(new DurationChange().get(items.getJSONObject(i).getInt("duration")));
                        models.get(models.size() - 1).setDuration(new DurationChange().get(items.getJSONObject(i).getInt("duration")));
                    }
                    load.onResult(models);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VKError error) {
                if (AttachmentDialogFragment.this.isAdded()) {
                    // Same detach check and one-second retry on "code: 6" as in getDocs.
                    if (error.toString().contains("code: 6"))
                        new Handler().postDelayed(() -> getVideos(offset, load), 1000);
                    super.onError(error);
                }
            }
        });
    }

    private void getGif(final int offset, final Load load) {
        // Lists documents of type "3" with no count; each model gets the last entry of the preview
        // sizes as its url, a doc key, the size and the extension.
        VKRequest request = new VKRequest("docs.get", VKParameters.from("offset", offset, "type", "3"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                    ArrayList<AttachmentModel> models = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        models.add(new AttachmentModel());
                        // An item without a "preview" object, or with an empty sizes array, throws
                        // JSONException and drops the whole page.
                        if (!items.getJSONObject(i).getJSONObject("preview").isNull("photo")) {
                            JSONArray sizes = items.getJSONObject(i).getJSONObject("preview").getJSONObject("photo").getJSONArray("sizes");
                            models.get(models.size() - 1).setUrl(sizes.getJSONObject(sizes.length() - 1).getString("src"));
                        }
                        models.get(models.size() - 1).setAttachment("doc" + items.getJSONObject(i).getString("owner_id") + "_" + items.getJSONObject(i).getString("id"));
                        models.get(models.size() - 1).setSize(items.getJSONObject(i).getLong("size"));
                        models.get(models.size() - 1).setExt(items.getJSONObject(i).getString("ext"));
                    }
                    load.onResult(models);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VKError error) {
                if (AttachmentDialogFragment.this.isAdded()) {
                    // Same detach check and one-second retry on "code: 6" as in getDocs.
                    if (error.toString().contains("code: 6"))
                        new Handler().postDelayed(() -> getGif(offset, load), 1000);
                    super.onError(error);
                }
            }
        });
    }

    /**
     * Queries the external images table on the calling thread with all columns and uses column
     * index 1 of each row as the url, typed "gallery". A SecurityException leaves the cursor null
     * and load is never called; any other exception while reading is swallowed, and the cursor
     * still closes in finally.
     */
    private void getFromGallery(final Load load) {
        ArrayList<AttachmentModel> models = new ArrayList<>();
        Cursor cc = null;
        try {
            cc = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        }catch (SecurityException e){
            e.printStackTrace();
        }
        if (cc != null) {
            try {
                cc.moveToFirst();
                Uri[] uris = new Uri[cc.getCount()];
                String[] ss = new String[cc.getCount()];
                String[] ss1 = new String[cc.getCount()];

                for (int i = 0; i < cc.getCount(); i++) {
                    cc.moveToPosition(i);
                    models.add(new AttachmentModel());
                    models.get(models.size() - 1).setUrl(Uri.parse(cc.getString(1)).toString());
                    models.get(models.size() - 1).setType("gallery");
                }
                // Reverses the row order, so rows A, B, C are shown as C, B, A.
                Collections.reverse(models);
                load.onResult(models);
            } catch (Exception e) {
            } finally {
                cc.close();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The sheet frame exists only once the dialog is shown, so its behavior is configured in
        // the show listener.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;

                // Finds the support library's bottom-sheet frame by its design id; the cast holds
                // because super returns a BottomSheetDialog.
                FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(android.support.design.R.id.design_bottom_sheet);
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
                // Starts collapsed with a 2000 pixel peek height, so the collapsed sheet shows as
                // much of the content as fits, up to that height.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetBehavior.setPeekHeight(2000);
            }
        });

        return dialog;
    }

    /**
     * Receives the outcome: code 0 with the selection from the send button or null from the bot
     * row, and code 1 with the current selection from the location tab.
     */
    public interface FragmentResult {
        void onResult(ArrayList<AttachmentModel> models, int code);
    }

}
