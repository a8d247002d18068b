/*
 * show stores its tag in the static postId before the dialog exists, so the tab fragments can read
 * it. Once the dialog appears, the sheet's behavior is saved both per instance and in the static
 * field, given a callback that dismisses on STATE_HIDDEN, and expanded. onDestroyView clears the
 * static field only if it still holds this sheet's behavior. The view is a three-tab ViewPager
 * linked to a TabLayout.
 */
package com.app.vfeed.share_controller;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.vfeed.R;

/**
 * Share sheet with three tabs: send to people in a message, repost to a wall, other actions. The
 * tag passed to show is the shared object, e.g. "wall-5_12", and the tabs read it from postId.
 */
public class CustomBottomSheetDialogFragment extends BottomSheetDialogFragment {
    /**
     * Static, so it outlives the sheet. The next show overwrites it, and nothing here clears it.
     */
    public static String postId;
    /**
     * Set when the sheet is shown. The tabs hide the sheet through it, which dismisses it.
     */
    public static BottomSheetBehavior bottomSheetBehavior;
    /**
     * Lets onDestroyView tell whether the static field still belongs to this sheet.
     */
    private BottomSheetBehavior ownBehavior;

    /**
     * Any path to STATE_HIDDEN, by a drag or by a tab's setState, ends here and dismisses the
     * dialog, so it does not stay open with its sheet hidden.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void show(FragmentManager manager, String tag) {
        // Set before super.show, because the tab fragments created afterwards read it.
        postId = tag;
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The sheet view and its behavior are looked up only in the show listener, once the dialog
        // is showing.
        dialog.setOnShowListener(dialogInterface -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(android.support.design.R.id.design_bottom_sheet);
            ownBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior = ownBehavior;
            bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
            // Expanded at once, so the sheet does not open at its peek height.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // If a newer sheet has already replaced the static field, it is left as it is.
        if (ownBehavior != null && bottomSheetBehavior == ownBehavior) {
            bottomSheetBehavior = null;
        }
        ownBehavior = null;
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_controller_sheet, container, false);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        // FragmentPagerAdapter calls getItem only when the child fragment manager has no fragment
        // for that position yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new FragmentUsers();
                    case 1:
                        return new FragmentGroups();
                    // Every position other than 0 and 1, which in practice is 2, gives the third
                    // tab.
                    default:
                        return new FragmentOther();
                }
            }

            @Override
            public int getCount() {
                // Must match the cases handled in getItem and getPageTitle.
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return "Друзьям";
                    case 1:
                        return "На стену";
                    default:
                        return "Другое";
                }
            }
        });
        ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        return view;
    }
}
