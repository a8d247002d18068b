/*
 * Hosts a pager of three tabs for all groups, events and invites, and drops the invites tab when
 * opened with an owner id in its arguments. It flattens the app bar and stores that owner id in a
 * static field that the events page reads. It also registers the count listener that rewrites each
 * tab's title from the GroupsPagerData totals. On resume it installs a custom action bar whose
 * popup menu pushes type 0 or 1 to both list pages through GroupsData.
 */
package com.app.vfeed.section.communities;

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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndOfWords;
import com.app.vfeed.utils.SetArrow;

import java.util.ArrayList;

public class GroupsPagerFragment extends Fragment {

    private ArrayList<String[]> titleTab;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    private ViewGroup container;
    private View customActionBarview;
    /**
     * Static, so child pages can read it and every instance shares one value. It is empty when the
     * fragment had no arguments.
     */
    public static String ownerId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        Bundle bundle = getArguments();
        if (bundle != null) {
            ownerId = bundle.getString("id");
        } else {
            ownerId = "";
        }
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.appBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setElevation(0);
        }
        // The empty state set matches every state, so this animator pins the app bar's elevation
        // at 0 and keeps it from regaining a shadow over the tabs.
        if (Build.VERSION.SDK_INT >= 21) {
            StateListAnimator stateListAnimator = new StateListAnimator();
            stateListAnimator.addState(new int[]{},
                    ObjectAnimator.ofFloat(appBarLayout, "elevation", 0));
            appBarLayout.setStateListAnimator(stateListAnimator);
        }
        View x = inflater.inflate(R.layout.fragment_photo_main, null);
        tabLayout = x.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setElevation(10);
        }
        viewPager = x.findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        // Deferred through the view's message queue rather than linking the tabs immediately.
        tabLayout.post(() -> tabLayout.setupWithViewPager(viewPager));

        if (DisplayMetrics.isNightMode()) {
            tabLayout.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_toolbar_background));
        }

        // Runs after the adapter is set because it registers the listener that renames tabs. A
        // count that arrives while a tab does not exist yet is skipped for that tab.
        setTitleTab();

        return x;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is cleared because the custom action bar view supplies the label.
        getActivity().setTitle("");
        setCustomActionBar();
    }

    @Override
    public void onDestroyView() {
        // onCreateView registers the count listener again, so it is replaced with an empty one here.
        GroupsPagerData.setCountChangeListener((countAll, countEvents, countInvites) -> {
        });
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
    }

    private void setTitleTab() {
        titleTab = new ArrayList<>();
        // Each row holds four word forms for one tab, in the order the EndOfWords constructor
        // takes them. The fourth form is also used on its own for a zero count.
        titleTab.add(new String[]{"сообщество", "сообщества", "сообществ", "сообществ"});
        titleTab.add(new String[]{"встреча", "встречи", "встреч", "встреч"});
        titleTab.add(new String[]{"приглашение", "приглашения", "приглашений", "приглашений"});
        getOrdersCounts();
    }

    private void getOrdersCounts() {

        GroupsPagerData.setCountChangeListener((countAll, countEvents, countInvites) -> {
            // The listener is static and can fire after the fragment is detached, so updates are
            // applied only while it is added.
            if (isAdded()) {
                refreshTitleTab(0, countAll);
                refreshTitleTab(1, countEvents);
                refreshTitleTab(2, countInvites);
            }
        });
    }

    private void refreshTitleTab(int position, int count) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            EndOfWords endOfWords = new EndOfWords(titleTab.get(position)[0], titleTab.get(position)[1], titleTab.get(position)[2], titleTab.get(position)[3]);
            String result;
            // Counts of zero or below skip EndOfWords. For example, a count of 0 gives "0 "
            // followed by the fourth form of that tab's row.
            if (count > 0) {
                result = endOfWords.setEndOfWords(String.valueOf(count));
            } else {
                result = "0 " + titleTab.get(position)[3];
            }
            tab.setText(result);
        }
    }

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged call recreate the pages rather than
            // keep the existing ones.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Positions outside 0 to 2 return null.
            switch (position) {
                case 0: {
                    fragment = Fragment.instantiate(getActivity(), GroupsAllFragment.class.getName());
                    break;
                }
                case 1: {
                    fragment = Fragment.instantiate(getActivity(), GroupsEventsFragment.class.getName());
                    break;
                }
                case 2: {
                    fragment = Fragment.instantiate(getActivity(), GroupsInvitesFragment.class.getName());
                    break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            int count = 3;
            // With an owner id set, only the first two pages exist, so the invites page is never
            // created.
            if (!ownerId.equals("")) {
                count = 2;
            }
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String s = null;
            switch (position) {
                case 0:
                    s = "Сообщества";
                    break;
                case 1:
                    s = "Встречи";
                    break;
                case 2:
                    s = "Приглашения";
                    break;
            }
            return s;
        }
    }

    private void setCustomActionBar() {
        // Nothing is installed while GroupsData reports search mode.
        if (!GroupsData.isSearch()) {
            customActionBarview = getActivity().getLayoutInflater().inflate(R.layout.attach_video_action_bar, container, false);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setCustomView(customActionBarview);
            actionBar.setDisplayShowCustomEnabled(true);

            // data holds the menu entries and text holds the initial label. Menu item ids are
            // indexes into data.
            ArrayList<String> data = new ArrayList<>(2);
            data.add("Сообщества");
            data.add("Управление");
            ArrayList<String> text = new ArrayList<>(2);
            text.add("Сообщества");
            text.add("Управление");

            new SetArrow(customActionBarview.findViewById(R.id.all_photo_button));
            ((TextView) customActionBarview.findViewById(R.id.all_photo_button)).setText(text.get(0) + " ");
            createPopupMenu(customActionBarview, data);
        }
    }

    private void createPopupMenu(View button, final ArrayList<String> data) {
        button.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(button.getContext(), button);
            for (int i = 0; i < data.size(); i++) {
                // The item id is the list index, which the click handler uses both as the type and
                // to look up the new label.
                popup.getMenu().add(Menu.NONE, i, Menu.NONE, data.get(i));
            }
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    // Both list pages get the same type, and the events page turns type 1 into
                    // filter_admin=admin and reloads from offset 0. Any other id sends nothing but
                    // still relabels the button.
                    case 0:
                        GroupsData.setCommunitiesTypeChange(0);
                        GroupsData.setEventsTypeChange(0);
                        break;
                    case 1:
                        GroupsData.setCommunitiesTypeChange(1);
                        GroupsData.setEventsTypeChange(1);
                        break;
                }
                TextView textView = button.findViewById(R.id.all_photo_button);
                textView.setText(data.get(item.getItemId()) + " ");
                // SetArrow is applied again after the text changes, as it was when the view was
                // created.
                new SetArrow(textView);
                return true;
            });
            popup.show();
        });
    }
}
