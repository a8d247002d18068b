/*
 * Checks that the attachment sheet's photo strip and the documents screen each load a second page
 * when scrolled, and that an item from that page reaches the sent post. The test adds 22 documents
 * to the stub store and opens a new post from the feed. It scrolls the sheet's photo list until it
 * holds 23 items, then opens the documents screen, pages it and attaches the oldest added
 * document. Results from the documents screen and the post screen are handed on by hand, since a
 * pick or a send only sets a result.
 */
package com.app.vfeed.post;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.MediaScreens;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static com.app.vfeed.post.NewPostActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttachmentDialogFragmentTest {
    /** Paging in the pickers: the sheet's VK photos scrolled past the first 20, then a document past the first 20 attached. */
    @Test
    public void pickPastTheFirstPage() throws Exception {
        Activity main = Host.startApp(1);
        Store store = Host.store();
        // Ends holding the id of the last document added, which the final assertion expects.
        long oldest = 0;
        for (int i = 0; i < 22; i++) {
            JsonObject doc = new JsonObject();
            doc.addProperty("id", oldest = store.nextId("docs"));
            doc.addProperty("owner_id", 1);
            doc.addProperty("title", "Отчёт " + i + ".pdf");
            doc.addProperty("ext", "pdf");
            doc.addProperty("size", 1000);
            doc.addProperty("type", 1);
            // Dates fall as i grows, so the last document added is the oldest and sorts last in a
            // newest-first list.
            doc.addProperty("date", 1700000000 - i);
            store.list("docs").add(doc);
        }

        NewPostActivity post = open(main);
        tap(sheet(post).findViewById(R.id.ic_picker_vk_photo));
        RecyclerView photos = sheet(post).findViewById(R.id.recycler);
        Host.waitFor(() -> photos.getAdapter().getItemCount() == 20);
        // Called for its wait and its layout pass, so the strip has laid-out rows before it is
        // scrolled.
        item(sheet(post), 0);
        photos.scrollBy(20000, 0);
        Host.waitFor(() -> photos.getAdapter().getItemCount() >= 23);
        // Gives any further page load time to land, so an extra or repeated load would push the
        // count past 23.
        Host.run(500);
        assertEquals("the own 23 photos, each once", 23, photos.getAdapter().getItemCount());

        tap(sheet(post).findViewById(R.id.ic_picker_doc));
        tap(sheet(post).findViewById(R.id.ic_picker_doc));
        Activity docs = Host.startNext(post);
        Host.shows(docs, "Договор аренды.docx");
        ListView list = MediaScreens.shown(docs, ListView.class);
        list.setSelection(19);
        // The ListView honours setSelection, and asks for more rows, only after a measure and
        // layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1500);
        Host.waitFor(() -> list.getAdapter().getCount() == 26);
        list.setSelection(25);
        MediaScreens.tapItem(docs, "Отчёт 21.pdf");
        shadowOf(post).receiveResult(docs.getIntent(), shadowOf(docs).getResultCode(), shadowOf(docs).getResultIntent());
        write(post, "Отчёт");
        send(main, post);
        assertEquals(oldest, last(store).getAsJsonArray("attachments").get(0).getAsJsonObject().getAsJsonObject("doc").get("id").getAsLong());
    }
}
