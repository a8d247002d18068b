/*
 * Taps a hashtag inside a feed post's text and checks the tag screen it opens: the tag as its
 * title and exactly the posts that carry it.
 */
package com.app.vfeed.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.newsFeed.Feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HashTagActivityTest {
    /** Taps the link of the text view that covers the given part of its text. */
    static void tapLink(TextView view, String part) {
        Spanned text = (Spanned) view.getText();
        // Only the first occurrence of the part is used, and the span lookup covers just its first
        // character.
        int at = text.toString().indexOf(part);
        // Every clickable span over that character gets the click, which is called directly as a
        // tap would call it.
        for (ClickableSpan span : text.getSpans(at, at + 1, ClickableSpan.class)) span.onClick(view);
        // Running half a second lets the click's activity start get queued before the caller asks
        // for it.
        Host.run(500);
    }

    /** A #hashtag in a post's text lists the posts with it. */
    @Test
    public void hashTag() throws Exception {
        Activity main = Host.startApp(1);
        TextView text = (TextView) Feed.find(Feed.card(Feed.list(main), "Вернулась из поездки"), "#путешествия", TextView.class);
        tapLink(text, "#путешествия");
        Activity tag = Host.startNext(main);
        assertEquals("#путешествия", tag.getTitle().toString());
        RecyclerView list = Feed.list(tag);
        Feed.card(list, "Лучшие места для отдыха");
        Feed.card(list, "Вернулась из поездки");
        // A count of two means the list holds only the two tagged posts found above.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
