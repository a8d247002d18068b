/*
 * Hosts the video section inside the slide-menu layout and shows a VideoMainFragment in
 * frame_layout. An "ownerId" extra from the starting intent is forwarded to the fragment as its
 * "id" argument.
 */
package com.app.vfeed.section.video;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;

public class VideoActivity extends SlideMenuActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);
        setTitle("Видеозаписи");
        Fragment fragment = new VideoMainFragment();
        if(getIntent().getStringExtra("ownerId") != null) {
            Bundle bundle = new Bundle();
            bundle.putString("id", getIntent().getStringExtra("ownerId"));
            fragment.setArguments(bundle);
        }
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation to avoid stacking a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
            fTrans.replace(R.id.frame_layout, fragment);
            fTrans.commit();
        }
    }
}
