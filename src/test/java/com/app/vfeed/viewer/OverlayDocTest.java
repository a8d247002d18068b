package com.app.vfeed.viewer;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.MediaScreens;
import com.app.vfeed.section.newsFeed.Feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OverlayDocTest {
    /** An own image document from the documents list: its viewer saves it to the device and shares it. */
    @Test
    public void documentViewer() throws Exception {
        Activity main = Host.startApp(1);
        Host.drawer(main, R.id.docs);
        MediaScreens.tapItem(main, "Фото паспорта.jpg");
        View overlay = Feed.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null, OverlayDoc.class);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Menu menu = menu(overlay, "Сохранить");
        assertEquals("the owner's own document: no adding", 2, menu.size());
        assertEquals(1, shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        menu(overlay, "Поделиться");
        assertNotNull(((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("doc1_4"));
    }

    /** Opens the overlay's menu and picks the item whose title starts with the text. */
    private static Menu menu(View overlay, String item) {
        overlay.findViewById(R.id.menu_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++)
            if (popup.getMenu().getItem(i).getTitle().toString().startsWith(item))
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
        Host.run(500);
        return popup.getMenu();
    }
}
