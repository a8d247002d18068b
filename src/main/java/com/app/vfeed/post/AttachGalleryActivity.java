/*
 * Lets the user pick images stored on the device. onCreate queries MediaStore into a three-column
 * grid. The adapter's click listener reports the checked list into selected, and either the bottom
 * button or, in singlePhoto mode, the first check hands that list to finishWith. Tapping an image
 * instead opens ViewPagerActivity, whose result either returns the viewer's list at once or
 * refreshes the grid's checks. The button label and counter follow selected through updateButton.
 */
package com.app.vfeed.post;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.post.adapters.ImageRecyclerAdapter;
import com.app.vfeed.post.upoad_viewer_editer.viewer.IntentAttachmentsModel;
import com.app.vfeed.post.upoad_viewer_editer.viewer.ViewPagerActivity;
import com.app.vfeed.utils.Variables;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Grid of the device's images. Finishes with result ATTACH_GALLERY_RESULT and the checked images
 * under "model"; with the "singlePhoto" extra the first checked image is returned at once.
 */
public class AttachGalleryActivity extends AppCompatActivity {
    private ImageRecyclerAdapter adapter;
    /**
     * It starts empty so that updateButton and finishWith work before the first click. Each click
     * replaces the whole list with the adapter's list rather than editing it.
     */
    private ArrayList<AttachmentModel> selected = new ArrayList<>();
    private boolean singlePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attach_photo_activity);
        setTitle("Галерея");
        // The flag is read once here. finishWith reads it again to cut the result down to one
        // item.
        singlePhoto = getIntent().getBooleanExtra("singlePhoto", false);

        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ImageRecyclerAdapter(getFromGallery());
        adapter.setClickListener(models -> {
            selected = models;
            // In singlePhoto mode the first check ends the activity. A click that leaves nothing
            // checked only refreshes the button.
            if (singlePhoto && selected.size() > 0) {
                finishWith(selected);
            } else {
                updateButton();
            }
        });
        adapter.setImageClickListener((models, position) -> {
            Intent intent = new Intent(this, ViewPagerActivity.class);
            IntentAttachmentsModel intentAttachmentsModel = new IntentAttachmentsModel();
            intentAttachmentsModel.setAttachmentModels(models);
            intent.putExtra("upload_viewer_images", intentAttachmentsModel);
            intent.putExtra("id", position);
            startActivityForResult(intent, Variables.UPLOAD_VIEWER_RESULT);
        });
        recyclerView.setAdapter(adapter);
        findViewById(R.id.button_Layout).setOnClickListener(v -> finishWith(selected));
        updateButton();
    }

    /**
     * Local images as file paths, newest last in the cursor, so the list is reversed.
     */
    private ArrayList<AttachmentModel> getFromGallery() {
        ArrayList<AttachmentModel> models = new ArrayList<>();
        Cursor cursor = null;
        // Without the storage permission the query throws SecurityException. The exception is
        // logged and the cursor stays null, so the grid opens empty.
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AttachmentModel model = new AttachmentModel();
                // DATA gives the file's path on disk. The type "gallery" marks the model as a
                // local file rather than an item already on the server.
                model.setUrl(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                model.setType("gallery");
                models.add(model);
            }
            cursor.close();
            // The list is reversed after the whole cursor is read. For example, rows A, B, C are
            // shown as C, B, A.
            Collections.reverse(models);
        }
        return models;
    }

    private void updateButton() {
        TextView button = findViewById(R.id.button_attachment);
        // With items checked, the button shows send and a count badge; for example, 3 checked
        // shows send and "3". With nothing checked, it shows cancel and hides the badge.
        if (selected.size() > 0) {
            button.setText(R.string.send);
            ((TextView) findViewById(R.id.count)).setText(String.valueOf(selected.size()));
            findViewById(R.id.count_layout).setVisibility(View.VISIBLE);
        } else {
            button.setText(R.string.cancel);
            findViewById(R.id.count_layout).setVisibility(View.GONE);
        }
    }

    private void finishWith(ArrayList<AttachmentModel> models) {
        // An empty list sets no result. The caller then gets the default result code and no
        // "model" extra, just as after a cancel.
        if (models.size() > 0) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The subList is copied into a new ArrayList because the view that subList returns is
            // not Serializable. For example, [a, b] becomes [a] in singlePhoto mode.
            bundle.putSerializable("model", singlePhoto ? new ArrayList<>(models.subList(0, 1)) : models);
            intent.putExtras(bundle);
            setResult(Variables.ATTACH_GALLERY_RESULT, intent);
        }
        finish();
    }

    /**
     * The upload viewer returns UPLOAD_VIEWER_RESULT with the list it was given: "upload" means Done
     * was pressed, so its images are returned; otherwise only the checks it changed are shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the viewer's result code is acted on here, and the request code is not checked.
        if (resultCode == Variables.UPLOAD_VIEWER_RESULT && data != null) {
            IntentAttachmentsModel intentAttachmentsModel = (IntentAttachmentsModel) data.getSerializableExtra("upload_viewer_images");
            if (intentAttachmentsModel != null) {
                if (data.getBooleanExtra("upload", false)) {
                    finishWith(intentAttachmentsModel.getAttachmentModels());
                } else {
                    // setData swaps the grid's list. selected is not assigned here.
                    adapter.setData(intentAttachmentsModel.getAttachmentModels());
                }
            }
        }
    }
}
