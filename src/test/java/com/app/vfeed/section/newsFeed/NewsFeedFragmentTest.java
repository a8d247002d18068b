package com.app.vfeed.section.newsFeed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.activity.Pages;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedFragmentTest {
    private static void post(Store store, long id, long owner, long date, String text) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("owner_id", owner);
        p.addProperty("from_id", owner);
        p.addProperty("date", date);
        p.addProperty("text", text);
        store.list("posts").add(p);
    }

    /** Scrolls to the list's last item, waits for the expected count and lets one page more land were it asked for; the item count then. */
    private static int scrollToEnd(RecyclerView list, int expected) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.waitFor(() -> list.getAdapter().getItemCount() >= expected);
        Host.run(1500); // a page more, were one asked for
        return list.getAdapter().getItemCount();
    }

    /** The feed's cards, its pages from the start and after a pull, the new-posts banner, the source switch. */
    @Test
    public void readFeed() throws Exception {
        Host.server();
        Activity login = Host.startNext(Host.launch());
        Host.signIn(login, 1);
        Store store = Host.store(); // sign-in hands the store fresh
        for (int i = 1; i <= 39; i++) post(store, 100 + i, 3, 1764000000 - i, "Старая запись " + i);
        Activity main = Host.startNext(login);
        RecyclerView list = Feed.list(main);
        Host.run(3000); // both first loads of the start land
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(40, scrollToEnd(list, 40));
        assertEquals(47, scrollToEnd(list, 47));
        assertEquals(47, scrollToEnd(list, 47)); // at the end no page comes again
        View card = Feed.card(list, "Новые фотографии из парка");
        assertNotNull(Feed.find(card, "Ольга Новикова", android.widget.TextView.class));
        assertNotNull(Feed.find(Feed.card(list, "Какой фильм смотрим"), "Комедию", android.widget.TextView.class));
        Feed.card(list, "Расписание матчей.pdf");
        Feed.card(list, "Старая запись 39");

        Feed.pull(main);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 20);
        Feed.card(list, "Старая запись 39");
        assertEquals(47, list.getAdapter().getItemCount());

        post(store, 200, 4, Store.now(), "Свежая новость");
        Host.back(Pages.ownPage(main));
        View banner = main.findViewById(R.id.cardNewNews);
        Host.waitFor(banner::hasOnClickListeners);
        banner.performClick();
        Host.run(1500);
        View fresh = Feed.card(list, "Свежая новость");
        assertEquals(list.getLayoutManager().findViewByPosition(0), fresh);

        Host.tap(main, "Новости");
        Host.popup("Рекомендованное");
        Feed.card(list, "Лучшие места для отдыха");
        Host.tap(main, "Рекомендованное");
        Host.popup("Сообщества");
        Feed.card(list, "Смотрим обзор перед киновечером");
        Host.tap(main, "Сообщества");
        Host.popup("Близкие");
        Feed.card(list, "Вернулась из поездки");
    }

    /** The ad slot (third card): the stand-in loads no ad, and the card shows its post without it. */
    @Test
    public void adSlot() throws Exception {
        Activity main = Host.startApp(1);
        RecyclerView list = Feed.list(main);
        Host.run(4000);
        assertNull(AdRepository.getAd());
        ((android.support.v7.widget.LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(2, 0);
        Host.run(300);
        View third = list.getLayoutManager().findViewByPosition(2);
        assertEquals(View.GONE, third.findViewById(R.id.ad_card).getVisibility());
        assertEquals(View.VISIBLE, third.findViewById(R.id.textViewPostAuthor).getVisibility());
    }
}
