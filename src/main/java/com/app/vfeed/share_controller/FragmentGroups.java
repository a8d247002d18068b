/*
 * Lets the user pick communities they administer and repost the current post to them, with an
 * optional message. onCreateView inflates the layout, requests the admin community list through
 * groups.get, then wires the search field and the send and emoji buttons. The loaded list lives in
 * users, headed by an "own page" entry whose id is empty. The adapter's click listener stores the
 * selected ids in ids. The send button joins those ids into one comma-separated string for repost,
 * which also reads the post id and the bottom sheet behavior from static fields of
 * CustomBottomSheetDialogFragment.
 */
package com.app.vfeed.share_controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.model.User;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.GetDataFromVK;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGroups extends Fragment {

    private View view;
    private View rootView;
    /**
     * Starts empty so that search and reordering work on an empty list before the groups.get
     * response arrives; each response with items replaces it wholesale.
     */
    private ArrayList<User> users = new ArrayList<>();
    /**
     * Selection as last reported by the adapter; null until the first click, and handed to every
     * new adapter that setRecycler builds.
     */
    private ArrayList<String> ids;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.share_controller_frqgment, container, false);
        rootView = container.getRootView();
        // Clearing these window flags lets the window take focus and show the soft keyboard for
        // the search and message fields.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ((EditText) view.findViewById(R.id.search)).setHint("Поиск по управляемым сообществам");
        if (DisplayMetrics.isNightMode()) {
            ((EditText) view.findViewById(R.id.search)).setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.black));
            ((EditText) view.findViewById(R.id.et)).setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.black));
        }
        // An empty query asks for every community matching the admin filter.
        getGroupsList("groups.get", "");
        initSearch();
        initSend();
        return view;
    }
    /**
     * Builds a fresh horizontal layout manager and adapter on each call, so it runs once per load
     * and once per search edit, always passing the current ids.
     */
    private void setRecycler(ArrayList<User> users) {
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerAdapter adapter = new RecyclerAdapter(users, ids, 1);
        adapter.setClickListener(new RecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ArrayList<String> _ids, ArrayList<String> types) {
                // Replaces the whole selection with the adapter's list rather than merging it.
                ids = _ids;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void getGroupsList(String req, String q) {
        // filter=admin limits the result to communities the user manages, and extended=1 returns
        // full objects carrying name and photo fields instead of bare ids.
        String[] param = {
                "filter", "admin",
                "extended", "1" ,
                "q", q
        };
        GetDataFromVK getDataFromVK = new GetDataFromVK();
        getDataFromVK.setReqParam(req, param, new GetDataFromVK.GetResponseInterface() {
            @Override
            public void getResponseVK(VKResponse get) {
                try {
                    // The list and recycler are rebuilt only when items is present; otherwise the
                    // previous list stays on screen.
                    if (!get.json.getJSONObject("response").isNull("items")) {
                        users = new ArrayList<>();
                        JSONArray items = get.json.getJSONObject("response").getJSONArray("items");
                        // Index 0 is always the own-page entry with an empty id; initSend treats
                        // an empty first selected id as "post on own page", and
                        // changeCheckedPositions never moves index 0.
                        users.add(new User());
                        users.get(0).setFirstName("На своей");
                        users.get(0).setLastName("странице");
                        users.get(0).setId("");
                        for (int i = 0; i < items.length(); i++) {
                            // Communities without photo_100 are left out of the list entirely.
                            if (!items.getJSONObject(i).isNull("photo_100")) {
                                users.add(new User());
                                users.get(users.size() - 1).setPhoto50(items.getJSONObject(i).getString("photo_100"));
                                users.get(users.size() - 1).setFirstName(items.getJSONObject(i).getString("name"));
                                users.get(users.size() - 1).setLastName("");
                                users.get(users.size() - 1).setId(items.getJSONObject(i).getString("id"));
                            }
                        }
                        setRecycler(users);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onErrorResponse(String string) {
                System.out.println(string);
            }
        });
    }

    private void initSearch() {
        ((EditText) view.findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the query first moves selected communities up to just after the
                // own-page entry, then shows the full list.
                if (s.toString().equals("")) {
                    changeCheckedPositions();
                    setRecycler(users);
                } else {
                    // A non-empty query shows only the list Search returns for it; users itself is
                    // not changed.
                    setRecycler(new Search().search(true, users, s.toString()));
                }
            }
        });
    }

    private void initSend() {
        view.findViewById(R.id.send).setOnClickListener(v -> {
            // Skips sending when the fragment is no longer attached, since repost reads views and
            // uses the activity.
            if (isAdded()) {
                String res = "";
                String isMy = "0";
                // Example: ids ["", "123", "456"] gives res ",123,456" and isMy "1". With nothing
                // selected, res stays "" and isMy "0".
                if (ids != null && ids.size() > 0) {
                    if (ids.get(0).equals("")) isMy = "1";
                    for (int i = 0; i < ids.size(); i++) {
                        res += ids.get(i);
                        if (i != ids.size() - 1) res += ",";
                    }
                }
                repost(res, isMy);
            }
        });


        ImageView emojiButton = view.findViewById(R.id.emoji_btn);
        // The popup is anchored to the root view and types into the message field et.
        EmojiPopup emojiPopup = EmojiPopup.Builder.fromRootView(view.getRootView())
                .build((EmojiEditText) view.findViewById(R.id.et));

        // The icon tracks the popup: smile while the popup is closed, keyboard while it is open.
        emojiButton.setOnClickListener(view -> {
            if (emojiPopup.isShowing()) {
                emojiPopup.dismiss();
                emojiButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_messages_smile));
            } else {
                emojiPopup.toggle();
                emojiButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_keyboard));
            }
        });
    }

    public void repost(String id, String isMy) {
        String message = ((EditText) view.findViewById(R.id.et)).getText().toString();
        String messageParam = "";
        // With an empty message, the key and the value in the param array are both empty strings
        // instead of a message pair.
        if (message.length() > 0) messageParam = "message";
        String[] param = {
                "group_ids", id,
                messageParam, message,
                "object", CustomBottomSheetDialogFragment.postId,
                "isMy", isMy
        };

        new GetDataFromVK().setReqParam("execute.repost_walls", param, new GetDataFromVK.GetResponseInterface() {
            @Override
            public void getResponseVK(VKResponse get) {
                // A failure is reported only when the JSON lacks "\"success\":1" and contains
                // "error_msg" somewhere. Any other response, including one with neither, shows
                // "sent".
                if (!get.json.toString().contains("\"success\":1") && get.json.toString().contains("error_msg")) {
                    String textError = "Не удалось отправить";
                    try {
                        if (!get.json.isNull("execute_errors")) {
                            JSONArray execute_errors = get.json.getJSONArray("execute_errors");
                            if (execute_errors.length() > 0) {
                                // Uses the message of the last execute error, keeping the generic
                                // text when that entry has no error_msg.
                                JSONObject jsonObject = execute_errors.getJSONObject(execute_errors.length() - 1);
                                if (!jsonObject.isNull("error_msg")) {
                                    textError = jsonObject.getString("error_msg");
                                }
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    Toast.makeText(DisplayMetrics.getContext(), textError, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DisplayMetrics.getContext(), "Отправлено", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(String string) {
                System.out.println(string);
                Toast.makeText(DisplayMetrics.getContext(), "Не удалось отправить", Toast.LENGTH_SHORT).show();
            }
        });
        // The sheet is hidden right after the request is queued, before any response, so the
        // result toast appears after the sheet has closed.
        CustomBottomSheetDialogFragment.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Moves each selected community to index 1, just after the own-page entry, keeping userIdsNew
     * parallel to users. Example: users [own, 3, 5, 9], ids ["5", "9"]. "5" at index 2 gives [own,
     * 5, 3, 9]; "9" at index 3 gives [own, 9, 5, 3]. So later ids end up first.
     */
    private void changeCheckedPositions() {
        if (ids != null) {
            ArrayList<String> userIdsNew = new ArrayList<>();
            for (int i = 0; i < users.size(); i++) {
                userIdsNew.add(users.get(i).getId());
            }
            for (int i = 0; i < ids.size(); i++) {
                int index = userIdsNew.indexOf(ids.get(i));
                // index > 0 skips both ids that are not found (-1) and the own-page entry at index
                // 0.
                if (index > 0) {
                    User user = users.get(index);
                    users.remove(index);
                    users.add(1, user);
                    userIdsNew.remove(index);
                    userIdsNew.add(1, user.getId());
                }
            }
        }
    }
}
