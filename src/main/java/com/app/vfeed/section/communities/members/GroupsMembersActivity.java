/*
 * Hosts the group members screen inside the slide menu layout. The "groupId" intent extra goes
 * into the static GroupsMembersData before the pager is added, so the member tabs can read it. The
 * pager is added only on first creation, since after recreation the fragment manager restores it.
 */
package com.app.vfeed.section.communities.members;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;

public class GroupsMembersActivity extends SlideMenuActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        initSlideMenu(R.color.transparent, R.color.transparent);

        GroupsMembersData.setId(getIntent().getStringExtra("groupId"));

        if (savedInstanceState == null) {
            FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
            fTrans.replace(R.id.frame_layout, new GroupsMembersPager());
            fTrans.commit();
        }
    }

}
