// Stand-in for the unserved multipicker library (com.kbeanie): shared part of both pickers.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.kbeanie.multipicker.api.a.b_2;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Options and result delivery shared by the gallery picker
 * {@link com.kbeanie.multipicker.api.b_2} and the camera picker {@link a_2}.
 * Results are handled synchronously on the calling thread.
 */
abstract class Picker {

    final Activity activity;
    private b_2 callback;
    private int maxWidth;
    private int maxHeight;

    Picker(Activity activity) {
        this.activity = activity;
    }

    /** An option callers set; not used by this stand-in. */
    public void a(int option) {
    }

    /** Scales a chosen image down to fit width x height; 0 or less means no limit. */
    public void a(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }

    /** An option callers set; not used by this stand-in. */
    public void a(boolean option) {
    }

    /** An option callers set; not used by this stand-in. */
    public void b(boolean option) {
    }

    /** Sets the callback that receives the result. */
    public void a(b_2 callback) {
        this.callback = callback;
    }

    /** Hands the file to the callback as one image, scaled down first when a limit is set. */
    void deliver(File file) {
        try {
            fitToMaxSize(file);
        } catch (IOException e) {
            fail(e.toString());
            return;
        }
        if (callback != null) {
            callback.a(Collections.singletonList(new ChosenImage(file.getAbsolutePath())));
        }
    }

    void fail(String message) {
        if (callback != null) {
            callback.a(message);
        }
    }

    private void fitToMaxSize(File file) throws IOException {
        if (maxWidth <= 0 || maxHeight <= 0) {
            return;
        }
        Bitmap source;
        try (InputStream in = new FileInputStream(file)) {
            source = BitmapFactory.decodeStream(in);
        }
        if (source == null) {
            throw new IOException("Cannot decode " + file);
        }
        if (source.getWidth() <= maxWidth && source.getHeight() <= maxHeight) {
            return;
        }
        float scale = Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(source,
                Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        try (OutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }
}
