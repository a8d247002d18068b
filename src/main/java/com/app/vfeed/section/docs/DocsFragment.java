/*
 * Builds a seven-tab pager of document lists under the host activity's app bar. The app bar's
 * elevation is cleared and its state animator replaced, and the tab strip is raised to 10 instead.
 * Before the pager is created, the owner id goes into DocsData: the "ownerId" argument when
 * present, otherwise the stored "ownerId" preference, in which case attach is also set to false.
 * MyAdapter then maps positions 0 to 6 to one fragment class and one tab title each, in the same
 * order.
 */
package com.app.vfeed.section.docs;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.vfeed.R;
import com.app.vfeed.post.FragmentsDocs.DocsData;
import com.app.vfeed.post.FragmentsDocs.FragmentDocsAll;
import com.app.vfeed.post.FragmentsDocs.FragmentDocsGif;
import com.app.vfeed.post.FragmentsDocs.FragmentDocsImages;
import com.app.vfeed.post.FragmentsDocs.FragmentDocsNoType;
import com.app.vfeed.post.FragmentsDocs.FragmentDocsText;
import com.app.vfeed.post.FragmentsDocs.FragmentDocsVideo;
import com.app.vfeed.post.FragmentsDocs.FragmentDocsZip;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.SharedHelper;

public class DocsFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attach_doc_activity, container, false);

        // The app bar belongs to the activity, not to this fragment's layout, so this relies on
        // the host layout having R.id.appBar.
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBar);
        if (Build.VERSION.SDK_INT >= 21)
            appBarLayout.setElevation(0);

        // Clearing the elevation once is not enough on API 21+, because the app bar's state
        // animator can set it again; this replaces that animator.
        if (Build.VERSION.SDK_INT >= 21) {
            StateListAnimator stateListAnimator = new StateListAnimator();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "elevation", 0);
            // An empty state set matches every view state, so this one animator, which targets
            // elevation 0, is used in all states.
            stateListAnimator.addState(new int[0], objectAnimator);
            appBarLayout.setStateListAnimator(stateListAnimator);
        }

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        if (Build.VERSION.SDK_INT >= 21)
            tabLayout.setElevation(10);

        // Night mode only recolors the tab strip; in day mode the layout's own background stays.
        if (DisplayMetrics.isNightMode()) {
            tabLayout.setBackgroundColor(getResources().getColor(R.color.night_mode_toolbar_background));
        }

        getActivity().setTitle("Документы");

        // Arguments are null when the activity started without an "ownerId" extra, so ownerId
        // stays null and the else branch runs.
        Bundle intent = getArguments();
        String ownerId = null;

        if (intent != null)
            ownerId = getArguments().getString("ownerId");

        // When an owner id is passed, setAttach is not called, so DocsData keeps whatever attach
        // value it already had.
        if (ownerId != null) {
            DocsData.setOwnerId(ownerId);
        } else {
            // If the preference is missing, the owner id written here is the empty string default.
            DocsData.setOwnerId(SharedHelper.getString("ownerId", ""));
            DocsData.setAttach(false);
        }


        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        MyAdapter adapter = new MyAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // Linking tabs to the pager is posted, so it runs after onCreateView returns; the tab mode
        // set on the next line applies at once.
        tabLayout.post(() -> tabLayout.setupWithViewPager(viewPager));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // The shared attach_doc_activity layout has a button row that this screen hides.
        view.findViewById(R.id.button_Layout).setVisibility(View.GONE);

        return view;
    }

    /**
     * Each page is created lazily by the child fragment manager through getItem, and its tab label
     * comes from getPageTitle at the same position.
     */
    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * POSITION_NONE makes the ViewPager treat every page as stale on each
         * notifyDataSetChanged, so pages are removed and requested again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to 6 leaves this null; getCount keeps the ViewPager within that
            // range.
            Fragment fragment = null;
            switch (position) {
                case 0: {
                    // Pages are created with no arguments bundle, so the owner id does not reach
                    // them as an argument from here.
                    fragment = Fragment.instantiate(getActivity(), FragmentDocsAll.class.getName());
                    break;
                }
                case 1: {
                    fragment = Fragment.instantiate(getActivity(), FragmentDocsGif.class.getName());
                    break;
                }
                case 2: {
                    fragment = Fragment.instantiate(getActivity(), FragmentDocsImages.class.getName());
                    break;
                }
                case 3: {
                    fragment = Fragment.instantiate(getActivity(), FragmentDocsZip.class.getName());
                    break;
                }
                case 4: {
                    fragment = Fragment.instantiate(getActivity(), FragmentDocsText.class.getName());
                    break;
                }
                case 5: {
                    fragment = Fragment.instantiate(getActivity(), FragmentDocsVideo.class.getName());
                    break;
                }
                case 6: {
                    fragment = Fragment.instantiate(getActivity(), FragmentDocsNoType.class.getName());
                    break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the number of cases in getItem and getPageTitle, otherwise a position
            // would get a null page or a null title.
            return 7;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem: position 1 is the GIF fragment, position 3
            // the ZIP fragment, and so on.
            String title = null;
            switch (position) {
                case 0: {
                    title = "Все";
                    break;
                }
                case 1: {
                    title = "Анимации";
                    break;
                }
                case 2: {
                    title = "Изображения";
                    break;
                }
                case 3: {
                    title = "Архивы";
                    break;
                }
                case 4: {
                    title = "Текстовые";
                    break;
                }
                case 5: {
                    title = "Видео";
                    break;
                }
                case 6: {
                    title = "Прочее";
                    break;
                }
            }

            return title;
        }
    }

}
