package ch.selmevex.love.clock.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers of the partner image: the image picker saves its preview as PNG, the partner page
 * stores the picked image scaled and Base64-encoded, and the widget decodes it again. Written anew
 * from those callers (ImagePickerActivity, PartnerFragment, LoveClockWidgetProvider).
 */
public final class ImageHelper {

    /**
     * Longest side, in pixels, of the image stored for the widget. A widget's RemoteViews travel
     * through a binder transaction, so the bitmap is kept small (256 x 256 ARGB is 256 KiB).
     */
    static final int MAX_STORED_SIZE = 256;

    private ImageHelper() {
    }

    /**
     * The image an ImageView shows: the bitmap of its BitmapDrawable (Picasso's drawable is one),
     * or otherwise the view drawn at its current size.
     */
    public static Bitmap viewToBitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG (which keeps transparency); PNG is lossless, so quality is only a
     * hint.
     */
    public static void compressBitmap(Bitmap bitmap, OutputStream out, int quality) {
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
    }

    /**
     * Loads the image file at path, scales it so its longest side is at most MAX_STORED_SIZE and returns it as Base64 PNG.
     * Returns "" when path is empty or the file cannot be decoded.
     */
    public static String encodeScaledImage(Context context, String path) {
        if (path.isEmpty()) {
            return "";
        }
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return "";
        }
        if (bitmap == null) {
            return "";
        }
        Bitmap scaled = scaleToFit(bitmap, MAX_STORED_SIZE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        compressBitmap(scaled, bytes, 100);
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /** Decodes a Base64 image as written by encodeScaledImage; null if the bytes are no image. */
    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Scales down, keeping the aspect ratio, so neither side exceeds maxSize; smaller stays as is. */
    private static Bitmap scaleToFit(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / Math.max(width, height);
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
