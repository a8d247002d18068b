/*
 * Shows the user's saved links in an endless list and lets each row be removed. setAdapter wires
 * the adapter, a scroll listener that pages through "fave.getLinks" 20 at a time, and a remove
 * callback, then loads the first page. getData turns each page into User rows, and addData appends
 * them and toggles the empty text. A remove tap goes to removeUser, which sends "fave.removeLink"
 * and drops the matching row only when the request completes. Scrolling also hides or shows the
 * host activity's floating button.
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity;
import com.app.vfeed.model.User;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.squareup.picasso.Picasso;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FaveLinksFragment extends Fragment {

    /**
     * Both views are filled by ButterKnife.bind in onCreateView and are null before it.
     */
    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.noOrdersText)
    TextView noOrdersText;

    /**
     * Shared by the scroll listener, getData, addData and removeUser; it is created in setAdapter.
     */
    private Adapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view, container, false);
        // Binding has to come before setAdapter, which uses recyclerView right away.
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

        // The offset for the next page is the current row count, so after the first 20 rows the
        // next request uses offset 20.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                getData(adapter.getItemCount());
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy above 0 means scrolling toward later rows and hides the button; dy of 0 or
                // less shows it. The cast requires the host to be a PlayerBaseActivity.
                if (dy > 0) {
                    ((PlayerBaseActivity) getActivity()).animateCloseFab();
                } else {
                    ((PlayerBaseActivity) getActivity()).animateOpenFab();
                }
            }
        });

        // Remove taps in the adapter call removeUser with the tapped row's link id.
        adapter.setRemoveClickListener(FaveLinksFragment.this::removeUser);

        // First page at offset 0; later pages come only from onLoadMore.
        getData(0);
    }

    private void getData(int offset) {
        VKRequest request = new VKRequest("fave.getLinks", VKParameters.from("fields", "photo_100", "count", 20, "offset", offset));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // One item missing id or url throws before addData. The whole page is
                // then dropped and only a stack trace is printed.
                try {
                    ArrayList<User> users = new ArrayList<>();
                    JSONArray items = response.json.getJSONObject("response").getJSONArray("items");

                    for (int i = 0; i < items.length(); i++) {
                        users.add(new User());
                        // A missing photo_100 leaves the photo url null rather than throwing.
                        users.get(users.size() - 1).setPhoto100(items.getJSONObject(i).optString("photo_100", null));

                        // Without a non-null title the first and last names are not set here.
                        if (!items.getJSONObject(i).isNull("title")) {
                            users.get(users.size() - 1).setFirstName(items.getJSONObject(i).getString("title"));
                            users.get(users.size() - 1).setLastName("");
                        }

                        users.get(users.size() - 1).setId(items.getJSONObject(i).getString("id"));
                        users.get(users.size() - 1).setLink(items.getJSONObject(i).getString("url"));
                    }

                    addData(users);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Appends rather than replaces, then decides the empty text from the total, so the text shows
     * only when no row at all has been loaded.
     */
    private void addData(ArrayList<User> users) {
        adapter.addData(users);

        if (adapter.getItemCount() == 0)
            noOrdersText.setVisibility(View.VISIBLE);
        else
            noOrdersText.setVisibility(View.GONE);
    }

    /**
     * The row is removed locally only after this request completes. A failed request keeps the row.
     */
    private void removeUser(String id) {
        VKRequest request = new VKRequest("fave.removeLink", VKParameters.from("link_id", id));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // Searches by id instead of by position, because rows may have moved between the
                // tap and the response; only the first match is removed, and nothing happens if
                // the id is gone.
                for (int i = 0; i < adapter.users.size(); i++) {
                    if (id.equals(adapter.users.get(i).getId())) {
                        adapter.removeItem(i);
                        break;
                    }
                }
            }

            @Override
            public void onError(VKError error) {
                // The error can arrive after the fragment is detached, when there is no activity
                // to show a toast.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Не удалось удалить ссылку", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * The row list is private, but the outer fragment reads it directly in removeUser to find the
     * row to drop.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        private ArrayList<User> users = new ArrayList<>();
        private RemoveClick removeClick;

        /**
         * A tap anywhere on the row opens the group; the remove icon has its own listener set in
         * onBindViewHolder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView image, userRemove;
            private TextView title;

            public ViewHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);

                image = (ImageView) itemView.findViewById(R.id.image);
                userRemove = (ImageView) itemView.findViewById(R.id.user_remove);

                title = (TextView) itemView.findViewById(R.id.text_comment);

                if (DisplayMetrics.isNightMode()) {
                    title.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_white_text));
                }

            }

            @Override
            public void onClick(View v) {
                // the group id follows the first "_" found from index 2 of the link id
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // With no "_" at or after index 2, indexOf gives -1 and pos becomes 0, so the tap
                // does nothing. For an id "xy_42", the search finds index 2, pos is 3, and the id
                // opened is "-42".
                int pos = users.get(getAdapterPosition()).getId().indexOf("_", 2) + 1;

                if (pos > 0) {
                    String id = "-" + users.get(getAdapterPosition()).getId().substring(pos);
                    new ClickUser(image.getContext(), id);
                }
            }
        }

        /**
         * Appends a page and refreshes every row, since the new rows are added after the existing
         * ones.
         */
        public void addData(ArrayList<User> users) {
            this.users.addAll(users);

            notifyDataSetChanged();
        }

        public void setRemoveClickListener(FaveLinksFragment.RemoveClick removeClick) {
            this.removeClick = removeClick;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_item_friends, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each bind loads the row's photo_100 url into the image.
            Picasso.with(holder.image.getContext())
                    .load(users.get(position).getPhoto100())
                    .into(holder.image);
            holder.title.setText(users.get(position).getFirstName() + " " + users.get(position).getLastName());

            // The listener reads the row's current position at click time and ignores a row
            // that is leaving.
            holder.userRemove.setVisibility(View.VISIBLE);
            holder.userRemove.setOnClickListener(v -> {
                int current = holder.getAdapterPosition();
                if (removeClick != null && current != RecyclerView.NO_POSITION) {
                    removeClick.onClick(users.get(current).getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        /**
         * The row is removed from the list before notifying. notifyItemRangeChanged then rebinds
         * the rows from this position on, so the positions they hold stay current.
         */
        private void removeItem(int position) {
            users.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, users.size());
        }
    }

    /**
     * Receives the id of the link whose remove icon was tapped.
     */
    public interface RemoveClick {
        void onClick(String id);
    }
}
