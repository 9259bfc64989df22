// Stand-in for the unserved multipicker library (com.kbeanie): camera image picker.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes one picture with the camera. {@link #a()} sends ACTION_IMAGE_CAPTURE with request code
 * 4222 and an output Uri served by {@link CameraOutputProvider} for a file in the cache dir, and
 * returns that file's path; after recreation the activity gives that path back with
 * {@link #a(String)}. {@link #a(Intent)} hands the written file to the callback.
 */
public class a_2 extends Picker {

    public static final int REQUEST_CODE = 4222;

    private String outputPath;

    public a_2(Activity activity) {
        super(activity);
    }

    /** Opens the camera; returns the path the picture will be written to. */
    public String a() {
        File file = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        outputPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraOutputProvider.uriFor(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return outputPath;
    }

    /** Restores the output path returned by {@link #a()}. */
    public void a(String outputPath) {
        this.outputPath = outputPath;
    }

    /** Handles the camera's result intent (which may be null). */
    public void a(Intent data) {
        File file = outputPath == null ? null : new File(outputPath);
        if (file == null || file.length() == 0) {
            fail("No picture was taken");
            return;
        }
        deliver(file);
    }
}
