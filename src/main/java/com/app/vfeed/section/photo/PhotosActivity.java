/*
 * Hosts the photo section inside the slide-menu layout and passes the intent's owner id and
 * group-admin flag to a PhotoPagerFragment. Arguments are attached only when an owner id is
 * present. Without one, the pager shows its third tab and the admin flag becomes 0.
 */
package com.app.vfeed.section.photo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;

public class PhotosActivity extends SlideMenuActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        initSlideMenu(R.color.transparent, R.color.transparent);
        Fragment fragment = new PhotoPagerFragment();
        if (getIntent().getStringExtra("ownerId") != null) {
            Bundle bundle = new Bundle();
            // Defaults to 0 when the intent has no groupAdmin extra.
            bundle.putInt("groupAdmin", getIntent().getIntExtra("groupAdmin", 0));
            bundle.putString("id", getIntent().getStringExtra("ownerId"));
            fragment.setArguments(bundle);
        }
        if (savedInstanceState == null) {
            FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
            // replace runs only on first creation, so after recreation the restored fragment is
            // kept.
            fTrans.replace(R.id.frame_layout, fragment);
            fTrans.commit();
        }
    }
}
