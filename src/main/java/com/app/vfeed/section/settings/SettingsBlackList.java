/*
 * Shows the account's blocked users in a paged list and lets the user open a profile or unblock
 * someone. The activity fetches each page through a VK execute request whose offset is the number
 * of rows already held. It parses each JSON item into a User and appends it to the inner adapter.
 * The adapter owns the list and calls back into the activity through two listener interfaces, set
 * once in setAdapter, for row taps and for the remove icon. Unblocking sends account.unbanUser and
 * drops the row locally at once.
 */
package com.app.vfeed.section.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.model.User;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.bumptech.glide.Glide;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingsBlackList extends SlideMenuActivity {

    /**
     * Created in setAdapter and then filled by every getData response; the scroll listener reads
     * its item count as the next offset.
     */
    private BlackListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view_slide_menu);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);
        setAdapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Must run after setContentView because it looks up the recycler view; it wires the layout
     * manager, adapter, paging and both callbacks before the first request goes out.
     */
    private void setAdapter () {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        adapter = new BlackListAdapter();
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(llm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The offset is the count of rows already shown, so after 20 users are loaded the
                // next call asks for users from index 20 on.
                getData(adapter.getItemCount());
            }
        });

        // A new ClickUser is built with this activity and the tapped user's id; the object is not
        // kept.
        adapter.setUserClickListener(user -> new ClickUser(this, user.getId()));
        adapter.setUserRemoveListener(user -> removeUserFromBan(user.getId()));

        // The first page uses offset 0; the progress dialog is hidden only inside a response that
        // parsed without error.
        showProgressDialog(true);
        getData(0);
    }

    private void getData(final int offset) {
        // Calls a server-side execute method by name; the reply must hold a JSON array under
        // response, with photo_100, first_name, last_name and id in each item.
        VKRequest request = new VKRequest("execute.account_getBanned",
                VKParameters.from("offset", offset));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    ArrayList<User> users = new ArrayList<>();
                    JSONArray items = response.json.getJSONArray("response");
                    // Each index i gets a fresh User appended first, so users.get(i) is always the
                    // one just added; a missing key throws JSONException and discards the whole
                    // page.
                    for (int i = 0; i < items.length(); i++) {
                        users.add(new User());
                        users.get(i).setPhoto100(items.getJSONObject(i).getString("photo_100"));
                        users.get(i).setFirstName(items.getJSONObject(i).getString("first_name"));
                        users.get(i).setLastName(items.getJSONObject(i).getString("last_name"));
                        users.get(i).setId(items.getJSONObject(i).getString("id"));
                    }

                    hideProgressDialog();
                    // The empty-list text is shown only when the very first page (offset 0) is
                    // empty; an empty later page keeps it hidden and adds nothing.
                    setNoItemsText(false);
                    if (offset == 0 && users.size() == 0) {
                        setNoItemsText(true);
                    }
                    addData(users);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void addData(final ArrayList<User> users) {
        adapter.addData(users);
    }

    private void setNoItemsText(boolean isVisible) {
        if (isVisible) {
            findViewById(R.id.noOrdersText).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.noOrdersText).setVisibility(View.GONE);
        }
    }

    /**
     * Only a response value of 1 shows the confirmation toast; the adapter has already removed the
     * row before this answer arrives.
     */
    private void removeUserFromBan(String id) {
        VKRequest request = new VKRequest("account.unbanUser",
                VKParameters.from("user_id", id));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    if (response.json.getInt("response") == 1) {
                        showToast("Пользователь разбанен");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Single-method callbacks that keep the adapter unaware of the activity; both are given as
     * lambdas in setAdapter.
     */
    private interface UserClickListener {
        void onClick(User user);
    }

    private interface UserRemoveListener {
        void onRemove(User user);
    }

    public class BlackListAdapter extends RecyclerView.Adapter<BlackListAdapter.ViewHolder> {

        /**
         * The adapter's only data; addData appends rows and removeItem takes them out one at a
         * time.
         */
        private ArrayList<User> users = new ArrayList<>();

        private UserClickListener userClickListener;
        private UserRemoveListener userRemoveListener;

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView img, userRemove;
            private TextView name;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                img = (ImageView) itemView.findViewById(R.id.image);
                name = (TextView) itemView.findViewById(R.id.text_comment);
                userRemove = (ImageView) itemView.findViewById(R.id.user_remove);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 while a row is being removed or laid out again, so
                // the range check stops a tap from reading a stale or missing index.
                if (userClickListener != null && getAdapterPosition() >= 0 && getAdapterPosition() < users.size())
                    userClickListener.onClick(users.get(getAdapterPosition()));
            }
        }

        /**
         * Appends rather than replaces, which fits offset paging; a user returned in two pages is
         * added twice.
         */
        private void addData (ArrayList<User> users) {
            this.users.addAll(users);

            notifyDataSetChanged();
        }

        private void setUserClickListener(UserClickListener userClickListener) {
            this.userClickListener = userClickListener;
        }

        private void setUserRemoveListener(UserRemoveListener userRemoveListener) {
            this.userRemoveListener = userRemoveListener;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            Glide.with(holder.img.getContext())
                    .load(users.get(position).getPhoto100())
                    .into(holder.img);
            holder.name.setText(users.get(position).getFirstName() + " " + users.get(position).getLastName());
            holder.userRemove.setVisibility(View.VISIBLE);
            // Reads the holder's position at tap time rather than the bound position, because
            // earlier removals shift rows without rebinding each of them.
            holder.userRemove.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (userRemoveListener != null && pos >= 0 && pos < users.size()) {
                    // The unban request is started and the row is dropped at once, whatever the
                    // server later answers.
                    userRemoveListener.onRemove(users.get(pos));
                    removeItem(pos);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.share_item_friends, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        private void removeItem(int position) {
            users.remove(position);

            // notify the item removed by position
            // to perform recycler view delete animations
            // NOTE: don't call notifyDataSetChanged()
            notifyItemRemoved(position);
            // Rebinds the rows from the removed index onward so that their positions match the
            // shorter list.
            notifyItemRangeChanged(position, users.size());
        }
    }

}
