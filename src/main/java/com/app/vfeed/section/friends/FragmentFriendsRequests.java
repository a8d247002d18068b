/*
 * Shows a list of users: with no owner id in FriendsData it loads the current user's incoming
 * friend requests, otherwise the friends shared with that owner. Loading chains two VK API calls:
 * the first yields user ids (and, for requests, per-item messages), the second (users.get) turns
 * them into User objects with photo, name, id, description and a location title. The result goes
 * to SetFriendsAdapter and is kept in usersResult so the search box in the options menu can filter
 * it locally and rebuild the list on each keystroke. A rate-limit error in the second call
 * restarts the whole load after one second.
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
import com.app.vfeed.model.User;
import com.app.vfeed.share_controller.Search;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFriendsRequests extends Fragment {

    /**
     * Root view from onCreateView, shared with the search listener, which rebuilds the list inside
     * it.
     */
    private View v;
    /**
     * Last loaded list; it starts empty, so searching before the load finishes filters nothing,
     * and it is replaced by a copy on each successful load.
     */
    private ArrayList<User> usersResult = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called for this fragment, which is where the search
        // view is installed.
        setHasOptionsMenu(true);
        // Inflated without a parent, so layout params from the container are not applied to the
        // root.
        v = inflater.inflate(R.layout.fragment_friend_list, null);
        init(v);
        return v;
    }

    private void init(View v) {
        // Loads from offset 0 only; the callback hides the progress bar, shows the empty text when
        // nothing came back, builds the list and keeps a copy for search.
        getData(0, new Result() {
            @Override
            public void onSuccess(ArrayList<User> users) {
                setProgressBar(v, users.size());
                new SetFriendsAdapter(getActivity(), v, false,true, users);
                usersResult = new ArrayList<>(users);
            }
        });
    }

    /**
     * Callback through which getData hands over the finished list; it is called only after a
     * response was parsed, never from onError.
     */
    private interface Result {
        void onSuccess(ArrayList<User> users);
    }

    private void getData(final int offset, final Result result) {
        // Up to 1000 items per request; this fragment never asks for a further page.
        int count = 1000;

        // Default method; swapped for friends.getMutual when an owner is set, in which case
        // target_uid names that owner.
        String requestName = "friends.getRequests";
        if (FriendsData.getOwnerId() != null)
            requestName = "friends.getMutual";

        VKRequest request = new VKRequest(requestName, VKParameters.from(
                VKApiConst.COUNT, count,
                VKApiConst.OFFSET, offset,
                VKApiConst.EXTENDED, 1,
                "target_uid", FriendsData.getOwnerId()
                ));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // Request messages collected in item order, with null where an item has none, so
                // index i pairs with the i-th id written into res.
                ArrayList<String> messages = new ArrayList<>();
                try {
                    String res;
                    // An object with an items array is read item by item; any other value is
                    // treated as an array whose text form loses its brackets.
                    if (response.json.get("response") instanceof JSONObject) {
                        JSONArray items = response.json.getJSONObject("response").getJSONArray("items");

                        res = "";

                        for (int i = 0; i < items.length(); i++) {
                            if (!items.getJSONObject(i).isNull("user_id"))
                                res += items.getJSONObject(i).getString("user_id")+",";
                            if (!items.getJSONObject(i).isNull("message"))
                                messages.add(items.getJSONObject(i).getString("message"));
                            else
                                messages.add(null);

                        }
                    } else {
                        // Strips the first and last character of the array text, e.g. "[12,34]"
                        // becomes "12,34".
                        res = response.json.get("response").toString().substring(1, response.json.get("response").toString().length() - 1);
                    }
                    // An empty id list skips users.get and reports an empty result, so the UI
                    // still leaves its loading state.
                    if (res.length() > 0) {
                        // One call fetches photo, online state, city and country for all ids; only
                        // photo, name, id and location are read below.
                        VKRequest request = new VKRequest("users.get", VKParameters.from("user_ids", res,VKApiConst.FIELDS, "photo_100,online,city,country"));
                        request.executeWithListener(new VKRequest.VKRequestListener() {
                            @Override
                            public void onComplete(VKResponse response) {
                                try {
                                    JSONArray jsonArray = response.json.getJSONArray("response");
                                    ArrayList<User> users = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each JSON entry becomes a User appended at the end, so
                                        // position always equals i.
                                        users.add(new User());

                                        int position = users.size() - 1;
                                        users.get(position).setPhoto100(jsonArray.getJSONObject(i).getString("photo_100"));
                                        users.get(position).setFirstName(jsonArray.getJSONObject(i).getString("first_name"));
                                        users.get(position).setLastName(jsonArray.getJSONObject(i).getString("last_name"));
                                        users.get(position).setId(jsonArray.getJSONObject(i).getString("id"));
                                        // Messages are matched by position, so this relies on
                                        // users.get returning users in the order the ids were
                                        // sent; for mutual friends the list is empty and
                                        // descriptions stay unset.
                                        if (messages.size() > 0)
                                            users.get(position).setDescription(messages.get(position));

                            // Location text ends up as "Country, City", "Country, " when only a
                            // country is present, "City" alone, or "" when neither is present; the
                            // adapter checks for "" to choose its layout.
                            String cityTitle = "";

                            if (!jsonArray.getJSONObject(i).isNull("country"))
                                cityTitle = jsonArray.getJSONObject(i).getJSONObject("country").getString("title")+", ";
                            if (!jsonArray.getJSONObject(i).isNull("city"))
                                cityTitle += jsonArray.getJSONObject(i).getJSONObject("city").getString("title");

                                        users.get(position).setCityTitle(cityTitle);
                                    }

                                    result.onSuccess(users);
                                } catch (JSONException e) {e.printStackTrace();}
                            }

                            @Override
                            public void onError(VKError error) {
                                // Skips both the retry and the default handling once the fragment
                                // is detached.
                                if (isAdded()) {
                                    // Too many requests: retry the whole load after a delay
                                    if (error.toString().contains("code: 6")) {
                                        final int currentOffset = offset;
                                        final Result resultCopy = result;
                                        // Reruns the whole getData from its first call, not just
                                        // users.get, with the same offset and callback; each
                                        // further rate-limit error schedules another retry.
                                        new Handler().postDelayed(() -> {
                                            getData(currentOffset, resultCopy);
                                        }, 1000);
                                    }
                                    // Default listener handling runs for every error, including
                                    // those that were scheduled for retry.
                                    super.onError(error);
                                }
                            }
                        });
                    } else
                        result.onSuccess(new ArrayList<>());
                } catch (JSONException e) {e.printStackTrace();}
            }
        });
    }

    private void setProgressBar(View v,int arraySize) {
        // Runs once per load: the progress bar is hidden and the empty-state text is shown only
        // for a size of 0, never hidden again here.
        v.findViewById(R.id.pb).setVisibility(View.GONE);
        if (arraySize == 0)
            v.findViewById(R.id.noOrdersText).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates through the activity's inflater; the menu must contain R.id.action_search with
        // a support SearchView as its action view, or the cast below fails.
        getActivity().getMenuInflater().inflate(R.menu.search, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);

        final android.support.v7.widget.SearchView searchView = (android.support.v7.widget.SearchView) searchItem.getActionView();

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        // Links the view to the activity's searchable configuration when the search service is
        // available.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the search view's default handling; filtering
                // already happens on every change.
                return false;
            }


            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query restores the full list in non-search mode; otherwise a new
                // adapter is built over Search's result with isSearch true, which hides sort
                // labels. Each keystroke replaces the adapter.
                if (usersResult != null) {
                    if (s.equals(""))
                        new SetFriendsAdapter(getActivity(), v, false, true, usersResult);
                    else
                        new SetFriendsAdapter(getActivity(), v,true,true, new Search().search(false,usersResult,s));
                }
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Up/home finishes the hosting activity rather than popping the fragment.
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
