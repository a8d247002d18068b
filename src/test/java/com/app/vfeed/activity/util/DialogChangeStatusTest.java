/*
 * Checks editing the user's own status from the own page. Tapping the status opens a dialog, the
 * new text is confirmed, and then both the page and the stub server's user record must show it.
 */
package com.app.vfeed.activity.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.activity.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DialogChangeStatusTest {
    /** The own status edited from the own page: the page shows it and the store keeps it. */
    @Test
    public void changeStatus() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        Activity page = Pages.ownPage(main);
        // Tapping the shown status "На связи" opens the edit dialog, read next as the latest one.
        Host.tap(page, "На связи");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment_alert)).setText("Учу Java");
        dialog.findViewById(R.id.button_ok_alert).performClick();
        // The page shows the new status, which is separate from the store check below.
        Host.shows(page, "Учу Java");
        // The store is polled, since the change reaches the server after the page updates.
        Host.waitFor(() -> "Учу Java".equals(store.byId("users", 1).get("status").getAsString()));
    }
}
