/*
 * Lists group invites from execute.groups_get with type 2 and lets the user accept or decline each
 * one. Every resume builds a new adapter and loads from offset 0. Each response is parsed by hand
 * into User objects and appended, while its count_invites goes to GroupsPagerData. Accepting or
 * declining sends groups.join or groups.leave and then refreshes all three pager counters, which
 * can in turn make the events list reload through GroupsPagerData.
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
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupsInvitesFragment extends Fragment {

    private RecyclerView recyclerView;
    private GroupsAdapter adapter;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recycler_view, container, false);
        // Clears the search flag, which lets the pager's onResume install its custom action bar.
        GroupsData.setSearch(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // setAdapter runs after super.onResume and builds a new adapter every time, so loading
        // from offset 0 always starts from an empty list.
        setAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GroupsData.setSearch(false);
    }

    private void setAdapter() {
        if (isAdded()) {
            final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            adapter = new GroupsAdapter(2);
            recyclerView = view.findViewById(R.id.recycler);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(adapter);

            // Cleared first so repeated resumes leave a single endless-scroll listener.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(llm) {

                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // There is no threshold here. Each end-of-list event asks for the next page,
                    // using the number of rows already shown as the offset.
                    getData(adapter.getItemCount());
                }

                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    if (dy > 0) {
                        // Scroll Down
                        ((PlayerBaseActivity) getActivity()).animateCloseFab();
                    } else {
                        // Scroll Up
                        ((PlayerBaseActivity) getActivity()).animateOpenFab();
                    }
                }
            });
            getData(0);

            adapter.setClickListener(user -> new ClickUser(getActivity(), "-" + user.getId()));

            // isAdd true joins the group and false leaves it. When the request completes, only the
            // counters are refreshed.
            adapter.setButtonsClickListener((user, isAdd) -> {
                String req = "groups.join";
                if (!isAdd) {
                    req = "groups.leave";
                }
                VKRequest request = new VKRequest(req, VKParameters.from("group_id", user.getId()));
                request.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        updateCounters();
                    }
                });

            });

        }
    }

    private void getData(int offset) {
        // Offset goes in as an int. Type 2 selects the invites block of the execute response.
        VKRequest request = new VKRequest("execute.groups_get", VKParameters.from("type", "2", "offset", offset));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    // The invite total is published before the items are parsed, so the tab title
                    // updates even if reading the items then fails.
                    GroupsPagerData.setCountInvites(response.json.getJSONObject("response").getInt("count_invites"));
                    ArrayList<User> users = new ArrayList<>();
                    JSONArray items = response.json.getJSONObject("response").getJSONObject("invites").getJSONArray("items");
                    JSONArray groupsInfo = new JSONArray();
                    JSONArray profiles = new JSONArray();
                    // groups_info and profiles are read only when there is at least one item.
                    // Otherwise they stay empty arrays and the lookup loops below do nothing.
                    if (items.length() > 0) {
                        groupsInfo = response.json.getJSONObject("response").getJSONArray("groups_info");
                        profiles = response.json.getJSONObject("response").getJSONObject("invites").getJSONArray("profiles");
                    }
                    for (int i = 0; i < items.length(); i++) {
                        users.add(new User());
                        users.get(i).setId(items.getJSONObject(i).getString("id"));
                        users.get(i).setFirstName(items.getJSONObject(i).getString("name"));
                        users.get(i).setIsClosedGroup(items.getJSONObject(i).getString("is_closed"));
                        users.get(i).setTypeGroup(items.getJSONObject(i).getString("type"));
                        users.get(i).setPhoto100(items.getJSONObject(i).getString("photo_100"));
                        // Linear lookup by id for the member count. The first match wins, and if
                        // no entry matches, the followers count is not set.
                        for (int j = 0; j < groupsInfo.length(); j++) {
                            if (items.getJSONObject(i).getString("id").equals(groupsInfo.getJSONObject(j).getString("id"))) {
                                users.get(i).setFollowersCount(groupsInfo.getJSONObject(j).getString("members_count"));
                                break;
                            }
                        }

                        // Resolves invited_by to the inviter's first and last name and id. The
                        // first match wins, and an unmatched inviter leaves both unset.
                        for (int j = 0; j < profiles.length(); j++) {
                            if (profiles.getJSONObject(j).getString("id").equals(items.getJSONObject(i).getString("invited_by"))) {
                                users.get(i).setInvitedBy(profiles.getJSONObject(j).getString("first_name") + " " + profiles.getJSONObject(j).getString("last_name"));
                                users.get(i).setInvitedById(profiles.getJSONObject(j).getString("id"));
                                break;
                            }
                        }

                    }
                    // Every page, including offset 0, is appended. The fresh adapter from
                    // setAdapter is what keeps a reload from duplicating rows.
                    addData(users);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void addData(ArrayList<User> users) {
        adapter.addData(users);
        // The empty-state text is checked again after every append, so it shows only while the
        // adapter is still empty.
        if (adapter.getItemCount() == 0) {
            view.findViewById(R.id.noOrdersText).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.noOrdersText).setVisibility(View.GONE);
        }
    }

    /**
     * Sends execute.groups_get with no parameters and stores the three totals in GroupsPagerData
     * in the order all, invites, events. Each setter notifies the tab-title listener.
     */
    private void updateCounters() {
        String request = "execute.groups_get";
        String[] param = new String[]{};
        GetDataFromVK getDataFromVK = new GetDataFromVK();
        getDataFromVK.setReqParam(request, param, new GetDataFromVK.GetResponseInterface() {
            @Override
            public void getResponseVK(VKResponse response) {
                try {
                    GroupsPagerData.setCountAll(response.json.getJSONObject("response").getJSONObject("groups").getInt("count"));
                    GroupsPagerData.setCountInvites(response.json.getJSONObject("response").getInt("count_invites"));
                    // Called last, so by the time a changed events total fires the events-list
                    // hook, the other two counters are already stored.
                    GroupsPagerData.setCountEvents(response.json.getJSONObject("response").getInt("count_events"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(String error) {

            }
        });
    }

}
