/*
 * Shows a paged list of groups requested with type 1 through execute.groups_get, for the owner id
 * from SharedHelper or, when set, from GroupsPagerFragment.ownerId. initUI builds a fresh adapter
 * and scroll listener on every resume and loads from offset 0. It also registers itself in
 * GroupsPagerData and GroupsData, so a changed events count rebuilds the list and a menu choice
 * reloads it. onDestroy swaps those static listeners for empty lambdas so they stop calling into a
 * dead fragment.
 */
package com.app.vfeed.section.communities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity;
import com.app.vfeed.model.User;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.app.vfeed.utils.GetDataFromVK;
import com.app.vfeed.utils.ParseData;
import com.app.vfeed.utils.SharedHelper;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.Collections;

public class GroupsEventsFragment extends Fragment {

    private String ownerId;
    /**
     * Sent as filter_admin. It is empty by default, becomes "admin" after menu type 1, and is kept
     * for every later page request.
     */
    private String filterAdmin = "";
    private RecyclerView recyclerView;
    private GroupsAdapter adapter;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recycler_view, container, false);
        ownerId = SharedHelper.getString("ownerId", "");
        GroupsData.setSearch(false);
        return view;
    }

    @Override
    public void onResume() {
        initUI();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GroupsData.setSearch(false);
        GroupsPagerData.setUpdateEventsListener(() -> {});
        GroupsData.setEventsTypeChangeListener(type -> {});
    }

    private void initUI() {
        if (isAdded()) {

            // A non-empty pager owner id wins over the stored one, so the list follows the profile
            // the pager was opened for.
            if (!GroupsPagerFragment.ownerId.equals("")) {
                ownerId = GroupsPagerFragment.ownerId;
            }

            final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            adapter = new GroupsAdapter(0);
            recyclerView = view.findViewById(R.id.recycler);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(adapter);

            // Clearing first keeps repeated resumes from stacking endless-scroll listeners on the
            // same RecyclerView.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(llm) {

                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // Further pages load only once the listener reports more than 1000 items, with
                    // the adapter's current item count as the offset. With fewer items, reaching
                    // the end requests nothing.
                    if (totalItemsCount>1000) {
                        getData(adapter.getItemCount(), ownerId);
                    }
                }

                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    // Requires the host activity to be a PlayerBaseActivity. A downward scroll
                    // hides the FAB and any other scroll, including dy of 0, shows it.
                    if (dy > 0)
                        // Scroll Down
                        ((PlayerBaseActivity) getActivity()).animateCloseFab();
                    else
                        // Scroll Up
                        ((PlayerBaseActivity) getActivity()).animateOpenFab();
                }
            });
            getData(0, ownerId);

            // Group ids are passed to ClickUser with a leading minus sign.
            adapter.setClickListener(user -> new ClickUser(getActivity(), "-" + user.getId()));

            // initUI is the update listener, so GroupsPagerData.setCountEvents with a changed
            // value rebuilds this whole list.
            GroupsPagerData.setUpdateEventsListener(this::initUI);

            // Both types reload from offset 0, so the new filter replaces the list instead of
            // appending to it. Any other type value is ignored.
            GroupsData.setEventsTypeChangeListener(type -> {
                switch (type) {
                    case 0:
                        filterAdmin = "";
                        getData(0, ownerId);
                        break;
                    case 1:
                        filterAdmin = "admin";
                        getData(0, ownerId);
                        break;
                }
            });
        }
    }

    private void getData(final int offset, String ownerId) {
        String request = "execute.groups_get";
        String[] param = new String[]{"offset", String.valueOf(offset), "type", "1", "user_id", ownerId, "filter_admin", filterAdmin};
        GetDataFromVK getDataFromVK = new GetDataFromVK();
        getDataFromVK.setReqParam(request, param, new GetDataFromVK.GetResponseInterface() {
            @Override
            public void getResponseVK(VKResponse response) {
                ParseData parseData = new ParseData(getActivity(), response);
                parseData.getGroupsList(new ArrayList<>(), (users, countfact) -> {
                    // Sorting is done per response, newest start date first. For example, start
                    // dates 100, 300, 200 become 300, 200, 100. Pages appended later are not
                    // merged into this order.
                    Collections.sort(users, (o1, o2) -> Long.compare(o2.getStartDate(), o1.getStartDate()));
                    // Offset 0 replaces the adapter contents and updates the empty-state text.
                    // Later offsets only append.
                    if (offset == 0)
                        setData(users);
                    else
                        addData(users);
                });
            }

            @Override
            public void onErrorResponse(String error) {

            }
        });
    }

    private void addData(ArrayList<User> users) {
        adapter.addData(users);
    }

    private void setData(ArrayList<User> users) {
        adapter.setData(users);
        // The empty-state view is toggled only on a full replace, not on appended pages.
        if (adapter.getItemCount() == 0)
            view.findViewById(R.id.noOrdersText).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.noOrdersText).setVisibility(View.GONE);
    }
}
