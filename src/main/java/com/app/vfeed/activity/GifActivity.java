/*
 * Shows one GIF that an Intent describes through extras. Each onResume reads the extras again:
 * with a "gifUrl" it streams the clip in a SimpleVideoView over a Picasso-loaded preview, both
 * sized to the GIF's aspect ratio; without one it shows only the preview. The plus button and the
 * "save" menu item add the document via docs.add, and the repost button opens a share sheet.
 * onPause releases the player, and the next resume starts it again from the URL.
 */
package com.app.vfeed.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.share_controller.CustomBottomSheetDialogFragment;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.GetDataFromVK;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.klinker.android.simple_videoview.SimpleVideoView;
import com.squareup.picasso.Picasso;
import com.vk.sdk.api.VKResponse;

public class GifActivity extends BaseActivity {

    /**
     * Null until initUI finds it on the "gifUrl" path; onPause checks for that.
     */
    private SimpleVideoView draweeViewGif;
    private String ownerId, gifId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gif);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("");
    }

    @Override
    protected void onPause() {
        if (draweeViewGif != null) {
            draweeViewGif.release();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initUI();
    }

    /**
     * Runs on every resume, so playback restarts and the click listeners are set again each time.
     */
    private void initUI() {
        String gifImage = getIntent().getStringExtra("gifImage");
        ownerId = getIntent().getStringExtra("ownerId");
        gifId = getIntent().getStringExtra("gifId");

        if (getIntent().getStringExtra("gifUrl") != null) {
            String gifUrl = getIntent().getStringExtra("gifUrl");

            draweeViewGif = findViewById(R.id.my_image_view);
            ImageView gifPlaceholder = findViewById(R.id.gif_placeholder);

            ControllerListener listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                }
            };

            // scale views to the gif's aspect ratio when its size is known
            if (getIntent().getIntExtra("gif_width", 0) + getIntent().getIntExtra("gif_height", 0) > 0) {
                // Reached when at least one of the size extras is positive.
                int oldWidth = getIntent().getIntExtra("gif_width", 0);
                int oldHeight = getIntent().getIntExtra("gif_height", 0);

                // Portrait: fit the screen height and scale the width. The long cast keeps
                // h*1000*oldWidth from overflowing int; the result equals h*oldWidth/oldHeight
                // rounded down. For example, 300x600 on a 1920 px height gives 960.
                if (oldWidth < oldHeight) { // vertikal video
                    int h = DisplayMetrics.getHeight();
                    int newWidth = (int) ((long) h * 1000 * oldWidth / oldHeight / 1000);
                    draweeViewGif.getLayoutParams().width = newWidth;
                    draweeViewGif.getLayoutParams().height = h;

                    gifPlaceholder.getLayoutParams().width = newWidth;
                    gifPlaceholder.getLayoutParams().height = h;

                } else {
                    // Landscape or square: fit the screen width and scale the height. For example,
                    // 640x360 on a 1080 px width gives 1080*360/640 = 607.
                    int w = DisplayMetrics.getWidth();
                    int newHeight = (int) ((long) w * 1000 * oldHeight / oldWidth / 1000);
                    draweeViewGif.getLayoutParams().width = w;
                    draweeViewGif.getLayoutParams().height = newHeight;

                    gifPlaceholder.getLayoutParams().width = w;
                    gifPlaceholder.getLayoutParams().height = newHeight;
                }
            }

            Picasso.with(this).load(gifImage).into(gifPlaceholder);

            // No spinner is shown because the preview image sits under the video while it loads.
            draweeViewGif.setShowSpinner(false);
            draweeViewGif.start(gifUrl);

        } else {
            // With no "gifUrl", the video, progress bar and round overlay are hidden, leaving the
            // static preview.
            findViewById(R.id.my_image_view).setVisibility(View.GONE);
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            findViewById(R.id.round).setVisibility(View.GONE);
            Picasso.with(this).load(gifImage).into((ImageView) findViewById(R.id.gif_placeholder));
        }

        findViewById(R.id.image_plus).setOnClickListener(v -> {
            save();
        });

        findViewById(R.id.repost_layout).setOnClickListener(v -> {
            share();
        });
    }

    /**
     * The share target goes into the fragment tag as "doc" + ownerId + "_" + gifId; for example,
     * owner 12 and doc 34 give "doc12_34".
     */
    private void share() {
        String attachments = "doc";
        BottomSheetDialogFragment bottomSheetDialogFragment = new CustomBottomSheetDialogFragment();
        bottomSheetDialogFragment.show(getSupportFragmentManager(), attachments + ownerId + "_" + gifId);
    }

    /**
     * docs.add copies the document. On success, or on an error that contains "document already
     * added", the plus icon becomes a check icon, so a repeated save still shows as saved. Other
     * errors are only printed.
     */
    private void save() {
        String[] param = new String[]{"owner_id", ownerId, "doc_id", gifId};

        GetDataFromVK getData = new GetDataFromVK();
        getData.setReqParam("docs.add", param, new GetDataFromVK.GetResponseInterface() {
            @Override
            public void getResponseVK(VKResponse response) {
                Picasso.with(GifActivity.this).load(R.drawable.ic_gif_check).into((ImageView) findViewById(R.id.image_plus));
            }

            @Override
            public void onErrorResponse(String error) {

                if (error.contains("document already added")) {
                    Picasso.with(GifActivity.this).load(R.drawable.ic_gif_check).into((ImageView) findViewById(R.id.image_plus));
                }
                System.out.println(error);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Ids 0 and 1 come from onCreateOptionsMenu. After the switch these items still reach
            // the home check and the super call.
            case 0: // copy link
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies a VK document link built from ownerId and gifId.
                ClipData clip = ClipData.newPlainText("", "https://vk.com/doc" + ownerId + "_" + gifId);

                clipboard.setPrimaryClip(clip);

                Toast.makeText(this, "Скопировано", Toast.LENGTH_SHORT).show();
                break;
            case 1: // save document
                save();
                break;
        }

        // The action bar Up button closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 0, 0, "Скопировать ссылку");
        menu.add(Menu.NONE, 1, 0, "Сохранить");
        return true;
    }
}
