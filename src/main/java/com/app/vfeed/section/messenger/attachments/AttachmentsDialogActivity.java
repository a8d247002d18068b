/*
 * Shows a conversation's shared attachments as four swipeable tabs under the action bar. On
 * creation it works out the peer id from the intent extras and stores it in the pager adapter's
 * static chat id. It then attaches the adapter to the ViewPager and links the TabLayout to it.
 * Each tab fragment reads that static id when it loads its own attachment type.
 */
package com.app.vfeed.section.messenger.attachments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.utils.DisplayMetrics;

public class AttachmentsDialogActivity extends SlideMenuActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.attachments_dialog_activity);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Elevation setters exist only from Lollipop (API 21), so the call is guarded by the SDK
        // check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0.0f);
        }

        init();
    }

    private void init() {
        int id;
        // A chatId extra takes precedence over userId. For chatId "5" the peer id is 2000000005.
        // The sum is int arithmetic, so chat ids above 147483647 would wrap to a negative value.
        if (getIntent().getStringExtra("chatId") != null) {
            // Group chats are addressed by peer id = 2000000000 + chat id
            id = Integer.valueOf(2000000000 + Integer.valueOf(getIntent().getStringExtra("chatId")));
        } else {
            // Without chatId, the userId extra is required: Integer.valueOf throws
            // NumberFormatException on null or non-numeric text.
            id = Integer.valueOf(getIntent().getStringExtra("userId"));
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Scrollable mode lets the four tabs keep their natural width and scroll sideways instead
        // of being squeezed to fit.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setElevation(10);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        final AttachmentsDialogViewPagerAdapter adapter = new AttachmentsDialogViewPagerAdapter(getSupportFragmentManager());

        // setChatId is static, so this writes the value that every attachment fragment later reads
        // through getChatId.
        adapter.setChatId(id);
        viewPager.setAdapter(adapter);

        tabLayout.post(() -> tabLayout.setupWithViewPager(viewPager));

        if (DisplayMetrics.isNightMode()) {
            tabLayout.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_toolbar_background));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home icon behaves like the back key. The event still falls through to the
            // superclass afterwards.
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
