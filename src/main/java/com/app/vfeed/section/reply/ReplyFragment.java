/*
 * Shows a vertical list of reply items loaded by a presenter, which hands results back through
 * showItems. onCreateView binds the views, attaches the presenter, and then builds the adapter
 * before asking for data, so showItems always finds an adapter ready. Each time the screen
 * resumes, notification 1010 is cleared. Destroying the fragment detaches the presenter. Scrolling
 * hides or shows the host activity's floating button.
 */
package com.app.vfeed.section.reply;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.BaseFragment;
import com.app.vfeed.activity.PlayerBaseActivity;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

public class ReplyFragment extends BaseFragment {

    @BindView(R.id.recycler)
    RecyclerView recyclerView;

    @BindView(R.id.noOrdersText)
    TextView noOrdersText;

    private View view;
    private ReplyAdapter adapter;
    private ReplyPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.recycler_view, null);
        ButterKnife.bind(this, view);
        getActivity().setTitle("Ответы");

        // The presenter must exist and be attached before initAdapter runs, because initAdapter
        // ends by calling presenter.getData().
        presenter = new ReplyPresenter();
        presenter.attachView(this);

        initAdapter();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationManager mNotifyMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs on every resume, so the notification is cleared whenever the list becomes visible
        // again.
        mNotifyMgr.cancel(1010);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching keeps presenter callbacks from reaching a destroyed fragment whose views are
        // gone.
        presenter.detach();
    }

    private void initAdapter() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ReplyAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A positive dy means the content scrolled toward later items, which hides the
                // button. A dy of zero or less shows it. The cast throws if the host is not a
                // PlayerBaseActivity.
                if (dy > 0) {
                    ((PlayerBaseActivity) getActivity()).animateCloseFab();
                } else {
                    ((PlayerBaseActivity) getActivity()).animateOpenFab();
                }
            }
        });

        // Data is requested last because showItems writes into the adapter set above.
        presenter.getData();
    }

    public void showItems(ArrayList<ReplyModel> items) {
        adapter.setItems(items);

        // The count is read after setItems, so an empty result shows the placeholder text.
        if (adapter.getItemCount() == 0) {
            noOrdersText.setVisibility(View.VISIBLE);
        } else {
            noOrdersText.setVisibility(View.GONE);
        }
    }
}
