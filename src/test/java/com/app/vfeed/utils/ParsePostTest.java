package com.app.vfeed.utils;

import com.app.vfeed.Host;
import com.app.vfeed.model.FeedCard;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ParsePostTest {
    /** A post loaded by its id, as the post screen asks for it, that reposts a community's post: the repost's author is the community's id. */
    @Test
    public void repostByCommunity() throws Exception {
        Host.server();
        Host.session(1);
        VKResponse[] answer = {null};
        new VKRequest("execute.wall_getById", VKParameters.from("owner_id", "-11", "item_id", "10", "type", "post", "extended", 1, "access_key", ""))
                .executeWithListener(new VKRequest.VKRequestListener() {
                    @Override public void onComplete(VKResponse response) { answer[0] = response; }
                });
        Host.waitFor(() -> answer[0] != null);
        FeedCard card = new FeedCard();
        card.setType("post");
        card.setOwnerId("-11");
        card.setPostId("10");
        card = new ParsePost().parse(answer[0].json.getJSONObject("response"), card);
        assertEquals("Новости технологий", card.getNameRe());
        assertEquals("-10", card.getFromIdRePost());
    }
}
