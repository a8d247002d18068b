/*
 * One test of the documents section. It opens the section from the drawer and counts the list
 * adapter's items on two tabs. It then checks what tapping items starts: an ACTION_VIEW intent
 * carrying the file's URL for an ordinary document, and GifActivity with the GIF's id as a string
 * extra for an animation.
 */
package com.app.vfeed.section.docs;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.activity.GifActivity;
import com.app.vfeed.section.MediaScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocsTest {
    /** Documents from the drawer: all of them, one tab by type, a file opened, a GIF opened. */
    @Test
    public void docs() throws Exception {
        Activity main = Host.startApp(1);
        Host.drawer(main, R.id.docs);
        Host.shows(main, "Договор аренды.docx");
        // The "Все" tab lists 4 documents, and the "Анимации" tab filters them down to 1.
        assertEquals(4, MediaScreens.shown(main, ListView.class).getAdapter().getCount());
        Host.tab(main, "Анимации");
        assertEquals(1, MediaScreens.shown(main, ListView.class).getAdapter().getCount());

        // The test returns to the full list so that both the document and the GIF can be tapped.
        Host.tab(main, "Все");
        MediaScreens.tapItem(main, "Договор аренды.docx");
        // An ordinary document goes out as a view intent to another app rather than opening in the
        // app.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://pp.userapi.com/doc1_3/doc.docx", open.getDataString());
        MediaScreens.tapItem(main, "Котик.gif");
        Activity gif = Host.startNext(main);
        assertTrue(gif instanceof GifActivity);
        assertEquals("6", gif.getIntent().getStringExtra("gifId"));
    }
}
