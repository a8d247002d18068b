/*
 * Loads the user's videos with a single video.get request and shows them in a vertical list for
 * multiple selection. Each item becomes an AttachmentModel with a thumbnail, attachment id, title,
 * formatted duration and view count. The AttachVideoAdapter is built and set only once the reply
 * has been parsed, so the list stays empty until then. The adapter's click listener feeds
 * selected, and the bottom button returns that list; when selected is empty, the button cancels.
 */
package com.app.vfeed.post;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.post.util.DurationChange;
import com.app.vfeed.utils.GetDataFromVK;
import com.app.vfeed.utils.Variables;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of the user's VK videos (up to 200, one request: AttachVideoAdapter keeps one check flag per
 * item it was built with). Finishes with result ATTACH_GALLERY_RESULT and the checked videos under
 * "model".
 */
public class AttachVideoActivity extends AppCompatActivity {
    /**
     * selected is replaced, not edited, on each check change. It starts empty, so the first
     * updateButton call shows cancel.
     */
    private ArrayList<AttachmentModel> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attach_photo_activity);
        setTitle("Видеозаписи");
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.button_Layout).setOnClickListener(v -> {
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
        // The RecyclerView is passed in because its adapter can only be built after the items
        // arrive.
        getVideos(recyclerView);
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
     * Each video keeps photo_320 (or photo_130) as its url and "video<owner_id>_<id>" as its
     * attachment.
     */
    private void getVideos(RecyclerView recyclerView) {
        // count 200 caps the list. No offset is sent and no further page is requested, so only
        // this batch is shown.
        String[] param = {"count", "200"};
        new GetDataFromVK().setReqParam("video.get", param, new GetDataFromVK.GetResponseInterface() {
            @Override
            public void getResponseVK(VKResponse response) {
                try {
                    JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                    ArrayList<AttachmentModel> models = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        AttachmentModel model = new AttachmentModel();
                        // isNull covers both a missing key and a JSON null. A video that has
                        // neither thumbnail keeps a null url.
                        if (!item.isNull("photo_320")) {
                            model.setUrl(item.getString("photo_320"));
                        } else if (!item.isNull("photo_130")) {
                            model.setUrl(item.getString("photo_130"));
                        }
                        // Builds the attachment id; for example, owner_id 5 and id 12 give
                        // "video5_12".
                        model.setAttachment("video" + item.getString("owner_id") + "_" + item.getString("id"));
                        // getString and getInt throw JSONException when title or duration is
                        // absent, and the whole list is then dropped. views uses optInt, which
                        // falls back to 0.
                        model.setNameText(item.getString("title"));
                        model.setDuration(new DurationChange().get(item.getInt("duration")));
                        model.setViews(item.optInt("views"));
                        models.add(model);
                    }
                    // No adapter is built when the reply arrives after the user has left.
                    if (!isFinishing()) {
                        AttachVideoAdapter adapter = new AttachVideoAdapter(models);
                        adapter.setClickListener(checked -> {
                            selected = checked;
                            updateButton();
                        });
                        recyclerView.setAdapter(adapter);
                    }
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
