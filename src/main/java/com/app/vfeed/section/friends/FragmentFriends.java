/*
 * Builds the friend list tab. Cached friends are shown first, then two execute.friends_get
 * requests, one ordered by hints and one by name, replace them, and the merged result is written
 * back to the cache. The name-ordered response also fills shared state in FriendsData: the online
 * user list, its listener, and the tab counters listener that the pager registers. A search field
 * filters the loaded users locally and appends matches from users.search. One Disposable guards
 * the whole load, so late results are ignored once a search starts or the fragment is destroyed.
 */
package com.app.vfeed.section.friends;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.app.vfeed.R;
import com.app.vfeed.activity.MainActivity;
import com.app.vfeed.model.User;
import com.app.vfeed.share_controller.Search;
import com.app.vfeed.utils.ParcelToShared;
import com.app.vfeed.utils.ParseData;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.json.JSONException;

public class FragmentFriends extends Fragment {

    private final String HINTS = "hints";
    private final String NAME = "name";

    /**
     * The root view is kept so the search callbacks can rebuild the adapter or rerun init on it.
     */
    private View v;

    private SetFriendsAdapter setFriendsAdapter;

    private interface Result{
        void onSuccess(ArrayList<User> users);
    }

    private interface ResultUsersVK {
        void onSuccess(ArrayList<User> users, int allCounter, int reqCounter, int mutualCount);
    }

    /**
     * The callback for the newest global search. It is replaced on each query change and set to
     * null when the query is cleared, so older responses fail the identity check in
     * getGlobalSearchUsers.
     */
    private ResultUsersVK resultUsersVKGlobal;

    /**
     * The users that local search filters: the cached list at first, then the name-ordered
     * response.
     */
    private ArrayList<User> usersAll = new ArrayList<>();
    /**
     * The hints-ordered users, restored when the query is cleared; this stays empty until the
     * first network load completes.
     */
    private ArrayList<User> usersStart = new ArrayList<>();

    private Disposable getFriendsCacheDisposable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        v = inflater.inflate(R.layout.fragment_friend_list, null);

        init(v);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void init(View v) {

        // The spinner stays visible until setProgressBar runs with the first list.
        v.findViewById(R.id.pb).setVisibility(View.VISIBLE);

        ParcelToShared parcelToShared = new ParcelToShared();
        getFriendsCacheDisposable = parcelToShared.getFriends()
                .subscribe(usersCache -> {
                    // Skips the cache emission if a search has already disposed the subscription.
                    if (!getFriendsCacheDisposable.isDisposed()) {
                        setProgressBar(v, usersCache.size());
                        setFriendsAdapter = new SetFriendsAdapter(getActivity(), v, false, false, usersCache);
                        usersAll = new ArrayList<>(usersCache);

                        // The name-ordered request starts only after the hints response arrives,
                        // so both lists are at hand when the merged list is built.
                        getData(HINTS, 0, FriendsData.getOwnerId(), usersHINTS -> {

                            getData(NAME, 0, FriendsData.getOwnerId(), users1NAME -> {

                                // Checked again because the two network round trips may finish
                                // after a search has started or after onDestroy.
                                if (!getFriendsCacheDisposable.isDisposed()) {
                                    ArrayList<User> usersResult = new ArrayList<>();
                                    usersResult.addAll(usersHINTS);
                                    usersResult.addAll(users1NAME);
                                    // Hints come first, then the name list; e.g. 5 hints and 120
                                    // named friends give 125 rows, which is also the size
                                    // setProgressBar checks.
                                    parcelToShared.setFriends(usersResult);
                                    setProgressBar(v, usersResult.size());
                                    setFriendsAdapter.updateAdapter(usersResult);
                                    // From here on only the name list is searchable; the hints are
                                    // kept apart for restoring the unfiltered view.
                                    usersStart = new ArrayList<>(usersHINTS);
                                    usersAll = new ArrayList<>(users1NAME);
                                }
                            });
                        });
                    }
                }, throwable -> {
                    // Cache errors are only printed, and the spinner then stays visible.
                    throwable.printStackTrace();
                });
    }

    /**
     * Callers pass FriendsData's owner id as id, so user_id and target_uid carry the same value,
     * with null turned into an empty string. Only the hints order sends a count of 5.
     */
    private void getData(String type, int offset, String id, Result result){

        String count = "";
        String reqCount = "";
        String userIdStr = "";
        if(id != null){
            userIdStr = id;
        }
        String targetUid = "";
        if(FriendsData.getOwnerId() != null){
            targetUid = FriendsData.getOwnerId();
        }
        if(type.equals(HINTS)){
            count = "5";
            reqCount = "count";
        }
        getUsersVK(type, reqCount, count, userIdStr, targetUid, (users, allCounter, reqCounter, mutualCount) -> {
            setFriends(type, users, allCounter, reqCounter, mutualCount, _users -> {
                result.onSuccess(_users);
            });
        });
    }


    /**
     * A hints list gets only a "Важные" header on its first user. Any other list gets letter
     * headers, and its online users and counts are reported. The first user gets the first letter
     * of its name, and each later user gets its letter when it differs from the previous user's;
     * e.g. Anna, Alex, Boris puts headers on Anna and Boris. A user with an empty first name, and
     * the user right after it, get no header.
     */
    private void setFriends(String type, ArrayList<User> users, int allCounter, int reqCounter, int mutualCount, Result result) {

        int onlineCounter = 0;
        ArrayList<User> usersOnline = new ArrayList<>();

        if(type.equals(HINTS)  && users.size() > 0){
            users.get(0).setSort("Важные");
        }
        else {
            if(users.size() > 0 && users.get(0).getFirstName().length() > 0){
                users.get(0).setSort(users.get(0).getFirstName().substring(0, 1));
            }
            // A user counts as online only when its online field is exactly "1". The first user is
            // checked apart because the loop starts at index 1.
            if (users.size() > 0 && users.get(0).getOnline().equals("1")) {
                usersOnline.add(users.get(0));
                onlineCounter++;
            }
            // section header is set wherever the first letter changes
            for (int i = 1; i < users.size(); i++) {
                if (users.get(i).getOnline().equals("1")) {
                    usersOnline.add(users.get(i));
                    onlineCounter++;
                }

                if (users.get(i).getFirstName().length() > 0 && users.get(i - 1).getFirstName().length() > 0
                        && !users.get(i).getFirstName().substring(0, 1).equals(users.get(i - 1).getFirstName().substring(0, 1))) {
                    users.get(i).setSort(users.get(i).getFirstName().substring(0, 1));
                }
            }
            // Both listeners are called without a null check, so they must be set before a
            // name-ordered result arrives; FragmentFriendsPager registers the title listener.
            FriendsData.setUsersOnline(usersOnline);
            FriendsData.getUsersOnlineListener().update(usersOnline);
            FriendsData.getTitleChageListener().change(allCounter, onlineCounter, reqCounter, mutualCount);
        }
        result.onSuccess(users);
    }


    private void getUsersVK(String type, String reqCount, String count, String userIdStr, String targetUid, ResultUsersVK resultUsersVK){
        VKRequest photos = new VKRequest("execute.friends_get", VKParameters.from("order", type, reqCount, count,
                "fields", "photo_100,online", "user_id", userIdStr, "target_uid", targetUid));
        photos.executeWithListener(new VKRequest.VKRequestListener() {
            @Override public void onComplete(VKResponse response) {
                ParseData parseData = new ParseData(getActivity(), response);

                parseData.getFriendsList(new ArrayList<>(), (users, _countfact) -> {

                    int reqCounter = 0;
                    int allCounter = 0;
                    int mutualCount = 0;
                    // All three reads share one try, so a response without requests_count also
                    // leaves count and mutual_count at 0. A null mutual_count is skipped on its
                    // own.
                    try {
                        reqCounter =  response.json.getJSONObject("response").getInt("requests_count");
                        allCounter = response.json.getJSONObject("response").getInt("count");
                        if (!(response.json.getJSONObject("response").isNull("mutual_count"))) mutualCount = response.json.getJSONObject("response").getInt("mutual_count");
                    } catch (JSONException e) { }

                    resultUsersVK.onSuccess(users, allCounter, reqCounter, mutualCount);
                });
            }
            @Override public void onError(VKError error) {
                // Runs only while the fragment is attached. The retry repeats the same arguments
                // and callback after 1000 ms as often as the error recurs, and the default onError
                // still runs each time.
                if(isAdded()) {
                    // error code 6: too many requests, retry after a delay
                    if (error.toString().contains("code: 6")) {
                        new Handler().postDelayed(() -> {
                            getUsersVK(type, reqCount, count, userIdStr, targetUid, resultUsersVK);
                        }, 1000);
                    }
                    super.onError(error);
                }
            }
        });
    }

    private void getGlobalSearchUsers(String q, ResultUsersVK resultUsersVK){
        // Searches across all users for up to 200 results, requesting only the photo field.
        VKRequest photos = new VKRequest("users.search", VKParameters.from("q", q, "count", 200, "fields", "photo_100"));
        photos.executeWithListener(new VKRequest.VKRequestListener() {
            @Override public void onComplete(VKResponse response) {
                if(resultUsersVK != null) {
                    ParseData parseData = new ParseData(getActivity(), response);

                    parseData.getFriendsList(new ArrayList<>(), (users, _countfact) -> {
                        // Results are delivered only if this callback is still the newest one.
                        // Typing "an" and then "ann" drops the "an" results whenever they arrive.
                        if (resultUsersVK == resultUsersVKGlobal) resultUsersVK.onSuccess(users, 0 , 0, 0);
                    });
                }
            }
        });
    }

    /**
     * Hides the spinner and shows the empty text only when the list has no users.
     */
    private void setProgressBar(View v, int arraySize){
        v.findViewById(R.id.pb).setVisibility(View.GONE);
        if(arraySize == 0){
            v.findViewById(R.id.noOrdersText).setVisibility(View.VISIBLE);
        }
        else {
            v.findViewById(R.id.noOrdersText).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the options menu from XML
        getActivity().getMenuInflater().inflate(R.menu.search, menu);

        // Get the SearchView and set the searchable configuration
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Assumes current activity is the searchable activity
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

                // Clearing the query restores the hints list if one was loaded; otherwise it
                // reloads everything through init.
                if(newText.equals("")) {
                    resultUsersVKGlobal = null;
                    if(usersStart.size() > 0 ) setFriendsAdapter = new SetFriendsAdapter(getActivity(), v, false, false, usersStart);
                    else init(v);
                }
                else {
                    // Disposing stops a pending cache or network load from overwriting the search
                    // results.
                    if(getFriendsCacheDisposable!= null) {
                        getFriendsCacheDisposable.dispose();
                    }
                    // Local matches from usersAll appear at once; global matches are appended
                    // later by the callback.
                    setFriendsAdapter = new SetFriendsAdapter(getActivity(), v, true, false, new Search().search(false, usersAll, newText));
                    resultUsersVKGlobal = (users, allCounter, reqCounter, mutualCount) -> {
                        setFriendsAdapter.addAllUserSearchResult(users);
                    };
                    getGlobalSearchUsers(newText, resultUsersVKGlobal);
                }


                return false;
            }
        });

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                // The MainActivity notification timer is paused while the search is open and
                // restarted on collapse.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).stopNotificationCounterTimer();
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Collapsing reloads from cache and network, because a search disposed the
                // previous load.
                init(v);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).startNotificationCounterTimer();
                }
                return true;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    public void onPause() {
        super.onPause();
        // The shared online list is cleared while this tab is paused; the next name-ordered load
        // sets it again.
        FriendsData.setUsersOnline(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After disposal the guarded callbacks skip the adapter and cache updates.
        if(getFriendsCacheDisposable!= null) getFriendsCacheDisposable.dispose();
        setHasOptionsMenu(false);
    }
}
