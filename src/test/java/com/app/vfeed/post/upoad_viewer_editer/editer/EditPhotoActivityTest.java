/*
 * Checks the photo editor's output. One 60 by 40 gallery picture is opened in the viewer, passed
 * to the editor, changed by six tools in turn and attached. The editor's result goes back to the
 * viewer, and the viewer's to the post screen, by hand, which starts the upload. The test then
 * downloads the uploaded picture from its stored url and checks its size and centre colour against
 * the chain traced in the tool comments.
 */
package com.app.vfeed.post.upoad_viewer_editer.editer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.post.Gallery;
import com.app.vfeed.post.NewPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;

import stubserver.Store;

import static com.app.vfeed.post.NewPostActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoActivityTest {
    /** A gallery photo opened from the sheet, edited with every tool, then attached: the upload is the edited picture. */
    @Test
    public void editBeforeAttaching() throws Exception {
        Store store = Host.server().store;
        Gallery.install(0xffcc3333);
        Activity main = Host.startApp(1);
        NewPostActivity post = open(main);
        tap(item(sheet(post), 0).findViewById(R.id.image));
        Activity viewer = Host.startNext(post);
        tap(viewer.findViewById(R.id.photo_viewer_settings));
        Activity editor = Host.startNext(viewer);
        // The first number is the tool's row in the editor's list, and the second is the slider
        // position set before applying.
        tool(editor, 0, 10);   // crop 10% off each side: 60x40 -> 48x32
        tool(editor, 2, 1);    // one quarter turn: 32x48
        tool(editor, 3, 0);    // saturation 0: grey 96
        tool(editor, 4, 150);  // brightness +127: 223
        tool(editor, 5, 50);   // contrast halved: 175
        tool(editor, 1, 3);    // filter "negative": 80
        tap(editor.findViewById(R.id.ivCheck));
        assertTrue(editor.isFinishing());
        shadowOf(viewer).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        tap(viewer.findViewById(R.id.photo_viewer_done));
        shadowOf(post).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        // The edits reach the server only once the viewer's result arrives and the post screen
        // uploads.
        Host.waitFor(() -> store.list("uploads").size() > 0);

        Bitmap uploaded;
        try (InputStream in = new URL(store.list("uploads").get(store.list("uploads").size() - 1).getAsJsonObject().get("url").getAsString()).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        assertEquals(32, uploaded.getWidth());
        assertEquals(48, uploaded.getHeight());
        // The centre of the 32 by 48 result, away from any crop edge.
        int pixel = uploaded.getPixel(16, 24);
        // Red, green and blue are read by shifting 16, 8 and 0 bits, and each must be within 6 of
        // 80.
        for (int shift : new int[]{16, 8, 0}) assertEquals(80, (pixel >> shift) & 0xff, 6);
    }

    /** Picks a tool from the list, sets its slider and applies it; waits until the editor shows the result. */
    private static void tool(Activity editor, int position, int value) {
        RecyclerView list = editor.findViewById(R.id.listEdit);
        // Laid out at a fixed size so the holder for the chosen row exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        tap(list.findViewHolderForAdapterPosition(position).itemView);
        ((SeekBar) editor.findViewById(R.id.seek_bar)).setProgress(value);
        tap(editor.findViewById(R.id.apply));
        // The apply button leaves the editor's view tree once the tool's result is shown, which
        // ends the wait.
        Host.waitFor(() -> editor.findViewById(R.id.apply) == null);
    }
}
