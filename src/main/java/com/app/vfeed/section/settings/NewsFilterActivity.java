/*
 * Lists the users and communities hidden from the news feed and lets the user unhide them.
 * onCreate sets up the list and requests newsfeed.getBanned with extended data and 100-pixel
 * photos. The response's profiles and groups arrays are parsed into model lists and passed to the
 * adapter. The adapter shows users first and groups after them, each section with a header on its
 * first row. Tapping the remove icon sends newsfeed.deleteBan and drops the row locally. Ids
 * travel as strings, and a leading minus marks a group.
 */
package com.app.vfeed.section.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.section.settings.model.Group;
import com.app.vfeed.section.settings.model.User;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.DisplayMetrics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFilterActivity extends SlideMenuActivity {

    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.noOrdersText)
    TextView noOrderText;
    @BindView(R.id.progress_bar)
    ProgressBar progeressBar;
    private NewsFilterAdapter adapter;
    /**
     * Raw arrays from the last getBanned response. Each is null when its key is absent or null,
     * and that null makes the matching parse return an empty list.
     */
    private JSONArray jsonArrayGroups;
    private JSONArray jsonArrayUsers;
    /**
     * Parsed lists, which are passed to the adapter as the same list objects, so the adapter's
     * later removals change these lists as well.
     */
    private ArrayList<Group> groups;
    private ArrayList<User> users;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view_slide_menu);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);
        setAdapter();
    }

    private void setAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NewsFilterAdapter(new ItemClick() {
            @Override
            public void onClick(String id) {
                new ClickUser(DisplayMetrics.getContext(), id);
            }

            @Override
            public void onRemove(String id) {
                // A leading minus marks a group. "-15" becomes deleteBan("15", false) and goes out
                // as group_ids, while "15" goes out as user_ids.
                if (id != null && id.length()>0 && id.substring(0, 1).equals("-")) {
                    deleteBan(id.substring(1), false);
                } else {
                    deleteBan(id, true);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        showPB();
        getData();
    }


    /**
     * Sends newsfeed.deleteBan with either user_ids or group_ids set to the single id. The
     * listener has no callbacks, so the result is not checked and the row is removed locally
     * whatever the server answers.
     */
    private void deleteBan(String id, boolean user) {
        String name = "user_ids";
        if (!user) {
            name = "group_ids";
        }
        VKRequest request = new VKRequest("newsfeed.deleteBan", VKParameters.from(name, id));
        request.executeWithListener(new VKRequest.VKRequestListener() {

        });
    }

    private void getData() {
        VKRequest request = new VKRequest("newsfeed.getBanned", VKParameters.from("extended", 1,
                "fields", "photo_100"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    // Both arrays are reset first, so a key missing from this response yields an
                    // empty list instead of keeping data from an earlier response.
                    jsonArrayGroups = null;
                    jsonArrayUsers = null;
                    if (!response.json.getJSONObject("response").isNull("groups")) {
                        jsonArrayGroups = response.json.getJSONObject("response").getJSONArray("groups");
                    }
                    if (!response.json.getJSONObject("response").isNull("profiles")) {
                        jsonArrayUsers = response.json.getJSONObject("response").getJSONArray("profiles");
                    }
                    // Single.just(1) only starts the chain. The maps and the subscriber come after
                    // observeOn, so they run on the main thread, where setData can safely touch
                    // the adapter and views. groups is assigned in the first map, before the
                    // subscriber reads it.
                    Single.just(1).subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map((i) -> {
                                return parseGroups(jsonArrayGroups);
                            }).map((_groups) -> {
                        groups = _groups;
                        return parseUsers(jsonArrayUsers);
                    }).subscribe((_users) -> {
                        users = _users;
                        setData(users, groups);
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The progress bar is hidden once the chain has been started, and also when
                // reading the response throws a JSONException.
                hidePB();
            }
        });
    }

    /**
     * Turns each object of the array into a Group with Gson. An element that is not an object is
     * skipped, and a null array gives an empty list.
     */
    private ArrayList<Group> parseGroups(JSONArray jsonArray) {
        ArrayList<Group> groups = new ArrayList<>();
        if (jsonArray != null) {
            JSONObject jsonObjectGroup;
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonObjectGroup = jsonArray.getJSONObject(i);
                    Group group = new Gson().fromJson(jsonObjectGroup.toString(), Group.class);
                    groups.add(group);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return groups;
    }

    /**
     * Same as parseGroups but builds User objects. Bad elements are skipped, and a null array
     * gives an empty list.
     */
    private ArrayList<User> parseUsers(JSONArray jsonArray) {
        ArrayList<User> users = new ArrayList<>();
        if (jsonArray != null) {
            JSONObject jsonObjectGroup;
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonObjectGroup = jsonArray.getJSONObject(i);
                    User group = new Gson().fromJson(jsonObjectGroup.toString(), User.class);
                    users.add(group);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return users;
    }

    private void setData(ArrayList<User> users, ArrayList<Group> groups) {
        // When both lists are empty the "nothing here" text is shown. The empty lists are still
        // passed to the adapter so that it stays in sync.
        if (users.size() + groups.size() == 0) {
            showNoOrderText();
        }
        adapter.setData(users, groups);
    }

    private void showPB() {
        progeressBar.setVisibility(View.VISIBLE);
    }

    private void hidePB() {
        progeressBar.setVisibility(View.GONE);
    }

    private void showNoOrderText() {
        noOrderText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows both lists in one flat sequence: positions 0 to users.size()-1 are users, and the rest
     * are groups offset by users.size(). Group ids are given a leading minus so that the ItemClick
     * callbacks can tell the two kinds apart.
     */
    private class NewsFilterAdapter extends RecyclerView.Adapter<NewsFilterAdapter.ViewHolder> {
        private ArrayList<User> users = new ArrayList<>();
        private ArrayList<Group> groups = new ArrayList<>();
        private ItemClick itemClick;


        public NewsFilterAdapter(ItemClick itemClick) {
            this.itemClick = itemClick;
        }

        /**
         * Keeps the caller's lists by reference rather than copying them, then redraws every row.
         */
        public void setData(ArrayList<User> users, ArrayList<Group> groups) {
            this.users = users;
            this.groups = groups;
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView name;
            private ImageView remove;
            private TextView typeTv;
            private RelativeLayout typeLayout;
            private LinearLayout clickabeLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image);
                name = (TextView) itemView.findViewById(R.id.text_comment);
                remove = (ImageView) itemView.findViewById(R.id.user_remove);
                typeLayout = (RelativeLayout) itemView.findViewById(R.id.type_layout);
                typeTv = (TextView) itemView.findViewById(R.id.type_tv);
                clickabeLayout = itemView.findViewById(R.id.layout);
            }
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Holders are recycled, so the header is hidden first and shown again only for the
            // first row of each section.
            holder.typeLayout.setVisibility(View.GONE);
            int adapterPosition = position;
            // With 2 users and 3 groups, positions 0 and 1 are users, and position 0 gets the
            // people header.
            if (position < users.size()) {
                if (position == 0) {
                    holder.typeLayout.setVisibility(View.VISIBLE);
                    holder.typeTv.setText("Люди");
                }
                Picasso.with(holder.imageView.getContext()).load(users.get(position).getPhoto100()).into(holder.imageView);
                holder.name.setText(users.get(position).getFirstName() + " " + users.get(position).getLastName());
                setItemRemove(holder.remove, users.get(position).getId().toString(), adapterPosition);
                setItemClick(holder.clickabeLayout, users.get(position).getId().toString());
            } else {
                // Continuing that example, position 2 maps to group index 0 and gets the
                // communities header, and position 4 maps to group index 2.
                int i = position - users.size();
                if (i == 0) {
                    holder.typeLayout.setVisibility(View.VISIBLE);
                    holder.typeTv.setText("Сообщества");
                }
                Picasso.with(holder.imageView.getContext()).load(groups.get(i).getPhoto100()).into(holder.imageView);
                holder.name.setText(groups.get(i).getName());
                setItemRemove(holder.remove, "-" + groups.get(i).getId().toString(), adapterPosition);
                setItemClick(holder.clickabeLayout, "-" + groups.get(i).getId().toString());
            }
            // The remove icon is made visible on every row, users and groups alike.
            holder.remove.setVisibility(View.VISIBLE);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_item_friends, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return users.size() + groups.size();
        }


        /**
         * The position is captured when the row is bound. The click reports the id, then removes
         * the entry from the list that position falls in, using the counts as they stand at click
         * time.
         */
        private void setItemRemove(View view, String id, int adapterPosition) {
            view.setOnClickListener((v) -> {
                itemClick.onRemove(id);
                // Position 3 with 2 users removes group index 1. After that, the total count is
                // one smaller.
                if (adapterPosition < users.size()) {
                    users.remove(adapterPosition);
                    removeItem(adapterPosition, users.size() + groups.size());
                } else {
                    groups.remove(adapterPosition - users.size());
                    removeItem(adapterPosition, users.size() + groups.size());
                }
            });
        }

        private void setItemClick(View view, String id) {
            view.setOnClickListener((v) -> {
                itemClick.onClick(id);
            });
        }

        /**
         * notifyItemRemoved animates the row out. notifyItemRangeChanged rebinds the rows from
         * that position on, so their captured positions and section headers are refreshed after
         * the shift.
         */
        private void removeItem(int position, int size) {
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, size);
        }
    }


    /**
     * Row actions passed into the adapter: onClick opens the profile for an id, and onRemove
     * unhides it, with a leading minus marking a group.
     */
    private interface ItemClick {
        void onClick(String id);

        void onRemove(String id);
    }
}
