/*
 * Pages through the user's photos with photos.getAll and lets the user check several of them to
 * attach. The first page is requested from onCreate and later pages from the endless-scroll
 * listener. Each response becomes AttachmentModels that are appended to the adapter, and offset
 * records where the next request starts. Checks flow back through the adapter's listener into
 * selected, which the bottom button returns; when selected is empty, the button cancels.
 */
package com.app.vfeed.post;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.post.adapters.ImageRecyclerAdapter;
import com.app.vfeed.post.util.Load;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.app.vfeed.utils.GetDataFromVK;
import com.app.vfeed.utils.Variables;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of the user's VK photos, 20 per page. Finishes with result ATTACH_GALLERY_RESULT and the
 * checked photos under "model".
 */
public class AttachPhotoActivity extends AppCompatActivity {
    private ImageRecyclerAdapter adapter;
    private ArrayList<AttachmentModel> selected = new ArrayList<>();
    /**
     * Holds the index of the next photo to request. It stays 0 until the first response is parsed.
     */
    private int offset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attach_photo_activity);
        setTitle("Фотографии");

        RecyclerView recyclerView = findViewById(R.id.recycler);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ImageRecyclerAdapter(new ArrayList<>());
        adapter.setClickListener(models -> {
            // The adapter hands over its checked list, which replaces selected whole.
            selected = models;
            updateButton();
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The next page is requested at the offset field rather than computed from page,
                // so paging follows how many items actually came back.
                getPhotos(offset, models -> adapter.addData(models));
            }
        });
        findViewById(R.id.button_Layout).setOnClickListener(v -> {
            // With nothing checked, no result is set, so the caller sees a cancel.
            if (selected.size() > 0) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("model", selected);
                intent.putExtras(bundle);
                setResult(Variables.ATTACH_GALLERY_RESULT, intent);
            }
            finish();
        });
        updateButton();
        getPhotos(0, models -> adapter.addData(models));
    }

    private void updateButton() {
        TextView button = findViewById(R.id.button_attachment);
        if (selected.size() > 0) {
            button.setText(R.string.send);
            ((TextView) findViewById(R.id.count)).setText(String.valueOf(selected.size()));
            findViewById(R.id.count_layout).setVisibility(View.VISIBLE);
        } else {
            button.setText(R.string.cancel);
            findViewById(R.id.count_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Each photo keeps photo_604 (or photo_130) as its url and "photo<owner_id>_<id>" as its
     * attachment.
     */
    private void getPhotos(int from, Load load) {
        // count 20 sets the page size, and offset is the index where this page begins.
        String[] param = {"offset", String.valueOf(from), "count", "20", "extended", "1"};
        new GetDataFromVK().setReqParam("photos.getAll", param, new GetDataFromVK.GetResponseInterface() {
            @Override
            public void getResponseVK(VKResponse response) {
                try {
                    JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                    ArrayList<AttachmentModel> models = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        AttachmentModel model = new AttachmentModel();
                        // isNull is true both for a missing key and for a JSON null. A photo that
                        // has neither size therefore keeps a null url.
                        if (!item.isNull("photo_604")) {
                            model.setUrl(item.getString("photo_604"));
                        } else if (!item.isNull("photo_130")) {
                            model.setUrl(item.getString("photo_130"));
                        }
                        // Builds the server's attachment id; for example, owner_id 5 and id 77
                        // give "photo5_77".
                        model.setAttachment("photo" + item.getString("owner_id") + "_" + item.getString("id"));
                        models.add(model);
                    }
                    // For example, from 20 with 20 items sets offset to 40. An empty page leaves
                    // offset equal to from.
                    offset = from + items.length();
                    // The reply can arrive after the user has left, so a finishing activity drops
                    // the page.
                    if (!isFinishing()) load.onResult(models);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(String error) {

            }
        });
    }
}
