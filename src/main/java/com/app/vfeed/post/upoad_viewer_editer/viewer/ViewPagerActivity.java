/*
 * Hosts a full-screen photo pager over the attachments passed in the "upload_viewer_images" extra
 * and opens on the page given by the "id" extra. Page changes update the "n из total" title and
 * the check mark. Checked-set changes update the counter, the Done icon and the Done action. Done
 * returns only the checked attachments, or the current one when none is checked, with "upload" set
 * to true. Back, Cancel and swipe return the whole list with its checked flags, and a missing or
 * empty list closes the screen at once.
 */
package com.app.vfeed.post.upoad_viewer_editer.viewer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.post.upoad_viewer_editer.editer.EditPhotoActivity;
import com.app.vfeed.utils.Variables;

import java.util.ArrayList;

import ua.zabelnikov.swipelayout.layout.listener.OnLayoutSwipedListener;

/**
 * Returns result UPLOAD_VIEWER_RESULT with the attachment list when it closes by Back, Cancel, swipe
 * or Done.
 */
public class ViewPagerActivity extends AppCompatActivity implements OnLayoutSwipedListener {
    private PhotoViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ArrayList<AttachmentModel> savedModels;
    private AppCompatActivity appCompatActivity;
    /**
     * -1 means no page has been reported yet, so the first position callback always updates the
     * title and check mark.
     */
    private int actualPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_viewer);
        viewPager = findViewById(R.id.viewPager);
        IntentAttachmentsModel attachmentModels = (IntentAttachmentsModel) getIntent().getSerializableExtra("upload_viewer_images");
        // Without the extra there is nothing to show, so the screen closes before any adapter
        // exists.
        if (attachmentModels == null) {
            finish();
        } else {
            initPagerAdapter(attachmentModels.getAttachmentModels());
            appCompatActivity = this;
            viewPager.setAdapter(pagerAdapter);
            // Defaults to the first page when no "id" extra is given.
            viewPager.setCurrentItem(getIntent().getIntExtra("id", 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate sets pagerAdapter, so this also runs on the first resume. Every resume, for
        // example coming back from EditPhotoActivity, rebuilds the adapter from the launch intent
        // and returns to the "id" page.
        if(pagerAdapter!=null){
            IntentAttachmentsModel attachmentModels = (IntentAttachmentsModel) getIntent().getSerializableExtra("upload_viewer_images");
            initPagerAdapter(attachmentModels.getAttachmentModels());
            appCompatActivity = this;
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(getIntent().getIntExtra("id", 0));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the screen closed early on a missing or empty list.
        if (pagerAdapter != null) {
            pagerAdapter.destroy();
        }
    }

    public void initPagerAdapter(ArrayList<AttachmentModel> attachmentModels) {
        // Closing on an empty list leaves pagerAdapter null, and onResume, onDestroy, swipe and
        // Back all check for that.
        if (attachmentModels.size() == 0) {
            finish();
        } else {
            pagerAdapter = new PhotoViewPagerAdapter(this, attachmentModels);
            pagerAdapter.setOnLayoutSwipedListener(this);
            pagerAdapter.setOnPositionChangeListener(position -> {
                if (actualPosition != position) {
                    ((TextView) findViewById(R.id.title_text)).setText((position + 1) + " из " + attachmentModels.size());
                    actualPosition = position;
                    if (pagerAdapter.getItems().get(position).isChecked()) {
                        findViewById(R.id.check_layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.check_layout).setVisibility(View.GONE);
                    }
                }
            });
            TextView countTextView = findViewById(R.id.count_grid);
            RelativeLayout countLayout = findViewById(R.id.count_layout_grid);
            // Runs once right away from setClickListener, then again after every toggle.
            pagerAdapter.setClickListener(resultAttachmentModels -> {
                // The current index is checked against the item count before its checked flag is
                // read.
                if (viewPager.getCurrentItem() < pagerAdapter.getItems().size() && pagerAdapter.getItems().get(viewPager.getCurrentItem()).isChecked()) {
                    findViewById(R.id.check_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.check_layout).setVisibility(View.GONE);
                }
                if (resultAttachmentModels.size() > 0) {
                    // Only counts from 1 to 8 switch to 12sp. Larger counts keep the size already
                    // set.
                    if (resultAttachmentModels.size() < 9) {
                        countTextView.setTextSize(12);
                    }
                    countTextView.setText(String.valueOf(resultAttachmentModels.size()));
                    countLayout.setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.photo_viewer_done)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.photo_viewer_done));
                } else {
                    countLayout.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.photo_viewer_done)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.photo_viewer_done_transparent));

                }
                // Reinstalled on each callback, so Done always sends the latest checked list.
                findViewById(R.id.photo_viewer_done).setOnClickListener(v -> {
                    // With nothing checked, Done sends only the page last reported as primary.
                    if (resultAttachmentModels.size() == 0) {
                        resultAttachmentModels.add(pagerAdapter.getItems().get(actualPosition));
                    }
                    IntentAttachmentsModel intentAttachmentsModel = new IntentAttachmentsModel();
                    intentAttachmentsModel.setAttachmentModels(resultAttachmentModels);
                    Intent intent = new Intent();
                    intent.putExtra("upload_viewer_images", intentAttachmentsModel);
                    // Marks this exit as Done. Swipe and Back results carry no such flag.
                    intent.putExtra("upload", true);
                    this.setResult(Variables.UPLOAD_VIEWER_RESULT, intent);
                    this.finish();
                    overridePendingTransition(R.anim.nothing, R.anim.nothing);
                });
            });
            findViewById(R.id.check_click).setOnClickListener(v -> {
                // Toggles the visible page through the adapter, so the click listener refreshes
                // the check mark, counter and Done state.
                pagerAdapter.checkClick(viewPager.getCurrentItem());
            });
            findViewById(R.id.photo_viewer_settings).setOnClickListener(v -> {
                if (pagerAdapter != null) {
                    // Opens the editor on the current page's attachment URL.
                    EditPhotoActivity.start(this, attachmentModels.get(viewPager.getCurrentItem()).getUrl(), 0);
                }
            });
            findViewById(R.id.photo_viewer_cancel).setOnClickListener((View view) -> {
                // Cancel goes through the Back path, so it also returns the full list.
                onBackPressed();
            });
        }
    }

    @Override
    public void onLayoutSwiped() {
        // Returns every attachment, checked or not, without the "upload" flag. With no adapter,
        // the screen finishes with no result set.
        if (pagerAdapter != null && pagerAdapter.getItems() != null) {
            IntentAttachmentsModel intentAttachmentsModel = new IntentAttachmentsModel();
            intentAttachmentsModel.setAttachmentModels(pagerAdapter.getItems());
            Intent intent = new Intent();
            intent.putExtra("upload_viewer_images", intentAttachmentsModel);
            this.setResult(Variables.UPLOAD_VIEWER_RESULT, intent);
        }
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
    }

    @Override
    public void onBackPressed() {
        // Same result as a swipe, so Back and Cancel pass the checked flags back as they were
        // edited.
        if (pagerAdapter != null && pagerAdapter.getItems() != null) {
            IntentAttachmentsModel intentAttachmentsModel = new IntentAttachmentsModel();
            intentAttachmentsModel.setAttachmentModels(pagerAdapter.getItems());
            Intent intent = new Intent();
            intent.putExtra("upload_viewer_images", intentAttachmentsModel);
            this.setResult(Variables.UPLOAD_VIEWER_RESULT, intent);
        }
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
    }
}
