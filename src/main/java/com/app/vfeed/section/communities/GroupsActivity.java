/*
 * Chooses the content fragment for this screen and attaches it. By default it uses a
 * GroupsPagerFragment; when the "subscriptions" intent extra is true it uses a
 * SubscriptionsFragment instead. In either case a non-null "ownerId" extra is passed on as the
 * fragment's "id" argument.
 */
package com.app.vfeed.section.communities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;

public class GroupsActivity extends SlideMenuActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        initSlideMenu(R.color.transparent, R.color.transparent);
        Fragment fragment = new GroupsPagerFragment();

        if (!getIntent().getBooleanExtra("subscriptions", false)) {
            if (getIntent().getStringExtra("ownerId") != null) {
                Bundle bundle = new Bundle();
                bundle.putString("id", getIntent().getStringExtra("ownerId"));
                fragment.setArguments(bundle);
            }
        } else {
            fragment = new SubscriptionsFragment();
            if (getIntent().getStringExtra("ownerId") != null) {
                Bundle bundle = new Bundle();
                bundle.putString("id", getIntent().getStringExtra("ownerId"));
                fragment.setArguments(bundle);
            }
        }
        // A new fragment is attached only on first creation. On recreation the fragment manager
        // restores the one already in the frame, and replacing it here would discard that
        // fragment's state.
        if (savedInstanceState == null) {
            FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
            fTrans.replace(R.id.frame_layout, fragment);
            fTrans.commit();
        }
    }
}
