/*
 * Shows a group's member list with a search box and leaves loading and drawing to a presenter.
 * onCreateView inflates the list layout and asks the presenter to fill it for the group id held by
 * GroupsMembersData, using the isAll filter and no query. Each change of the search text repeats
 * that same call with the new text. Expanding the search item hides the tab layout through the
 * listener GroupsMembersData holds, and collapsing it shows the tabs again.
 */
package com.app.vfeed.section.communities.members;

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

/**
 * All members of the group in GroupsMembersData. GroupsMembersFragmentFriends shows only friends.
 */
public class GroupsMembersFragmentAll extends Fragment {

    /**
     * Kept so the search listener can run initUI again on the same inflated layout.
     */
    private View view;
    private GroupsMembersPresenter presenter = new GroupsMembersPresenter();

    /**
     * The all-members choice passed to the presenter; the friends subclass in this package
     * overrides it to return false.
     */
    protected boolean isAll() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu would never run, and the search
        // item would not appear.
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.fragment_friend_list, null);
        // The query is null on the first load, so the presenter gets the list without any text
        // filter.
        presenter.initUI(view, GroupsMembersData.getId(), isAll(), null);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // getSystemService can return null; in that case the SearchView still works, but without
        // searchable info.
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
                // Runs on every text change, including a clear to "", and each run reloads the
                // list through the presenter with the current text.
                presenter.initUI(view, GroupsMembersData.getId(), isAll(), s);
                return false;
            }
        });

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                setTabLayoutVisibility(View.GONE);
                // Both handlers return true, which lets the item expand or collapse; returning
                // false would block the action view.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                setTabLayoutVisibility(View.VISIBLE);
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Registering the listener is optional; when none is registered, the tab visibility simply
     * stays as it is.
     */
    private void setTabLayoutVisibility(int visibility) {
        if (GroupsMembersData.getTabLayoutVisibilityListener() != null)
            GroupsMembersData.getTabLayoutVisibilityListener().onChange(visibility);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter after the fragment is destroyed, so it must not be used
        // afterwards.
        presenter.destroy();
    }
}
