package com.app.vfeed.section.settings.upload;

import com.app.vfeed.Host;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A new owner photo: upload server, the multipart upload of the file, then saving it as the owner photo of the given owner. */
@RunWith(RobolectricTestRunner.class)
public class UploadUserPhotoHelperTest {

    @Test
    public void uploadsTheFileAndSavesItAsTheCommunitysPhoto() throws Exception {
        StubServer server = Host.server();
        Host.session(1);
        byte[] image = new byte[3000];
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        Files.write(file.toPath(), image);

        String[] link = {null};
        new UploadUserPhotoHelper().set(file.getPath(), "-11", url -> link[0] = url);
        Host.waitFor(() -> link[0] != null);

        JsonObject club = server.store.byId("groups", 11);
        assertEquals("the photo of the community the user runs changes", club.get("photo_url").getAsString(), link[0]);
        assertFalse("not the user's own", server.store.byId("users", 1).has("photo_url"));
        try (InputStream in = new URL(link[0]).openStream()) {
            assertArrayEquals("the multipart body carried the file's bytes intact", image, StubServer.readAllBytes(in));
        }
    }
}
