package com.app.vfeed.viewer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.activity.PostActivity;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.section.MediaScreens;
import com.app.vfeed.section.newsFeed.Feed;
import com.app.vfeed.section.photo.PhotoAlbumActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageOverlayViewTest {
    /** An own post's photo in the feed: the viewer pages through the post's photos; its overlay's buttons and menu. */
    @Test
    public void photoViewerFromTheFeed() throws Exception {
        Activity main = Host.startApp(1);
        Store store = Host.store();
        store.list("posts").add(new JsonParser().parse("{\"id\":" + store.nextId("posts") + ",\"owner_id\":1,\"from_id\":1,\"date\":"
                + Store.now() + ",\"text\":\"Два кадра с Байкала\",\"attachments\":[{\"type\":\"photo\",\"photo\":{\"id\":10,\"owner_id\":1}},"
                + "{\"type\":\"photo\",\"photo\":{\"id\":11,\"owner_id\":1}}]}"));
        Feed.pull(main);
        View card = Feed.card(Feed.list(main), "Два кадра с Байкала");
        Feed.tappable(card.findViewById(R.id.layout_collage)).performClick();
        Host.run(500);
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(Host.dialog().toString(), Host.dialog().contains("1 из 2"));

        ((ViewPager) Feed.find(viewer.getWindow().getDecorView(), null, ViewPager.class)).setCurrentItem(1);
        View overlay = Feed.find(viewer.getWindow().getDecorView(), null, ImageOverlayView.class);
        Host.waitFor(() -> overlay.findViewById(R.id.layout_like).hasOnClickListeners());
        assertTrue(Host.dialog().containsAll(Arrays.asList("2 из 2", "Байкал, кадр 2")));

        overlay.findViewById(R.id.layout_like).performClick();
        Host.waitFor(() -> Store.contains(photo(store, 11).getAsJsonArray("likes"), 1));

        overlay.findViewById(R.id.set_comment).performClick();
        Activity comments = Host.startNext(main);
        assertTrue(comments instanceof PostActivity);
        assertEquals("11", ((FeedCard) comments.getIntent().getSerializableExtra("feedCard")).getPostId());

        overlay.findViewById(R.id.repost_layout).performClick();
        Host.run(300);
        assertNotNull(((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("photo1_11"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(overlay, "Сохранить");
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        menu(overlay, "Перейти к альбому");
        Activity album = Host.startNext(main);
        assertTrue(album instanceof PhotoAlbumActivity);
        Host.waitFor(() -> MediaScreens.list(album).getAdapter().getItemCount() == 22);

        menu(overlay, "Удалить");
        Host.waitFor(() -> photo(store, 11) == null && !viewer.isShowing());
    }

    /** Opens the overlay's menu and picks the item. */
    private static void menu(View overlay, String item) {
        overlay.findViewById(R.id.menu_button).performClick();
        Host.popup(item);
    }

    private static JsonObject photo(Store store, long id) {
        for (JsonElement e : store.list("photos"))
            if (e.getAsJsonObject().get("owner_id").getAsLong() == 1 && e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }
}
