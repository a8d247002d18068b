/*
 * Loads a group's members with the VK groups.getMembers request, limited to friends when all is
 * false. Each getData call returns its own PublishSubject, which emits the parsed list once and
 * never completes. initUI first tears down any previous run with destroy, wires the list, and
 * loads the first page. With a search query q, one request fetches up to 1000 members and Search
 * filters them, so paging is turned off. The isDestroyed flag drops responses that arrive after
 * destroy.
 */
package com.app.vfeed.section.communities.members;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.vfeed.R;
import com.app.vfeed.data.model.user.User;
import com.app.vfeed.share_controller.Search;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.google.gson.Gson;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsMembersPresenter {

    /**
     * Set by destroy and cleared by initUI. Callbacks check it before touching views or the
     * adapter.
     */
    private boolean isDestroyed;

    private View noOrdersText;
    private View progressBar;
    private GroupsMembersAdapter adapter;
    private String groupId, q;
    private boolean all;
    private Search search = new Search();
    private Disposable searchDisposable;

    public void destroy() {
        isDestroyed = true;

        if (searchDisposable != null)
            searchDisposable.dispose();

        destroySearch();
    }

    public void initUI(View view, String groupId, boolean all, String q) {
        // Stops any earlier search first, then clears the flag so the new requests can deliver
        // again.
        destroy();
        isDestroyed = false;

        this.all = all;
        this.q = q;
        this.groupId = groupId;

        noOrdersText = view.findViewById(R.id.noOrdersText);
        progressBar = view.findViewById(R.id.pb);
        progressBar.setVisibility(View.VISIBLE);

        adapter = new GroupsMembersAdapter();
        adapter.setOnClick(user -> {
            // The Long user id is narrowed to int with intValue before being passed on.
            new ClickUser(view.getContext(), user.getId().intValue());
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Paging is used only without a query, because a query load already filtered up to
                // 1000 members in one go. The next offset is the current row count, for example 40
                // after two pages.
                if (q == null || q.length() <= 0) {
                    getData(adapter.getItemCount())
                            .subscribe(users -> {
                                addData(users);
                            }, throwable -> {
                                throwable.printStackTrace();
                            });
                }
            }
        });

        // PublishSubject does not replay, so only values emitted after this subscribe reach
        // setData.
        getData(0).subscribe(users -> {
            setData(users);
        }, throwable -> {
            throwable.printStackTrace();
        });
    }

    private void setData(ArrayList<User> users) {
        // The progress bar is hidden even after destroy, and only the list and the empty label are
        // skipped.
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        if (!isDestroyed) {
            if (adapter != null) {
                adapter.setData(users);
            }

            // An empty result shows the noOrdersText label instead of an empty list.
            if (users.size() == 0) {
                noOrdersText.setVisibility(View.VISIBLE);
            } else {
                noOrdersText.setVisibility(View.GONE);
            }
        }
    }

    private void addData(ArrayList<User> users) {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        if (!isDestroyed && adapter != null)
            adapter.addData(users);
    }

    /**
     * Requests 20 members from offset, or 1000 when a query is set. A group id such as "-123" is
     * sent as "123" because every minus sign is removed. An error or a null items array emits
     * nothing, so subscribers then receive no value.
     */
    private Observable<ArrayList<User>> getData(int offset) {
        int count = 20;

        if (q != null && q.length() > 0)
            count = 1000;

        // An empty filter requests all members, and "friends" restricts the result to friends.
        String filter = "";
        if (!all)
            filter = "friends";

        PublishSubject<ArrayList<User>> result = PublishSubject.create();

        VKRequest request = new VKRequest("groups.getMembers", VKParameters.from(
                "group_id", groupId.replace("-", ""),
                "count", count,
                "offset", offset,
                "fields", "photo_100, online",
                "filter", filter));

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (isDestroyed)
                    return;

                try {
                    if (!response.json.getJSONObject("response").isNull("items")) {
                        JSONArray items = response.json.getJSONObject("response").getJSONArray("items");

                        // With a query, parsing runs on the io scheduler and Search's filtered
                        // list is emitted instead of the raw one.
                        if (q != null && q.length() > 0) {
                            Single.just(1)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(Schedulers.io())
                                    .map(integer -> {
                                        return parseUsers(items);
                                    })
                                    .subscribe(users -> {
                                        search.searchGroupMembers(users, q, users1 -> result.onNext(users1));
                                    }, throwable -> {
                                        throwable.printStackTrace();
                                    });
                        } else {
                            result.onNext(parseUsers(items));
                        }
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(VKError error) {
                // Only the progress bar is hidden. The subject never emits, so no subscriber is
                // called.
                super.onError(error);

                if (!isDestroyed && progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });

        return result;
    }

    private void destroySearch() {
        if (search != null)
            search.destroySearch();
    }

    /**
     * Maps each JSON item to a User with Gson. An item that cannot be read as an object is
     * skipped, and a null array gives an empty list.
     */
    private ArrayList<User> parseUsers(JSONArray jsonArray) {
        ArrayList<User> users = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObjectUser = jsonArray.getJSONObject(i);
                    users.add(new Gson().fromJson(jsonObjectUser.toString(), User.class));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return users;
    }
}
