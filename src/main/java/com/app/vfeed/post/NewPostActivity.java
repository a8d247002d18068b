/*
 * Composes a new wall post or edits an existing one. onCreate picks the target wall: the edited
 * card's owner wins over the extra, and the stored user id fills in when neither gives one. It
 * then seeds the attachment list from a shared link or from the card, and wires the attach and
 * send buttons. Attachments come back from the sheet, the pickers and the location screen through
 * onActivityResult and pass through addModels, which drops duplicates and rebuilds the horizontal
 * strip. post joins their ids into one wall.post or wall.edit request and closes the activity on
 * success.
 */
package com.app.vfeed.post;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.activity.BaseActivity;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.post.adapters.AdapterNewPost;
import com.app.vfeed.post.location.LocationAddActivity;
import com.app.vfeed.post.upoad_viewer_editer.viewer.IntentAttachmentsModel;
import com.app.vfeed.utils.SharedHelper;
import com.app.vfeed.utils.Variables;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

/**
 * Writes a post on the wall of "ownerId" (the user's own wall without it), or edits the post of
 * the "feedCard" extra. "groupAdmin" 1 offers posting on behalf of the community, "url" starts
 * with that link attached. A post sent or edited finishes with result 999.
 */
public class NewPostActivity extends BaseActivity {
    /**
     * The caller receives this result code only after a successful post or edit. Leaving without
     * posting sets no result.
     */
    private final int RESULT_NEW_POST = 999;
    /**
     * models is the list shown in the strip and sent by post. Both addModels and the strip
     * adapter's listener can replace or change it.
     */
    private ArrayList<AttachmentModel> models = new ArrayList<>();
    /**
     * ownerId is non-null after onCreate, because the stored id is used when neither the card nor
     * the extra supplies one.
     */
    private String ownerId;
    private FeedCard feedCard;
    /**
     * The VK place picked in LocationAddActivity; its coordinates travel in the location model.
     */
    private String placeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);

        feedCard = (FeedCard) getIntent().getSerializableExtra("feedCard");
        ownerId = getIntent().getStringExtra("ownerId");
        // Editing a card always targets the card's own wall and overrides any ownerId extra.
        if (feedCard != null) {
            ownerId = feedCard.getOwnerId();
        }
        if (ownerId == null) {
            ownerId = SharedHelper.getString("ownerId", "");
        }
        if (getIntent().getIntExtra("groupAdmin", 0) == 1) {
            findViewById(R.id.from_group).setVisibility(View.VISIBLE);
        }
        String url = getIntent().getStringExtra("url");
        // A shared link becomes a model whose attachment is the URL itself, so post sends the URL
        // as it is.
        if (url != null) {
            AttachmentModel model = new AttachmentModel();
            model.setLink(url);
            model.setAttachment(url);
            models.add(model);
        }
        if (feedCard != null) {
            setTitle("Редактирование записи");
            ((EditText) findViewById(R.id.text)).setText(feedCard.getText());
            // The card's attachments are added after the shared link, so a link passed in both
            // ways shows up once at most only if addModels runs later; here it is appended without
            // the duplicate check.
            addCardAttachments();
        } else {
            setTitle("Новая запись");
        }

        findViewById(R.id.attach).setOnClickListener(v -> openAttachMenu(true));
        findViewById(R.id.send).setOnClickListener(v -> post());
        initRecyclerViewAttach();
    }

    /**
     * The edited post keeps its photos, videos, documents and link unless they are removed.
     */
    private void addCardAttachments() {
        // The loop stops at the shorter of the two id lists, so lists of different lengths drop
        // the extra entries instead of throwing. For example, 3 ids and 2 owners keep 2 photos.
        for (int i = 0; i < feedCard.getPhotoId().size() && i < feedCard.getPhotoOwnerId().size(); i++) {
            AttachmentModel model = new AttachmentModel();
            model.setAttachment("photo" + feedCard.getPhotoOwnerId().get(i) + "_" + feedCard.getPhotoId().get(i));
            // The preview url is optional. A photo without one is still sent again by its id.
            if (i < feedCard.getPhoto604().size()) {
                model.setUrl(feedCard.getPhoto604().get(i));
            }
            models.add(model);
        }
        // Videos from the card get only an attachment id and no preview url.
        for (int i = 0; i < feedCard.getVideoID().size() && i < feedCard.getVideoOwnerId().size(); i++) {
            AttachmentModel model = new AttachmentModel();
            model.setAttachment("video" + feedCard.getVideoOwnerId().get(i) + "_" + feedCard.getVideoID().get(i));
            models.add(model);
        }
        // GIFs are sent as doc attachments; for example, owner 5 and id 9 give "doc5_9".
        for (int i = 0; i < feedCard.getGifId().size() && i < feedCard.getGifOwnerId().size(); i++) {
            AttachmentModel model = new AttachmentModel();
            model.setAttachment("doc" + feedCard.getGifOwnerId().get(i) + "_" + feedCard.getGifId().get(i));
            models.add(model);
        }
        // The card's link is handled like a shared link, with the URL used as its attachment.
        if (feedCard.getLinkUrl() != null) {
            AttachmentModel model = new AttachmentModel();
            model.setLink(feedCard.getLinkUrl());
            model.setAttachment(feedCard.getLinkUrl());
            models.add(model);
        }
    }

    /**
     * The gallery needs the storage permission; without it the sheet still opens.
     */
    private void openAttachMenu(boolean first) {
        // first is false when this runs again after the permission prompt. The sheet then opens
        // whether or not access was granted, and the prompt is not shown twice in a row.
        if (first && Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2001);
            return;
        }
        // Passing null opens a fresh sheet with no list carried over.
        showAttachmentDialog(null);
    }

    /**
     * data is the list a viewer returned without Done, so the sheet reopens with it.
     */
    private void showAttachmentDialog(ArrayList<AttachmentModel> data) {
        AttachmentDialogFragment attachmentDialogFragment = new AttachmentDialogFragment();
        attachmentDialogFragment.show(getSupportFragmentManager(), "");
        attachmentDialogFragment.setData(data);
        attachmentDialogFragment.setResultListener((models1, code) -> {
            // Code 1 means a place was chosen. The location screen opens, and the returned models
            // are still passed to addModels.
            if (code == 1) {
                openLocation(true);
            }
            addModels(models1);
        });
    }

    private void openLocation(boolean first) {
        // Same pattern as openAttachMenu: the first call may ask for location access, and the
        // retry after the prompt opens the screen regardless of the answer.
        if (first && Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2002);
            return;
        }
        startActivityForResult(new Intent(this, LocationAddActivity.class), Variables.RESULT_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 2001 and 2002 match the codes sent by openAttachMenu and openLocation. grantResults is
        // not consulted before the retry.
        switch (requestCode) {
            case 2001:
                openAttachMenu(false);
                break;
            case 2002:
                openLocation(false);
                break;
        }
    }

    /**
     * Dispatch is on the result code, as the pickers and the sheet's viewer finish with
     * ATTACH_GALLERY_RESULT, UPLOAD_VIEWER_RESULT or RESULT_LOCATION whatever the request code was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A picker that finishes without setResult delivers a null Intent, so nothing changes.
        if (intent == null) {
            return;
        }
        switch (resultCode) {
            case Variables.UPLOAD_VIEWER_RESULT:
                IntentAttachmentsModel intentAttachmentsModel = (IntentAttachmentsModel) intent.getSerializableExtra("upload_viewer_images");
                if (intentAttachmentsModel != null) {
                    // "upload" true means Done was pressed in the viewer, so its list is attached
                    // directly.
                    if (intent.getBooleanExtra("upload", false)) {
                        addModels(intentAttachmentsModel.getAttachmentModels());
                    } else {
                        // Leaving the viewer without Done reopens the sheet with the list as it
                        // came back.
                        showAttachmentDialog(intentAttachmentsModel.getAttachmentModels());
                    }
                }
                break;
            case Variables.ATTACH_GALLERY_RESULT:
                // This is an unchecked cast; the pickers put an ArrayList of AttachmentModel under
                // "model".
                addModels((ArrayList<AttachmentModel>) intent.getSerializableExtra("model"));
                break;
            case Variables.RESULT_LOCATION:
                // placeId is kept apart from the models. post reads the coordinates from the
                // location model and sends place_id only next to them.
                placeId = intent.getStringExtra("location_id");
                TextView placeText = findViewById(R.id.place_text);
                placeText.setText(intent.getStringExtra("location_title"));
                placeText.setVisibility(View.VISIBLE);
                addModels((ArrayList<AttachmentModel>) intent.getSerializableExtra("model"));
                break;
        }
    }

    /**
     * Appends the models not attached yet (same url or same attachment id); a new place replaces
     * the old one.
     */
    private void addModels(ArrayList<AttachmentModel> models1) {
        for (AttachmentModel model : models1) {
            boolean isNew = true;
            // The loop walks backwards so that remove(i) does not shift the indexes still to be
            // visited.
            for (int i = models.size() - 1; i >= 0; i--) {
                AttachmentModel old = models.get(i);
                // Any earlier place is removed before the new one is appended, so the list holds
                // one place at a time. For example, adding place B while A is listed leaves only
                // B.
                if ("location_id".equals(model.getType()) && "location_id".equals(old.getType())) {
                    models.remove(i);
                } else if ((model.getUrl() != null && model.getUrl().equals(old.getUrl()))
                        || (model.getAttachment() != null && model.getAttachment().equals(old.getAttachment()))) {
                    isNew = false;
                }
            }
            if (isNew) {
                models.add(model);
            }
        }
        // The strip gets a new adapter over the whole list on every change rather than an item
        // update.
        initRecyclerViewAttach();
    }

    private void initRecyclerViewAttach() {
        RecyclerView recyclerView = findViewById(R.id.recycler_new_post);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        AdapterNewPost adapter = new AdapterNewPost(models);
        recyclerView.setAdapter(adapter);
        // The adapter's callback replaces models with the list it reports, so post sends what the
        // strip holds.
        adapter.setClickListener(models1 -> models = models1);
    }

    /**
     * wall.post, or wall.edit for a card. Attachments are the uploaded ids joined with commas; the
     * place goes as place_id with its lat/long.
     */
    private void post() {
        String attachments = "";
        String latitude = null, longitude = null;
        for (AttachmentModel model : models) {
            // The place model contributes only coordinates and is not added to attachments. With
            // several place models, the last one's values win.
            if ("location_id".equals(model.getType())) {
                latitude = model.getLatitude();
                longitude = model.getLongitude();
            } else if (model.getAttachment() == null) {
                Toast.makeText(this, "Дождитесь загрузки вложений", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // For example, "photo5_77" followed by "video5_12" gives "photo5_77,video5_12".
                // With no attachments, an empty string is sent.
                attachments += (attachments.length() > 0 ? "," : "") + model.getAttachment();
            }
        }
        VKParameters parameters = VKParameters.from("owner_id", ownerId,
                "message", ((EditText) findViewById(R.id.text)).getText().toString(),
                "attachments", attachments);
        String method = "wall.post";
        // Editing ignores the from_group checkbox and adds the card's post_id instead.
        if (feedCard != null) {
            method = "wall.edit";
            parameters.put("post_id", feedCard.getPostId());
        } else if (((CheckBox) findViewById(R.id.from_group)).isChecked()) {
            parameters.put("from_group", 1);
        }
        // lat and long are sent only when a location model is in the list, and place_id only
        // together with them.
        if (latitude != null) {
            parameters.put("lat", latitude);
            parameters.put("long", longitude);
            if (placeId != null) {
                parameters.put("place_id", placeId);
            }
        }
        // The progress dialog stays up until one of the callbacks below hides it.
        showProgressDialog(false);
        new VKRequest(method, parameters).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                hideProgressDialog();
                // The result is set before finish so the caller receives it.
                setResult(RESULT_NEW_POST);
                finish();
            }

            @Override
            public void onError(VKError error) {
                // On failure the activity stays open with its text and attachments intact, so the
                // user can send again.
                hideProgressDialog();
                Toast.makeText(NewPostActivity.this, "Не удалось опубликовать запись", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
