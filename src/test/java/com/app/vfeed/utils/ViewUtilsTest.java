package com.app.vfeed.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The pixel conversion, the endless scroll's load-more trigger and the circle crop that lists and avatars rest on. */
@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    @Test
    @Config(qualifiers = "hdpi")
    public void dpAndPxConvertByTheScreenDensity() {
        PxToDp convert = new PxToDp();
        assertEquals(15, convert.dpToPx(RuntimeEnvironment.getApplication(), 10));
        assertEquals(10, convert.pxToDp(RuntimeEnvironment.getApplication(), 15));
    }

    @Test
    public void loadsMoreOnceNearTheEndUntilTheListGrows() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        list.setLayoutManager(manager);
        Rows rows = new Rows(20);
        list.setAdapter(rows);
        activity.setContentView(list);
        List<Integer> pages = new ArrayList<>();
        EndlessRecyclerViewScrollListener listener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                pages.add(page);
            }
        };
        list.addOnScrollListener(listener);
        layout(list);

        listener.onScrolled(list, 0, 0);
        assertEquals("far from the end: nothing loads", 0, pages.size());
        list.scrollToPosition(19);
        layout(list);
        listener.onScrolled(list, 0, 10);
        listener.onScrolled(list, 0, 10);
        assertEquals("near the end: one load, not one per scroll", 1, pages.size());
        rows.count = 40;
        rows.notifyDataSetChanged();
        layout(list);
        listener.onScrolled(list, 0, 10);
        list.scrollToPosition(39);
        layout(list);
        listener.onScrolled(list, 0, 10);
        assertEquals("the grown list loads the next page", 2, (int) pages.get(1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circleCropKeepsTheCentredCircleOnly() {
        Bitmap wide = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        Bitmap round = new CropBitmapCircle().getCroppedBitmap(wide);
        assertEquals(40, round.getWidth());
        assertEquals(40, round.getHeight());
        assertEquals(Color.RED, round.getPixel(20, 20));
        assertEquals("corners are cut away", 0, Color.alpha(round.getPixel(1, 1)));
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count;

        Rows(int count) { this.count = count; }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() { return count; }
    }
}
