/*
 * Puts one documents fragment into the slide-menu layout and passes any "ownerId" intent extra to
 * it as an argument. The fragment is built on every onCreate, but it is committed into
 * frame_layout only when there is no saved state.
 */
package com.app.vfeed.section.docs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;

public class DocsActivity extends SlideMenuActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        initSlideMenu(R.color.transparent, R.color.transparent);


        Fragment fragment;

        if (getIntent().getStringExtra("ownerId") != null) {
            Bundle bundle = new Bundle();
            bundle.putString("ownerId", getIntent().getStringExtra("ownerId"));
            fragment = new DocsFragment();
            fragment.setArguments(bundle);
        } else
            fragment = new DocsFragment();

        // After recreation the fragment manager restores its own instance, so the fragment built
        // above is dropped rather than added a second time.
        if (savedInstanceState == null) {
            FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();

            fTrans.replace(R.id.frame_layout, fragment);

            fTrans.commit();
        }
    }
}
