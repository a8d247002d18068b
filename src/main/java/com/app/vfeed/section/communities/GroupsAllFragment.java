/*
 * Shows an owner's communities in an endlessly scrolling list and lets the user search them.
 * getData loads pages through execute.groups_get, stores the counters in GroupsPagerData and keeps
 * every loaded item in usersOld. getSearch merges local matches from usersOld with groups.search
 * results, skipping ids already in usersOld. Both methods end in addData, which replaces or
 * appends adapter rows and toggles the empty-state text. The search field, the scroll listener and
 * the type listener registered through GroupsData all call into these two methods, and whether q
 * is empty decides which one paging uses.
 */
package com.app.vfeed.section.communities;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.BaseFragment;
import com.app.vfeed.activity.PlayerBaseActivity;
import com.app.vfeed.model.User;
import com.app.vfeed.share_controller.Transliteration;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.app.vfeed.utils.GetDataFromVK;
import com.app.vfeed.utils.ParseData;
import com.app.vfeed.utils.SharedHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupsAllFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private GroupsAdapter adapter;
    /**
     * q is the current search text, and an empty q means browse mode; getSearch compares its
     * captured query with q to drop answers that arrive after the text has changed.
     */
    private String ownerId, q = "";
    private View view;
    /**
     * Either empty or "admin"; set by the community type listener and sent as filter_admin on
     * every getData call.
     */
    private String filterAdmin = "";
    /**
     * Items loaded in browse mode: replaced on an offset-0 load and extended on later pages.
     * Search uses it for local name matches and to skip duplicate ids.
     */
    private ArrayList<User> usersOld = new ArrayList<>();
    /**
     * Number of server items fetched so far for the current search query.
     */
    private int searchOffset;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Resets the shared search flag whenever the view is built, so a flag left over from an
        // earlier instance does not carry over.
        GroupsData.setSearch(false);
        view = inflater.inflate(R.layout.recycler_view, container, false);
        ButterKnife.bind(this, view);
        // This is only the default; getData replaces it with GroupsPagerFragment.ownerId whenever
        // that is non-empty.
        ownerId = SharedHelper.getString("ownerId", "");
        initUI();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The search menu is withdrawn while paused and turned back on in onResume.
        setHasOptionsMenu(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GroupsData.setSearch(false);
        // The listener is static, so it is replaced with a no-op; otherwise a type change after
        // destruction would still call getData on this fragment's dead view.
        GroupsData.setCommunitiesTypeChangeListener(type -> {});
        // The action bar or its custom view may be absent, and the resulting NullPointerException
        // is caught and logged.
        try {
            TextView button = (TextView) ((AppCompatActivity)getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.all_photo_button);
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            button.setText("");
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void initUI() {
        // Building the list needs a host activity, so nothing is set up while the fragment is
        // detached.
        if (isAdded()) {
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            adapter = new GroupsAdapter(0);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(llm) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // Without a query the offset is the current row count; in search mode it is
                    // the number of server items fetched so far. Without a query, more rows are
                    // fetched only once over 1000 are loaded. In search mode the threshold is 20,
                    // which matches the groups.search page size.
                    if (q.length() == 0) {
                        if (totalItemsCount > 1000) getData(adapter.getItemCount());
                    } else {
                        if (totalItemsCount >= 20) getSearch(searchOffset);
                    }
                }

                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    // Scrolling down hides the floating button and scrolling up shows it; the host
                    // must be a PlayerBaseActivity or the cast fails.
                    if (dy > 0)
                        ((PlayerBaseActivity) getActivity()).animateCloseFab();
                    else
                        ((PlayerBaseActivity) getActivity()).animateOpenFab();
                }
            });
            showPb();
            getData(0);
            // Community ids are passed with a minus sign in front, so id 123 is opened as "-123".
            adapter.setClickListener(user -> new ClickUser(getActivity(), "-" + user.getId()));
            // Type 0 clears the admin filter and type 1 sets it; both reload from offset 0. Any
            // other value is ignored.
            GroupsData.setCommunitiesTypeChangeListener(type -> {
                switch (type) {
                    case 0:
                        filterAdmin = "";
                        getData(0);
                        break;
                    case 1:
                        filterAdmin = "admin";
                        getData(0);
                        break;
                }
            });
        }
    }

    private void getData(int offset) {
        if (!GroupsPagerFragment.ownerId.equals("")) {
            ownerId = GroupsPagerFragment.ownerId;
        }
        String request = "execute.groups_get";
        // Parameters are alternating name/value pairs, so offset 0 for the admin view sends
        // offset=0, user_id=<ownerId>, filter_admin=admin.
        String[] param = {"offset", String.valueOf(offset), "user_id", ownerId, "filter_admin", filterAdmin};
        GetDataFromVK getDataFromVK = new GetDataFromVK();
        getDataFromVK.setReqParam(request, param, new GetDataFromVK.GetResponseInterface() {
            @Override
            public void getResponseVK(VKResponse response) {
                try {
                    // The counters are read in order, so a missing key skips the counters after
                    // it; the list is still parsed below.
                    GroupsPagerData.setCountAll(response.json.getJSONObject("response").getJSONObject("groups").getInt("count"));
                    GroupsPagerData.setCountInvites(response.json.getJSONObject("response").getInt("count_invites"));
                    GroupsPagerData.setCountEvents(response.json.getJSONObject("response").getInt("count_events"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ParseData parseData = new ParseData(getActivity(), response);
                parseData.getGroupsList(new ArrayList<>(), (users, countfact) -> {
                    // A first page replaces both the rows and usersOld (copied into a new list);
                    // later pages append to both.
                    if (offset == 0) {
                        addData(true, users);
                        usersOld = new ArrayList<>(users);
                    } else {
                        addData(false, users);
                        usersOld.addAll(users);
                    }
                });
            }

            @Override
            public void onErrorResponse(String error) {
                // GetDataFromVK retries code 6 by itself, and that answer comes later.
                if (error.contains("code: 6")) return;
                hidePb();
                // The empty-state text appears only when no rows are on screen, so a failed later
                // page leaves the loaded rows visible.
                if (adapter.getItemCount() == 0)
                    view.findViewById(R.id.noOrdersText).setVisibility(View.VISIBLE);
            }
        });
    }

    private void getSearch(int offset) {
        // Captures the query this request is for. If the user types "ab" and then "abc", the
        // answer for "ab" fails the check below and is dropped.
        final String query = q;
        VKRequest request = new VKRequest("groups.search", VKParameters.from("q", q, "offset", offset, "count", 20));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (!query.equals(q)) return;
                try {
                    ArrayList<User> users = new ArrayList<>();
                    // Only the first page puts local matches first: loaded items whose name
                    // contains the query, or its transliteration, ignoring case.
                    if (offset == 0) {
                        for (int i = 0; i < usersOld.size(); i++) {
                            if (usersOld.get(i).getFirstName().toLowerCase().contains(q.toLowerCase()) || usersOld.get(i).getFirstName().toLowerCase().contains(new Transliteration().with(q.toLowerCase()))) {
                                users.add(usersOld.get(i));
                            }
                        }
                    }
                    JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                    // The offset advances by the number of items the server returned, not the
                    // number kept. Offset 20 with 20 items gives 40 even when some were skipped as
                    // duplicates.
                    searchOffset = offset + items.length();
                    for (int i = 0; i < items.length(); i++) {
                        boolean isNewItem = true;
                        // Linear scan by id against usersOld, so a community already in the loaded
                        // list is not added a second time from the server results.
                        for (int j = 0; j < usersOld.size(); j++) {
                            if (items.getJSONObject(i).getString("id").equals(usersOld.get(j).getId())) {
                                isNewItem = false;
                                break;
                            }
                        }
                        if (isNewItem) {
                            users.add(new User());
                            users.get(users.size() - 1).setPhoto100(items.getJSONObject(i).getString("photo_100"));
                            users.get(users.size() - 1).setFirstName(items.getJSONObject(i).getString("name"));
                            users.get(users.size() - 1).setId(items.getJSONObject(i).getString("id"));
                            users.get(users.size() - 1).setTypeGroup(items.getJSONObject(i).getString("type"));
                            // is_closed and start_date are set only when present and non-null in
                            // the item.
                            if (!items.getJSONObject(i).isNull("is_closed")) {
                                users.get(users.size() - 1).setIsClosedGroup(items.getJSONObject(i).getString("is_closed"));
                            }
                            if (!items.getJSONObject(i).isNull("start_date")) {
                                users.get(users.size() - 1).setStartDate(items.getJSONObject(i).getLong("start_date"));
                            }
                        }
                    }
                    if (offset == 0) {
                        addData(true, users);
                    } else {
                        addData(false, users);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VKError error) {
                if (isAdded()) {
                    // too many requests: retry after a second
                    if (error.toString().contains("code: 6")) {
                        // On code 6 the same offset is requested again after 1000 ms; other errors
                        // are not retried.
                        new Handler().postDelayed(() -> getSearch(offset), 1000);
                    }
                    super.onError(error);
                }
            }
        });
    }

    private void addData(boolean isFirst, ArrayList<User> users) {
        // Shared end point of browse and search results: replaces the rows on a first page,
        // appends otherwise, then shows the empty-state text only when the adapter has no rows.
        hidePb();
        if (isFirst)
            adapter.setData(users);
        else
            adapter.addData(users);
        if (adapter.getItemCount() == 0)
            view.findViewById(R.id.noOrdersText).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.noOrdersText).setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }
        searchView.setIconifiedByDefault(true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change switches to search mode and sends a new request. Clearing the
                // text reloads the browse list from offset 0.
                GroupsData.setSearch(true);
                q = newText;
                if (newText.length() == 0) {
                    getData(0);
                } else {
                    getSearch(0);
                }
                return false;
            }
        });
        searchView.setOnCloseListener(() -> {
            // Closing the search view clears the shared flag but leaves q and the list as they
            // were.
            GroupsData.setSearch(false);
            return true;
        });
        searchView.setOnTouchListener((v, event) -> {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
            return true;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
    }
}
