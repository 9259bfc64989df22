// Stand-in for the unserved multipicker library (com.kbeanie): gallery image picker.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks one image from the gallery. {@link #a()} sends ACTION_GET_CONTENT for image/* with
 * request code 3111; the activity passes the result to {@link #a(Intent)}, which copies the
 * picked content to a file in the cache dir and hands it to the callback.
 */
public class b_2 extends Picker {

    public static final int REQUEST_CODE = 3111;

    public b_2(Activity activity) {
        super(activity);
    }

    /** Opens the system picker. */
    public void a() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Handles the picker's result intent. */
    public void a(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            fail("No image was picked");
            return;
        }
        File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            fail(e.toString());
            return;
        }
        deliver(file);
    }
}
