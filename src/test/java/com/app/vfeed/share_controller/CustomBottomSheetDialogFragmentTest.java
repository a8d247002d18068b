package com.app.vfeed.share_controller;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.newsFeed.Feed;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static com.app.vfeed.post.CommunityPostTest.find;
import static com.app.vfeed.post.NewPostActivityTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomBottomSheetDialogFragmentTest {
    /** A feed card's share button: to a friend in a message, to the own wall and a community's, to other apps. */
    @Test
    public void shareAPost() throws Exception {
        Store store = Host.server().store;
        AppCompatActivity main = (AppCompatActivity) Host.startApp(1);
        View card = Feed.card(Feed.list(main), "Новые фотографии из парка");
        View share = card.findViewById(R.id.repost_layout);

        View users = tab(main, share, 0, FragmentUsers.class, "Мария");
        ((EditText) users.findViewById(R.id.search)).setText("Мар");
        Host.waitFor(() -> laidOut(users, "Мария"));
        tapText(users, "Мария");
        ((EditText) users.findViewById(R.id.et)).setText("Смотри!");
        tap(users.findViewById(R.id.send));
        Host.waitFor(() -> last(store, "messages").get("text").getAsString().equals("Смотри!"));
        JsonObject msg = last(store, "messages");
        assertEquals(2, msg.get("to").getAsLong());
        assertEquals("wall", msg.getAsJsonArray("attachments").get(0).getAsJsonObject().get("type").getAsString());

        View groups = tab(main, share, 1, FragmentGroups.class, "Клуб любителей кино");
        int before = store.list("posts").size();
        tapText(groups, "На своей");
        tapText(groups, "Клуб любителей кино");
        tap(groups.findViewById(R.id.send));
        Host.waitFor(() -> store.list("posts").size() == before + 2);
        for (long wall : new long[]{1, -11}) {
            boolean found = false;
            for (com.google.gson.JsonElement e : store.list("posts")) {
                JsonObject p = e.getAsJsonObject();
                found |= p.get("owner_id").getAsLong() == wall && p.has("copy_of") && p.getAsJsonObject("copy_of").get("id").getAsLong() == 5;
            }
            assertTrue("repost on " + wall, found);
        }

        View other = tab(main, share, 2, FragmentOther.class, "Еще");
        tapText(other, "Еще");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://vk.com/wall4_5", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Opens the share sheet by the card's button and shows one of its tabs. */
    private static View tab(AppCompatActivity main, View share, int index, Class<?> type, String shows) {
        tap(share);
        CustomBottomSheetDialogFragment sheet = (CustomBottomSheetDialogFragment) main.getSupportFragmentManager().findFragmentByTag("wall4_5");
        ((ViewPager) sheet.getDialog().findViewById(R.id.viewpager)).setCurrentItem(index);
        Host.run(300);
        for (Fragment f : sheet.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) {
                Host.waitFor(() -> laidOut(f.getView(), shows));
                return f.getView();
            }
        throw new AssertionError("no tab " + type);
    }

    /** Lays out the tab's list and finds the text in it. */
    private static boolean laidOut(View tab, String shows) {
        View list = tab.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        return find(tab, shows) != null;
    }

    private static void tapText(View root, String text) {
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        tap(v);
    }

    private static JsonObject last(Store store, String list) {
        return store.list(list).get(store.list(list).size() - 1).getAsJsonObject();
    }
}
