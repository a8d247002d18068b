/*
 * Lists the users saved in VK favourites, 20 per request, with a remove button on each row.
 * onCreateView binds the views with ButterKnife and calls setAdapter. setAdapter installs the
 * inner Adapter, an endless-scroll listener whose next offset is the row count, and the remove
 * callback, then loads offset 0. getData parses fave.getUsers items into User objects and appends
 * them. Tapping remove drops the row at once and sends fave.removeUser without waiting for the
 * result. Tapping a row opens that user through ClickUser.
 */
package com.app.vfeed.section.favorites;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity;
import com.app.vfeed.model.User;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.squareup.picasso.Picasso;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FaveUsersFragment extends Fragment {
    /**
     * ButterKnife fills these fields in onCreateView; they are null before that.
     */
    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.noOrdersText)
    TextView noOrdersText;
    private Adapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view, container, false);
        // Binding must come before setAdapter, which uses recyclerView straight away.
        ButterKnife.bind(this, view);
        setAdapter();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The next offset is the number of rows shown. For example, 40 rows request offset
                // 40, and each local removal lowers this number by one.
                getData(adapter.getItemCount());
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Scrolling down hides the floating button; any other delta shows it.
                if (dy > 0)
                    ((PlayerBaseActivity) getActivity()).animateCloseFab();
                else if (dy <= 0)
                    ((PlayerBaseActivity) getActivity()).animateOpenFab();
            }
        });
        // Remove taps pass the user id here. The adapter deletes the row itself right after this
        // callback.
        adapter.setRemoveClickListener(id -> removeUser(id));
        getData(0);
    }

    /**
     * Every page, including offset 0, is appended; nothing here clears the list before adding.
     */
    private void getData(int offset) {
        VKRequest request = new VKRequest("fave.getUsers", VKParameters.from("fields", "photo_100", "count", 20, "offset", offset));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    ArrayList<User> users = new ArrayList<>();
                    // The user objects sit in the items array under response.
                    JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        // Each item adds an empty User and then fills it through the last index.
                        users.add(new User());
                        // photo_100 is read with getString, so an item without it throws and the
                        // whole page is dropped by the catch below.
                        users.get(users.size() - 1).setPhoto100(items.getJSONObject(i).getString("photo_100"));
                        // Names are set only when first_name is present and not null, and
                        // last_name is read only in that case.
                        if (!items.getJSONObject(i).isNull("first_name")) {
                            users.get(users.size() - 1).setFirstName(items.getJSONObject(i).getString("first_name"));
                            users.get(users.size() - 1).setLastName(items.getJSONObject(i).getString("last_name"));
                        }
                        users.get(users.size() - 1).setId(items.getJSONObject(i).getString("id"));
                    }
                    // Users are added only after the whole page has parsed without an error.
                    addData(users);
                } catch (JSONException e) {
                    // A parse error is only logged. No onError is overridden, so failed requests
                    // show nothing on screen.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs for every page, so the empty-state text reflects the total row count. For example, a
     * first page with zero items shows it.
     */
    private void addData(ArrayList<User> users) {
        adapter.addData(users);
        if (adapter.getItemCount() == 0)
            noOrdersText.setVisibility(View.VISIBLE);
        else
            noOrdersText.setVisibility(View.GONE);
    }

    /**
     * The completion handler ignores the result, and the row is already gone locally, so a failed
     * removal does not bring the row back.
     */
    private void removeUser(String id) {
        VKRequest request = new VKRequest("fave.removeUser", VKParameters.from("user_id", id));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
            }
        });
    }

    /**
     * Holds the loaded users in memory and reports remove taps through removeClick.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        private ArrayList<User> users = new ArrayList<>();
        private RemoveClick removeClick;

        public void addData(ArrayList<User> users) {
            // notifyDataSetChanged rebinds every row, not just the new ones.
            this.users.addAll(users);
            notifyDataSetChanged();
        }

        public void setRemoveClickListener(RemoveClick removeClick) {
            // Only one listener is kept; a later call replaces it.
            this.removeClick = removeClick;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_item_friends, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Picasso loads the photo asynchronously into this row's image.
            Picasso.with(holder.image.getContext()).load(users.get(position).getPhoto100()).into(holder.image);
            // The title joins the first and last name with a space.
            holder.title.setText(users.get(position).getFirstName() + " " + users.get(position).getLastName());
            // The remove icon is made visible on every bound row.
            holder.userRemove.setVisibility(View.VISIBLE);
            holder.userRemove.setOnClickListener(v -> {
                // The position is read at tap time rather than captured at bind time, because
                // earlier removals may have shifted it. NO_POSITION shows up during a pending
                // layout change and is ignored.
                int current = holder.getAdapterPosition();
                if (removeClick != null && current != RecyclerView.NO_POSITION) {
                    // The callback gets the id before the row is removed, so it is read from the
                    // right user.
                    removeClick.onClick(users.get(current).getId());
                    removeItem(current);
                }
            });
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        private void removeItem(int position) {
            // For example, in a list of 5, removing position 1 leaves 4 users and reports a
            // removal at 1.
            users.remove(position);
            notifyItemRemoved(position);
            // Rebind the following rows so their click handlers get the shifted positions
            notifyItemRangeChanged(position, users.size());
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView image;
            private TextView title;
            private ImageView userRemove;

            public ViewHolder(View itemView) {
                super(itemView);
                // The whole row opens the user, while the remove icon has its own listener, set in
                // onBindViewHolder.
                itemView.setOnClickListener(this);
                image = (ImageView) itemView.findViewById(R.id.image);
                userRemove = (ImageView) itemView.findViewById(R.id.user_remove);
                title = (TextView) itemView.findViewById(R.id.text_comment);
                // In night mode the title uses the white night text colour.
                if (DisplayMetrics.isNightMode())
                    title.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_white_text));
            }

            @Override
            public void onClick(View v) {
                // Taps that land while positions are being updated are ignored.
                int current = getAdapterPosition();
                if (current == RecyclerView.NO_POSITION)
                    return;
                new ClickUser(image.getContext(), users.get(current).getId());
            }
        }
    }

    /**
     * Carries the VK id of the user whose remove button was tapped.
     */
    public interface RemoveClick {
        void onClick(String id);
    }
}
