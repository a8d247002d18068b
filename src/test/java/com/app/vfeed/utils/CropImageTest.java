package com.app.vfeed.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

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
public class CropImageTest {
    /** The page's header band starts at the profile's crop y: from 10% of a square photo no full band fits, so it shows whole. */
    @Test
    public void bandStartsAtCropY() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        JsonObject photo = store.byId("photos", 3);
        photo.addProperty("crop_y", 10);
        Activity page = Pages.ownPage(main);
        ImageView pic = page.findViewById(R.id.pic);
        Host.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable);
        assertEquals(32, ((BitmapDrawable) pic.getDrawable()).getBitmap().getHeight());
    }
}
