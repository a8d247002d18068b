/*
 * Drives a community page from start to end: it is opened from the drawer, a post goes out on the
 * community's behalf, and that post is edited through its card's popup menu. The class also holds
 * view-tree helpers that other tests reuse. tapText climbs from a text to its first clickable
 * ancestor, and card climbs to the list's direct child. list and find walk the tree depth first,
 * for the first RecyclerView and the first visible TextView with exactly the given text.
 */
package com.app.vfeed.post;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import stubserver.Store;

import static com.app.vfeed.post.NewPostActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityPostTest {
    /** On the page of a community the user runs: a post on its behalf, then that post edited from its card's menu. */
    @Test
    public void postToCommunityThenEdit() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        Activity page = community(main, "Клуб любителей кино");
        // The offer row is not in the first screenful, so each poll scrolls the list and tries
        // again until the row exists and has a tap handler.
        Host.waitFor(() -> {
            list(page.getWindow().getDecorView()).scrollToPosition(1);
            View offer = page.findViewById(R.id.offer_news_layout);
            return offer != null && offer.hasOnClickListeners();
        });
        tap(page.findViewById(R.id.offer_news_layout));
        NewPostActivity post = (NewPostActivity) Host.startNext(page);
        CheckBox fromGroup = post.findViewById(R.id.from_group);
        assertEquals(View.VISIBLE, fromGroup.getVisibility());
        fromGroup.setChecked(true);
        write(post, "Пятничный киновечер");
        send(page, post);
        JsonObject p = last(store);
        // The VK API gives communities negative ids, so -11 as both wall owner and author means
        // the post went out as the community.
        assertEquals(-11, p.get("owner_id").getAsLong());
        assertEquals(-11, p.get("from_id").getAsLong());

        View card = card(page, "Пятничный киновечер");
        tap(card.findViewById(R.id.menu_button_layout));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu is matched by title, not id, and every item titled "Редактировать" has its
        // click listener called.
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.getTitle().toString().equals("Редактировать")) shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        }
        NewPostActivity edit = (NewPostActivity) Host.startNext(page);
        assertEquals("Пятничный киновечер", ((TextView) edit.findViewById(R.id.text)).getText().toString());
        write(edit, "Киновечер переносится на субботу");
        send(page, edit);
        // The store's last post entry must hold the new text, and a card on the page must show it.
        assertEquals("Киновечер переносится на субботу", store.list("posts").get(store.list("posts").size() - 1).getAsJsonObject().get("text").getAsString());
        assertNotNull(card(page, "Киновечер переносится на субботу"));
    }

    /** Opens a community's page from the drawer's communities list. */
    public static Activity community(Activity main, String name) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.groups, 0);
        // Waits for the communities list to load before the name is searched.
        Host.run(1500);
        tapText(main, name);
        Activity page = Host.startNext(main);
        Host.run(1500);
        return page;
    }

    public static void tapText(Activity a, String text) {
        Host.shows(a, text);
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull(text + " in " + Host.screen(a), v);
        while (!v.isClickable()) v = (View) v.getParent();
        tap(v);
    }

    /** The feed card (a child of the list) that shows the text. */
    public static View card(Activity a, String text) {
        Host.waitFor(() -> {
            // Each poll scrolls the feed and looks again, since the card may sit below the first
            // screen.
            list(a.getWindow().getDecorView()).scrollToPosition(2);
            return find(a.getWindow().getDecorView(), text) != null;
        });
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull(text + " in " + Host.screen(a), v);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    public static RecyclerView list(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView f = list(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }

    public static View find(View v, String text) {
        // Only the view's own visibility is checked, so a visible TextView inside a hidden parent
        // still matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.getVisibility() == View.VISIBLE) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }
}
