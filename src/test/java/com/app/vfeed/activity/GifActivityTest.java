/*
 * Opens a feed card's GIF as user 2 and checks the GIF screen's actions against the stub server's
 * store: saving to documents, sharing and copying the link. The copies helper reads the store's
 * "docs" list under the store's lock, the same lock Pages.openPage holds to make the server wait.
 * It counts matching saves rather than only finding one, so a second save that added a duplicate
 * would show up as two.
 */
package com.app.vfeed.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.MediaScreens;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GifActivityTest {
    /** The GIF of a feed card: it plays; saved to the user's documents (twice: still one copy); shared; its link copied. */
    @Test
    public void gif() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(2);
        MediaScreens.click(MediaScreens.row(main, "Фестиваль фейерверков в субботу! #праздник").findViewById(R.id.my_image_view));
        Activity gif = Host.startNext(main);
        // The GIF screen is started with the preview's mp4 address under the "gifUrl" extra.
        assertEquals("https://pp.userapi.com/doc-12_2/preview.mp4", gif.getIntent().getStringExtra("gifUrl"));

        MediaScreens.click(gif.findViewById(R.id.image_plus));
        Host.waitFor(() -> copies(store).size() == 1);
        // The second save is followed by a fixed second of running rather than a wait, since
        // "still one copy" gives no change to wait for.
        MediaScreens.click(gif.findViewById(R.id.image_plus));
        Host.run(1000);
        assertEquals(1, copies(store).size());

        MediaScreens.click(gif.findViewById(R.id.repost_layout));
        // Sharing shows a fragment tagged with the document's id, doc-12_2.
        assertNotNull(((GifActivity) gif).getSupportFragmentManager().findFragmentByTag("doc-12_2"));

        // Menu item 0 copies the link: the clipboard then holds the document's vk.com address and
        // a toast confirms it.
        shadowOf(gif).clickMenuItem(0);
        ClipboardManager clipboard = (ClipboardManager) gif.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://vk.com/doc-12_2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Скопировано", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Keeps the docs owned by user 2 whose "source" is "-12_2"; a doc without "source" compares
     * against null and is skipped.
     */
    private static List<JsonObject> copies(Store store) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (store) {
            for (com.google.gson.JsonElement e : store.list("docs"))
                if (e.getAsJsonObject().get("owner_id").getAsLong() == 2 && "-12_2".equals(e.getAsJsonObject().has("source") ? e.getAsJsonObject().get("source").getAsString() : null))
                    out.add(e.getAsJsonObject());
        }
        return out;
    }
}
