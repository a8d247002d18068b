/*
 * Shows the user's dialogs as a paged RecyclerView list and lets the user switch between two lists
 * (dialogs and important messages) through a popup on a custom action-bar label. A
 * DialogsPresenter does the loading; the public methods showDialogs, addDialogs,
 * addLongPollMessages, setOnlineStatusLongPoll and hideProgressBar push results and live updates
 * into the adapter. The isImportant field and the static FvdFlag switch are kept in step so that
 * paging, resume and the action-bar label use the same mode. Lifecycle order matters: onPause
 * stops the long poll and destroys the adapter, and onResume restarts the long poll or reloads the
 * list. A search view in the options menu temporarily replaces the list with search results.
 */
package com.app.vfeed.section.messenger.dialogsList;

import android.app.SearchManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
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
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity;
import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.section.messenger.messenger.GlobalMessageModel;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.app.vfeed.utils.SetArrow;

import java.util.ArrayList;

public class DialogsFragment extends Fragment {

    private ViewGroup container;

    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager linearLayoutManager;
    private DialogsAdapter adapter;
    private TextView noDataTextView;

    private ActionBar actionBar;
    private View customActionBarview = null;
    /**
     * Set true on any query text change and false only when the search view closes; while true,
     * onResume does not rebuild the custom action bar.
     */
    private boolean searchOpen;
    private DialogsPresenter presenter;
    /**
     * True once search results are shown; it stops endless scrolling from appending more pages to
     * the results, and is cleared when the query becomes empty.
     */
    private boolean isSearch;
    /**
     * Picks the list mode: false for dialogs and true for important messages, which is also index
     * 1 of the popup titles.
     */
    private boolean isImportant;

    private final String BUNDLE_RECYCLER_LAYOUT = "bundleRecyclerPosition";

    public DialogsFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the hosting activity to have a view with id appBar; elevation is set only on
        // Lollipop and later, because setElevation does not exist on older platforms.
        AppBarLayout appBarLayout = getActivity().findViewById(R.id.appBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setElevation(10);
        }

        View v = inflater.inflate(R.layout.fragment_friend_list, null);

        // The bar stays visible until the presenter's path calls hideProgressBar.
        showProgressBar(v.findViewById(R.id.pb));

        this.container = container;
        // Each new view starts in dialogs mode, so the shared flag and the local field are reset
        // together.
        FvdFlag.setIsImportentMessages(false);
        isImportant = false;

        init(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        setHasOptionsMenu(true);
        if (actionBar != null)
            actionBar.setDisplayShowCustomEnabled(false);

        // Any forwarded attachment is cleared on each resume and set again only when the arguments
        // carry one and FvdFlag.isFvd() is true; in that case the custom bar is not installed.
        presenter.setAttachmentModelFvdMessage( null);
        if (getArguments() != null && FvdFlag.isFvd()) {
            if (getArguments().getSerializable("attachmentModel") != null) {
                getActivity().setTitle("Выберите получателя");
                presenter.setAttachmentModelFvdMessage((AttachmentModel) getArguments().getSerializable("attachmentModel"));
            }
        } else {
            getActivity().setTitle("");
            if (!searchOpen) {
                setCustomActionBar();
            }
        }

        // init normally creates the presenter, so this branch usually runs: in important mode the
        // list reloads from offset 0, otherwise the long-poll listener restarts.
        if (this.presenter != null) {
            if (FvdFlag.isImportentMessages())
                this.presenter.getImportant(0);
            else
                this.presenter.initLongPoolListener();
        } else {
            presenter = new DialogsPresenter();
            presenter.attachView(this);
            presenter.initLongPoolListener();
        }

        // onPause destroys the adapter, so on return the presenter reloads using the current item
        // count; important mode is skipped because getImportant(0) above already reloads it.
        if (adapter != null && adapter.isDestroy() && !FvdFlag.isImportentMessages()) {
            presenter.loadDialogs(adapter.getItemCount());
        }
    }

    /**
     * Returns 0 when called before the view, and so the adapter, has been created.
     */
    public int getAdapterCount() {
        if (adapter == null) return 0;
        return adapter.getItemCount();
    }

    /**
     * Codes 0/1 set online on/off, 2/3 set writing in a dialog (user id) / a chat (chat id); any
     * other value is ignored. Requires the adapter, which exists once the view is created.
     */
    public void setOnlineStatusLongPoll(int typeOnline, int userOrChatId) {
        switch (typeOnline) {
            case 0:
                adapter.setOnlineLongPoll(true, userOrChatId);
                break;

            case 1:
                adapter.setOnlineLongPoll(false, userOrChatId);
                break;

            case 2:
                adapter.setWriteLongPoll(true, userOrChatId);
                break;

            case 3:
                adapter.setWriteLongPoll(false, userOrChatId);

                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
    }

    /**
     * Inflates and installs a new custom view on every call; the label text comes from
     * isImportant, so false gives index 0 and true gives index 1.
     */
    private void setCustomActionBar() {

        customActionBarview = getActivity().getLayoutInflater().inflate(R.layout.attach_video_action_bar, container, false);

        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setCustomView(customActionBarview);
        actionBar.setDisplayShowCustomEnabled(true);

        ArrayList<String> data = new ArrayList<>(2);
        data.add("Сообщения");
        data.add("Избранное");

        ArrayList<String> text = new ArrayList<>(2);
        text.add("Сообщения");
        text.add("Избранное");

        new SetArrow((TextView) customActionBarview.findViewById(R.id.all_photo_button));
        int x = 0;
        if (isImportant)
            x = 1;
        ((TextView) customActionBarview.findViewById(R.id.all_photo_button)).setText(text.get(x) + " ");

        TextView button = customActionBarview.findViewById(R.id.all_photo_button);
        createPopupMenu(button, text);
    }

    /**
     * Menu item ids are the list indices, so ids 0 and 1 map to the two titles. The isAdded check
     * stops a late click from using a null activity after the fragment is detached.
     */
    private void createPopupMenu(View button, ArrayList<String> titles) {
        button.setOnClickListener(v -> {
            if (isAdded()) {
                PopupMenu popup = new PopupMenu(getActivity(), button);
                for (int i = 0; i < titles.size(); i++)
                    popup.getMenu().add(0, i, 0, titles.get(i));
                popup.setOnMenuItemClickListener(item -> {

                    switch (item.getItemId()) {
                        case 0:
                            // startAdapter swaps in a fresh adapter and loads the first page
                            // again, so the dialogs list starts from scratch.
                            isImportant = false;
                            startAdapter();
                            FvdFlag.setIsImportentMessages(false);
                            break;

                        case 1:
                            isImportant = true;
                            // Important messages load from offset 0 into the existing adapter; the
                            // adapter is not replaced.
                            presenter.getImportant(0);
                            FvdFlag.setIsImportentMessages(true);
                            break;
                    }
                    return true;
                });
                popup.show();
            }
        });
    }

    private void init(View v) {
        // The presenter is created here, which is why onResume usually finds it already set.
        presenter = new DialogsPresenter();
        presenter.attachView(this);

        noDataTextView = v.findViewById(R.id.noOrdersText);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView = v.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(linearLayoutManager);
        startAdapter();

    }

    /**
     * Each call creates a new adapter, so the item count, and therefore the paging offset,
     * restarts at zero.
     */
    private void startAdapter() {

        adapter = new DialogsAdapter();
        recyclerView.setAdapter(adapter);

        // one pager per list: the one of an earlier list would load each page again
        recyclerView.clearOnScrollListeners();
        // The cast requires a LinearLayoutManager, which init sets before calling this.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) linearLayoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!isSearch) {
                    if (isImportant)
                        presenter.getImportant(adapter.getItemCount());
                    else
                        presenter.loadDialogs(20, adapter.getItemCount());
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Scrolling down hides the floating button and any other movement, including dy of
                // 0, shows it; the host activity must be a PlayerBaseActivity, or the cast throws.
                if (dy > 0) {
                    ((PlayerBaseActivity) getActivity()).animateCloseFab();
                } else {
                    ((PlayerBaseActivity) getActivity()).animateOpenFab();
                }
            }
        });

        // Requests the first page of 20 dialogs.
        presenter.loadDialogs(20);

        adapter.setItemClickListener(dialogsModel -> presenter.itemClick(dialogsModel));

        adapter.setItemLongClickListener(dialogsModel -> presenter.itemLongClick(dialogsModel));
    }


    /**
     * Replaces the list contents, while addDialogs appends to them; both then update the
     * empty-list text.
     */
    public void showDialogs(ArrayList<DialogsModel> dialogsModels) {
        adapter.setData(dialogsModels);
        noDataText();
    }

    public void addDialogs(ArrayList<DialogsModel> dialogsModels) {
        adapter.addData(dialogsModels);
        noDataText();
    }

    /**
     * Live messages go straight to the adapter without updating the empty-list text.
     */
    public void addLongPollMessages(ArrayList<GlobalMessageModel> messageModels) {
        adapter.addLongPoll(messageModels);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter is detached and the adapter destroyed before the action-bar label is
        // reset; the catch covers a missing action bar or custom view.
        presenter.detachView();
        adapter.destroy();
        try {
            TextView button = ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.all_photo_button);
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            button.setText("");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The long poll stops and the adapter is marked destroyed, which onResume detects through
        // isDestroy to reload the list.
        if (this.presenter != null)
            presenter.destroyLongPoll();
        if (this.adapter != null)
            adapter.destroy();
    }

    private void noDataText() {
        if (adapter.getItemCount() == 0)
            noDataTextView.setVisibility(View.VISIBLE);
        else
            noDataTextView.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity so that the search menu is the only one inflated
        // here.
        if (isAdded() && menu != null) {
            menu.clear();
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
                    searchOpen = true;
                    if (newText.length() > 0) {
                        // Results arrive asynchronously, so the callback keeps them only if the
                        // query still matches; typing "a" then "ab" drops the late reply for "a".
                        // Dialog results are set first and message results appended after them.
                        presenter.searchMessages(newText, (dialogs, messages) -> {
                            if (newText.length() > 0 && newText.equals(searchView.getQuery().toString())) {
                                isSearch = true;
                                adapter.setData(dialogs);
                                adapter.addData(messages);
                            }
                        });
                    } else {
                        // An empty query leaves search mode and reloads the first 20 dialogs.
                        isSearch = false;
                        presenter.loadDialogs(20);
                    }

                    // Returning false leaves the SearchView's default handling in place.
                    return false;
                }
            });
            searchView.setOnCloseListener(() -> {
                searchOpen = false;
                return false;
            });
            // Touching the search view hides the custom action-bar label; returning true consumes
            // the touch event.
            searchView.setOnTouchListener((v, event) -> {
                if (actionBar != null)
                    actionBar.setDisplayShowCustomEnabled(false);
                return true;
            });

            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save list state
        outState.putParcelable(BUNDLE_RECYCLER_LAYOUT, recyclerView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Retrieve list state and list/item positions
        if (savedInstanceState != null) {
            Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable(BUNDLE_RECYCLER_LAYOUT);
            recyclerView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
        }
    }

    /**
     * Keeps a reference so that hideProgressBar can hide the bar later; hideProgressBar does
     * nothing if this has not run yet.
     */
    private void showProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        this.progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        if (this.progressBar != null)
            this.progressBar.setVisibility(View.GONE);
    }

}
