/*
 * Lists online friends with a search filter, fed from FriendsData. onCreateView shows the list
 * FriendsData already holds and registers setUsers as its listener. onResume registers it again,
 * so later deliveries also reach setUsers. setUsers keeps a copy in users, hides the progress bar,
 * shows the empty text for an empty list, and builds a new SetFriendsAdapter on the view. Search
 * text filters that copy through Search, and clearing the text restores the full copy.
 */
package com.app.vfeed.section.friends;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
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

import java.util.ArrayList;

/**
 * Second tab of the friends pager: the online friends FragmentFriends collects and hands on
 * through FriendsData.
 */
public class FragmentFriendsOnline extends Fragment {

    /**
     * The root view the adapters are built on; it is assigned before setUsers is registered as
     * listener.
     */
    private View v;
    /**
     * Starts empty, so a search typed before any data arrives filters an empty list.
     */
    private ArrayList<User> users = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        v = inflater.inflate(R.layout.fragment_friend_list, null);

        // A null or empty list skips this step; the progress bar then stays up until the listener
        // delivers data.
        if (FriendsData.getUsersOnline() != null && FriendsData.getUsersOnline().size() > 0) {
            setUsers(FriendsData.getUsersOnline());
        }
        FriendsData.setUsersOnlineListener(this::setUsers);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another friends screen may have taken the listener while this one was below it.
        FriendsData.setUsersOnlineListener(this::setUsers);
    }

    private void setUsers(ArrayList<User> usersOnline) {
        // The listener can fire while the fragment is not attached, and then getActivity would
        // give no activity for the adapter.
        if (!isAdded())
            return;
        // The list is copied, so later changes to the list FriendsData passed do not alter what
        // the search filters.
        users = new ArrayList<>(usersOnline);
        v.findViewById(R.id.pb).setVisibility(View.GONE);
        // Example: an empty delivery hides the progress bar and shows the empty text; a list of 3
        // hides both.
        v.findViewById(R.id.noOrdersText).setVisibility(users.size() == 0 ? View.VISIBLE : View.GONE);
        // A fresh adapter is built on every delivery rather than updating an existing one.
        new SetFriendsAdapter(getActivity(), v, false, false, users);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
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
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query shows the full copy again; any other text shows only the users
                // Search returns for it, with the first flag set to true.
                if (s.equals(""))
                    new SetFriendsAdapter(getActivity(), v, false, false, users);
                else
                    new SetFriendsAdapter(getActivity(), v, true, false, new Search().search(false, users, s));
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }
}
