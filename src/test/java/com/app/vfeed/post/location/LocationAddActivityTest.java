/*
 * Checks the place picker opened from the attachment sheet. Location access is granted and the
 * device is placed by Host.position. The test waits for the address of that position, checks which
 * stored places are listed, picks one, and checks that the post screen shows it and the sent post
 * carries it. Results from the picker and the post screen are handed on by hand.
 */
package com.app.vfeed.post.location;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.post.NewPostActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.Store;

import static com.app.vfeed.post.CommunityPostTest.tapText;
import static com.app.vfeed.post.NewPostActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationAddActivityTest {
    /** The sheet's place row: the picker lists the store's places near the device, the one picked goes with the post. */
    @Test
    public void attachAPlace() throws Exception {
        Store store = Host.server().store;
        // Granted before the app starts, so the picker can read the location without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity main = Host.startApp(1);
        NewPostActivity post = open(main);
        tap(sheet(post).findViewById(R.id.ic_picker_place));
        Activity picker = Host.startNext(post);
        // Set after the picker opens, and the wait below polls until the address for this position
        // appears.
        Host.position(55.7640, 37.6050);
        Host.waitFor(() -> Host.screen(picker).contains("Тверской бульвар, 26А, Москва"));
        List<String> shown = Host.screen(picker);
        assertTrue(shown.toString(), shown.contains("Кафе «Пушкин»") && shown.contains("Театр на Тверской"));
        // A stored place that the picker must leave out at this position.
        assertFalse(shown.toString(), shown.contains("Эрмитаж"));
        tapText(picker, "Театр на Тверской");
        assertTrue(picker.isFinishing());
        shadowOf(post).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.run(300);
        TextView place = post.findViewById(R.id.place_text);
        assertEquals(View.VISIBLE, place.getVisibility());
        assertEquals("Театр на Тверской", place.getText().toString());
        write(post, "Иду в театр");
        send(main, post);
        JsonObject geo = last(store).getAsJsonObject("geo");
        assertEquals("Театр на Тверской", geo.getAsJsonObject("place").get("title").getAsString());
        // Coordinates come as latitude and longitude joined by a space.
        assertEquals("55.766 37.604", geo.get("coordinates").getAsString()); // the place's, not the device's
    }
}
