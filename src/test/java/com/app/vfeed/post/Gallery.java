/*
 * Serves pictures through a content provider registered under the "media" authority, which the
 * app's gallery queries reach. install writes the files and fills the static path list. query
 * reads that list on each call and answers every request with the same rows.
 */
package com.app.vfeed.post;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The device's media store (Android's "media" provider) holding the given pictures, as a phone's gallery does. */
public class Gallery extends ContentProvider {
    /**
     * Shared between install and query. It stays empty until install runs, so a query before then
     * answers no rows.
     */
    private static String[] paths = new String[0];

    /** Writes a solid picture per colour into the app's files and lists them in the media store; answers their paths. */
    public static String[] install(int... colours) throws Exception {
        // Each call replaces the whole list, and a file with the same index is overwritten.
        paths = new String[colours.length];
        for (int i = 0; i < colours.length; i++) {
            Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            b.eraseColor(colours[i]);
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_" + i + ".png");
            // PNG is lossless, so the quality argument has no effect.
            try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
            paths[i] = f.getPath();
        }
        Robolectric.setupContentProvider(Gallery.class, "media");
        return paths;
    }

    @Override public boolean onCreate() { return true; }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        // Ids count from 1. The uri, projection, selection and sort are ignored, so every query
        // gets all rows in install order.
        for (int i = 0; i < paths.length; i++) c.addRow(new Object[]{i + 1, paths[i]});
        return c;
    }

    @Override public String getType(Uri uri) { return "image/png"; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
