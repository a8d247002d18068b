package com.app.vfeed.section.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.app.vfeed.Host;
import com.app.vfeed.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Taps on the settings screens: the hub's rows, views by id, the last dialog shown. */
final class Settings {
    private Settings() { }

    /** Opens the drawer's settings hub and taps one of its rows; gives the screen it opens. */
    static Activity open(Activity main, int row) throws Exception {
        Host.drawer(main, R.id.settings);
        main.findViewById(row).performClick();
        return Host.startNext(main);
    }

    /** Waits for the view to show, then taps it. */
    static void click(Activity a, int id) {
        Host.waitFor(() -> a.findViewById(id) != null && a.findViewById(id).isShown());
        a.findViewById(id).performClick();
        Host.run(500);
    }

    /** Taps the text (or its nearest tappable parent) in the last dialog shown. */
    static void dialog(String text) {
        Host.tap(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Taps the remove icon of the list row that shows the text. */
    static void remove(Activity a, String text) {
        Host.shows(a, text);
        View v = Host.text(a.getWindow().getDecorView(), text);
        while (v.findViewById(R.id.user_remove) == null) v = (View) v.getParent();
        v.findViewById(R.id.user_remove).performClick();
        Host.run(1000);
    }

    /** Taps an item of the list in the last dialog shown. */
    static void item(int position) {
        Host.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        ListView list = ((android.support.v7.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.run(500);
    }

    /** Starts the next activity of the given class the app asked for, passing over the others asked before it. */
    static Activity next(Activity from, Class<?> type) throws Exception {
        org.robolectric.shadows.ShadowActivity own = shadowOf(from);
        org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        Host.waitFor(() -> {
            while (own.peekNextStartedActivity() != null && !own.peekNextStartedActivity().getComponent().getClassName().equals(type.getName()))
                own.getNextStartedActivity();
            if (own.peekNextStartedActivity() != null) return true;
            while (app.peekNextStartedActivity() != null && !app.peekNextStartedActivity().getComponent().getClassName().equals(type.getName()))
                app.getNextStartedActivity();
            return app.peekNextStartedActivity() != null;
        });
        return Host.startNext(from);
    }

    static void toast(String text) {
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
