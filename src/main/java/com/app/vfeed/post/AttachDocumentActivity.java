package com.app.vfeed.post;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.app.vfeed.R;
import com.app.vfeed.post.FragmentsDocs.DocsData;
import com.app.vfeed.post.FragmentsDocs.FragmentDocsAll;
import com.app.vfeed.post.FragmentsDocs.FragmentDocsGif;
import com.app.vfeed.post.FragmentsDocs.FragmentDocsImages;
import com.app.vfeed.post.FragmentsDocs.FragmentDocsNoType;
import com.app.vfeed.post.FragmentsDocs.FragmentDocsText;
import com.app.vfeed.post.FragmentsDocs.FragmentDocsVideo;
import com.app.vfeed.post.FragmentsDocs.FragmentDocsZip;
import com.app.vfeed.utils.SharedHelper;

/**
 * The user's documents in seven tabs, in attach mode: tapping a document finishes with result
 * ATTACH_GALLERY_RESULT and that document under "model" (GetData). The button row cancels.
 */
public class AttachDocumentActivity extends AppCompatActivity {
    private final Class[] pages = {FragmentDocsAll.class, FragmentDocsGif.class, FragmentDocsImages.class,
            FragmentDocsZip.class, FragmentDocsText.class, FragmentDocsVideo.class, FragmentDocsNoType.class};
    private final String[] titles = {"Все", "Анимации", "Изображения", "Архивы", "Текстовые", "Видео", "Прочее"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attach_doc_activity);
        setTitle("Документы");
        // GetData reads both when each page is created.
        DocsData.setAttach(true);
        DocsData.setOwnerId(SharedHelper.getString("ownerId", ""));

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return Fragment.instantiate(AttachDocumentActivity.this, pages[position].getName());
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        findViewById(R.id.button_Layout).setOnClickListener(v -> finish());
    }

    /**
     * DocsFragment keeps the attach flag when it is given an owner, so it is cleared on leaving.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DocsData.setAttach(false);
    }
}
