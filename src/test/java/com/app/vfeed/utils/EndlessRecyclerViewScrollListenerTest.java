package com.app.vfeed.utils;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A list asks for its next page once the last visible row is within five rows of the end, and
 * asks only once until more rows arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerViewScrollListenerTest {

    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count = 20;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    @Test
    public void loadsTheNextPageNearTheEndOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        Rows rows = new Rows();
        recyclerView.setAdapter(rows);
        activity.setContentView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));

        List<Integer> loads = new ArrayList<>();
        List<Integer> pages = new ArrayList<>();
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                pages.add(page);
                loads.add(totalItemsCount);
            }
        });
        layout(recyclerView);
        assertEquals("rows 0-4 of 20 shown: nothing loads yet", 0, loads.size());

        recyclerView.scrollToPosition(10);
        layout(recyclerView);
        assertEquals("last row 10, not within 5 of 20", 0, loads.size());

        recyclerView.scrollToPosition(15);
        layout(recyclerView);
        assertEquals(1, loads.size());
        assertEquals(20, (int) loads.get(0));
        assertEquals(1, (int) pages.get(0));

        recyclerView.scrollToPosition(19);
        layout(recyclerView);
        assertEquals("no second request before the page arrives", 1, loads.size());

        rows.count = 40;
        rows.notifyItemRangeInserted(20, 20);
        layout(recyclerView);
        recyclerView.scrollToPosition(39);
        layout(recyclerView);
        assertEquals(2, loads.size());
        assertEquals(40, (int) loads.get(1));
        assertEquals(2, (int) pages.get(1));
    }

    private void layout(RecyclerView recyclerView) {
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 500);
    }
}
