/*
 * Offers the two share actions that do not involve communities: copy the post's link, or hand it
 * to the system share chooser. onCreateView reuses the groups layout, hides its search and message
 * rows, and init fills a two-item list whose ids are "1" and "2". The click handler branches on
 * the first id the adapter reports, builds the link from CustomBottomSheetDialogFragment.postId,
 * and then hides the shared bottom sheet.
 */
package com.app.vfeed.share_controller;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.model.User;
import com.app.vfeed.utils.DisplayMetrics;

import java.util.ArrayList;

public class FragmentOther extends Fragment {

    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.share_controller_frqgment, container, false);
        // Clears the same focus flags as the groups fragment so the window can take focus.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ((LinearLayout) view.findViewById(R.id.layout_search)).setVisibility(View.GONE);
        view.findViewById(R.id.layout_et).setVisibility(View.GONE);
        // Recolours the hidden search and message fields too, matching the groups fragment's
        // night-mode handling.
        if (DisplayMetrics.isNightMode()) {
            ((EditText) view.findViewById(R.id.search)).setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.black));
            ((EditText) view.findViewById(R.id.et)).setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.black));
        }
        init();
        return view;
    }

    private void setRecycler(ArrayList<User> users) {
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        // No preselected ids are passed, and mode 2 is used instead of the groups fragment's 1.
        RecyclerAdapter adapter = new RecyclerAdapter(users, null, 2);
        adapter.setClickListener(new RecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ArrayList<String> _ids, ArrayList<String> types) {
                // Only the first reported id matters. "1" copies the link; "2", or any other id,
                // opens the share chooser.
                switch (_ids.get(0)) {
                    case "1":
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                                getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip's label is empty; only the link text is placed on the
                        // clipboard.
                        ClipData clip = ClipData.newPlainText("", "https://vk.com/" + CustomBottomSheetDialogFragment.postId);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity(), "Скопировано", Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = "https://vk.com/" + CustomBottomSheetDialogFragment.postId;
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(sharingIntent, "Поделиться"));
                        break;
                }
                // Runs after either branch, so the sheet closes whether the link was copied or
                // shared.
                CustomBottomSheetDialogFragment.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        recyclerView.setAdapter(adapter);
    }


    /**
     * The ids set here drive the switch in the click handler: "1" for copying and "2" for sharing.
     */
    private void init() {
        ArrayList<User> users = new ArrayList<>();
        users.add(new User());
        users.get(0).setFirstName("Скопировать");
        users.get(0).setLastName("ссылку");
        users.get(0).setId("1");
        users.add(new User());
        users.get(1).setFirstName("Еще");
        users.get(1).setLastName("");
        users.get(1).setId("2");
        setRecycler(users);
    }

}
