/*
 * Shows a share screen that loads the user's recent dialogs and friends through the VK API, lets
 * the user pick recipients in a horizontal list, and reposts the current post to them with an
 * optional message. onCreateView starts the asynchronous load, and its callback builds the users
 * list and hands it to setRecycler. The search field rebuilds the adapter from a filtered copy or
 * from the full list. The selected ids come back from the adapter through its click listener,
 * together with each selected row's group flag, and initSend joins both into comma lists for
 * repostMessage.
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

public class FragmentUsers extends Fragment {
    /**
     * Root view inflated in onCreateView; every other method looks up its widgets through it, so
     * none of them may run before onCreateView.
     */
    private View v;
    /**
     * Full, unfiltered recipient list. The load callback replaces it and changeCheckedPositions
     * reorders it in place.
     */
    private ArrayList<User> users = new ArrayList<>();
    /**
     * Selected ids and their typeGroup values, as last reported by the adapter's click listener.
     * Both stay null until the first tap.
     */
    private ArrayList<String> ids, types;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.share_controller_frqgment, container, false);
        // Clearing both window flags lets the window take focus and show the soft keyboard for the
        // search and message fields.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // In night mode both input fields are forced to black text.
        if (DisplayMetrics.isNightMode()) {
            ((EditText) v.findViewById(R.id.search)).setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.black));
            ((EditText) v.findViewById(R.id.et)).setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.black));
        }

        // The request runs asynchronously, so the list stays empty until getResponseVK parses the
        // reply.
        getFriendsList("execute.messages_getDialogs");
        initSearch();
        initSend();

        return v;
    }

    /**
     * Builds a new adapter on every call instead of updating the old one. Passing ids lets the
     * selection survive filtering: once the listener stores the adapter's checked list in ids,
     * each later adapter receives that same list object.
     */
    private void setRecycler(ArrayList<User> users) {
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        // Type 0 sends every row down the adapter's network-photo branch.
        RecyclerAdapter dialogsAdapter = new RecyclerAdapter(users, ids, 0);
        dialogsAdapter.setClickListener(new RecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ArrayList<String> _ids, ArrayList<String> _types) {
                ids = _ids;
                types = _types;
            }
        });
        recyclerView.setAdapter(dialogsAdapter);
    }

    /**
     * Parses the combined dialogs-and-friends reply into users. Dialog entries come first in reply
     * order, then the friends not already among the profiles.
     */
    private void getFriendsList(String req) {
        // Parameters alternate name and value, so this sends friends=1.
        String[] param = {"friends", "1"};
        GetDataFromVK getDataFromVK = new GetDataFromVK();
        getDataFromVK.setReqParam(req, param, new GetDataFromVK.GetResponseInterface() {
            @Override
            public void getResponseVK(VKResponse response) {
                try {
                    // A fresh list is built, so each reply replaces the earlier contents instead
                    // of appending to them.
                    users = new ArrayList<>();
                    ArrayList<String> profileIds = new ArrayList<>();
                    // Profiles are read only when a messages object is present. Otherwise
                    // profileIds stays empty and every friend is added below.
                    if (!response.json.getJSONObject("response").isNull("messages")) {
                        // The three lists below are filled in step with profilesResponse, so index
                        // po means the same profile in each of them.
                        JSONArray profilesResponse = response.json.getJSONObject("response").getJSONArray("profiles");
                        ArrayList<String> profilePhotosResponse = new ArrayList<>();
                        ArrayList<String> profileFirstNamesResponse = new ArrayList<>();
                        ArrayList<String> profileLastNamesResponse = new ArrayList<>();
                        for (int i = 0; i < profilesResponse.length(); i++) {
                            profileIds.add(profilesResponse.getJSONObject(i).getString("id"));
                            // Photo falls back from photo_100 to photo_50 to a fixed
                            // deactivated-avatar image.
                            if (!profilesResponse.getJSONObject(i).isNull("photo_100"))
                                profilePhotosResponse.add(profilesResponse.getJSONObject(i).getString("photo_100"));
                            else if (!profilesResponse.getJSONObject(i).isNull("photo_50"))
                                profilePhotosResponse.add(profilesResponse.getJSONObject(i).getString("photo_50"));
                            else
                                profilePhotosResponse.add("https://vk.com/images/deactivated_100.png");

                            profileFirstNamesResponse.add(profilesResponse.getJSONObject(i).getString("first_name"));
                            profileLastNamesResponse.add(profilesResponse.getJSONObject(i).getString("last_name"));
                        }

                        if (!response.json.getJSONObject("response").getJSONObject("messages").isNull("items")) {
                            JSONArray messagesResponse = response.json.getJSONObject("response").getJSONObject("messages").getJSONArray("items");
                            for (int i = 0; i < messagesResponse.length(); i++) {
                                // A message with a chat_id becomes a group row: typeGroup "1", the
                                // chat title as first name, an empty last name (which gives the
                                // adapter two lines for the title) and the chat id as id.
                                if (!messagesResponse.getJSONObject(i).getJSONObject("message").isNull("chat_id")) {
                                    users.add(new User());
                                    int position = users.size() - 1;

                                    users.get(position).setTypeGroup("1");
                                    users.get(position).setFirstName(messagesResponse.getJSONObject(i).getJSONObject("message").getString("title"));
                                    users.get(position).setLastName("");
                                    users.get(position).setId(messagesResponse.getJSONObject(i).getJSONObject("message").getString("chat_id"));
                                    if (!messagesResponse.getJSONObject(i).getJSONObject("message").isNull("photo_100"))
                                        users.get(position).setPhoto50(messagesResponse.getJSONObject(i).getJSONObject("message").getString("photo_100"));
                                    else
                                        users.get(position).setPhoto50("https://vk.com/images/deactivated_100.png");
                                } else {
                                    // Any other message is matched to its sender's profile by
                                    // user_id. If the sender is not among the profiles, no row is
                                    // added.
                                    int po = profileIds.indexOf(messagesResponse.getJSONObject(i).getJSONObject("message").getString("user_id"));
                                    if (po >= 0) {
                                        users.add(new User());
                                        int position = users.size() - 1;

                                        users.get(position).setTypeGroup("0");
                                        users.get(position).setPhoto50(profilePhotosResponse.get(po));
                                        users.get(position).setFirstName(profileFirstNamesResponse.get(po));
                                        users.get(position).setLastName(profileLastNamesResponse.get(po));
                                        users.get(position).setId(profileIds.get(po));
                                    }
                                }
                            }
                        }
                    }
                    // Friends are appended after the dialog rows.
                    if (!response.json.getJSONObject("response").isNull("friends")) {
                        JSONArray userResponse = response.json.getJSONObject("response").getJSONObject("friends").getJSONArray("items");
                        for (int i = 0; i < userResponse.length(); i++) {
                            // Skips any friend whose id appears among the profiles, whether or not
                            // a dialog row was made for it. Example: profiles [10, 20] and friends
                            // [20, 30] add only 30.
                            if (!(profileIds.indexOf(userResponse.getJSONObject(i).getString("id")) >= 0)) {
                                users.add(new User());
                                int position = users.size() - 1;

                                if (!userResponse.getJSONObject(i).isNull("photo_100"))
                                    users.get(position).setPhoto50(userResponse.getJSONObject(i).getString("photo_100"));
                                else if (!userResponse.getJSONObject(i).isNull("photo_50"))
                                    users.get(position).setPhoto50(userResponse.getJSONObject(i).getString("photo_50"));
                                else
                                    users.get(position).setPhoto50("https://vk.com/images/deactivated_100.png");

                                users.get(position).setFirstName(userResponse.getJSONObject(i).getString("first_name"));
                                users.get(position).setLastName(userResponse.getJSONObject(i).getString("last_name"));
                                users.get(position).setId(userResponse.getJSONObject(i).getString("id"));
                                users.get(position).setTypeGroup("0");
                            }
                        }

                        // The list is shown only when the reply has a friends key, so dialog rows
                        // parsed without one are never displayed.
                        setRecycler(users);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onErrorResponse(String error) {
                // Load errors are only printed; the list stays empty.
                System.out.println(error);
            }
        });
    }

    private void initSearch() {
        ((EditText) v.findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the query first moves the selected rows to the front and then shows the
                // full list.
                if (s.toString().equals("")) {
                    changeCheckedPositions();
                    setRecycler(users);
                } else {
                    // isGroup false filters every row, so none is pinned at the top.
                    Search search = new Search();
                    setRecycler(search.search(false, users, s.toString()));
                }
            }
        });

        ImageView emoji = (ImageView) v.findViewById(R.id.emoji_btn);
        // The popup is attached to the message field et, not to the search field.
        final EmojiPopup emojiPopup = EmojiPopup.Builder.fromRootView(v.getRootView()).build((EmojiEditText) v.findViewById(R.id.et));
        // Each tap swaps the button icon between smile and keyboard to match whether the popup is
        // now showing.
        emoji.setOnClickListener((v)->{
            if (emojiPopup.isShowing()) {
                emojiPopup.dismiss();
                emoji.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_messages_smile));
            } else {
                emojiPopup.toggle();
                emoji.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_keyboard));
            }
        });
    }

    private void initSend() {
        v.findViewById(R.id.send).setOnClickListener((v) -> {
            // Nothing is sent while no recipient is selected.
            if (ids != null && ids.size() > 0) {
                String resId = "", resType = "";
                for (int i = 0; i < ids.size(); i++) {
                    resId = resId + (ids.get(i));
                    // types can be shorter than ids, for example when a checked row is outside the
                    // list the adapter was showing. The comma is still appended, so ids [a, b]
                    // with types [t] give "a,b" and "t,".
                    if (types.size() > i)
                        resType = resType + types.get(i);
                    if (i != ids.size() - 1) {
                        resId = resId + ",";
                        resType = resType + ",";
                    }
                }
                repostMessage(resId, resType);
            }
        });
    }

    /**
     * The second argument carries the joined typeGroup values, despite its parameter name.
     */
    public void repostMessage(String ids, String id_chats) {
        String message = ((EditText) v.findViewById(R.id.et)).getText().toString();
        if (message.length() > 0) {
        }

        // Key/value pairs for the execute.repost_users call. The attachment is the post id held in
        // CustomBottomSheetDialogFragment.postId.
        String[] param = {"user_ids", ids, "id_chats", id_chats, "message", message, "attachment", CustomBottomSheetDialogFragment.postId};
        new GetDataFromVK().setReqParam("execute.repost_users", param, new GetDataFromVK.GetResponseInterface() {
            @Override
            public void getResponseVK(VKResponse response) {
                // Any occurrence of "error_msg" anywhere in the reply counts as failure. The toast
                // then shows the last entry's message from execute_errors when present, and a
                // fixed fallback text otherwise.
                if (response.json.toString().contains("error_msg")) {
                    String textError = "Не удалось отправить";
                    try {
                        if (!response.json.isNull("execute_errors")) {
                            JSONArray execute_errors = response.json.getJSONArray("execute_errors");
                            if (execute_errors.length() > 0) {
                                JSONObject jsonObject = execute_errors.getJSONObject(execute_errors.length() - 1);
                                if (!jsonObject.isNull("error_msg")) {
                                    textError = jsonObject.getString("error_msg");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Toasts use DisplayMetrics.getContext() rather than the fragment, so they can
                    // still appear after the sheet has been hidden.
                    Toast.makeText(DisplayMetrics.getContext(), textError, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DisplayMetrics.getContext(), R.string.sent, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                System.out.println(error);
                Toast.makeText(DisplayMetrics.getContext(), "Не удалось отправить", Toast.LENGTH_SHORT).show();
            }
        });
        // The sheet is hidden right after the request is issued, without waiting for the reply.
        CustomBottomSheetDialogFragment.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Moves every selected user to the front of users, so an unfiltered list shows the picks
     * first. userIdsNew is kept in step with users so that later lookups see the new order.
     * Example: users [A, B, C, D] with ids [C, D] become [C, A, B, D] and then [D, C, A, B].
     */
    private void changeCheckedPositions() {
        if (ids != null) {
            int i;
            ArrayList<String> userIdsNew = new ArrayList<>();
            for (i = 0; i < users.size(); i++) {
                userIdsNew.add(users.get(i).getId());
            }

            for (i = 0; i < ids.size(); i++) {
                int po = userIdsNew.indexOf(ids.get(i));
                // A user already at index 0 needs no move, and -1 means the id is not in the list.
                if (po > 0) {
                    User user = users.get(po);
                    users.remove(po);
                    users.add(0, user);
                    userIdsNew.remove(po);
                    userIdsNew.add(0, user.getId());
                }
            }
        }
    }
}
