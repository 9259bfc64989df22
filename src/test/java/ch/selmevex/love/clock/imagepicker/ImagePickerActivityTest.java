/*
 * Drives the image picker under Robolectric from permission prompts through gallery or camera
 * input and the crop activity. It continues through the shape and colour previews, up to the saved
 * file and the widget image. Each test builds the activity, answers its startActivityForResult
 * calls by hand with receiveResult, and inspects result codes, intents, toasts and bitmaps. The
 * helpers pick, crop and shown run in that order: pick leaves the crop request pending, crop
 * consumes it and delivers the cropped file, and shown pumps loopers until a bitmap reaches the
 * view. The 60 x 30 test image with its red centre square lets the checks tell a centred crop from
 * a shifted one.
 */
package ch.selmevex.love.clock.imagepicker;

import static android.graphics.Color.alpha;
import static android.graphics.Color.blue;
import static android.graphics.Color.green;
import static android.graphics.Color.red;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ch.selmevex.love.clock.LoveClock22;
import ch.selmevex.love.clock.R;
import ch.selmevex.love.clock.WidgetHost;
import ch.selmevex.love.clock.settings.SettingsActivity;

/**
 * Native graphics mode makes Bitmap, Canvas and getPixel do real pixel work, which every alpha and
 * colour check below depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerActivityTest {

    @Before
    public void setUp() throws Exception {
        // Creates and registers the provider as the platform would at app start, before any
        // Picasso use in the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // a fresh Picasso per test, its hunters run on its dispatcher thread, which shown() idles
        Field singleton = Picasso.class.getDeclaredField("singleton");
        // The static field is private, so reflection is needed; overwriting it drops any instance
        // left behind by an earlier test.
        singleton.setAccessible(true);
        // Each task runs at once on the thread that submits it, so loading needs no extra pool
        // thread; the shutdown and termination methods do nothing because nothing is ever queued.
        singleton.set(null, new Picasso.Builder(app()).executor(new AbstractExecutorService() {
            public void execute(Runnable task) { task.run(); }
            public void shutdown() { }
            public List<Runnable> shutdownNow() { return null; }
            public boolean isShutdown() { return false; }
            public boolean isTerminated() { return false; }
            public boolean awaitTermination(long time, TimeUnit unit) { return true; }
        }).build());
    }

    // partner page -> gallery -> crop -> OK -> save: file, scaled Base64, widget image
    @Test
    @Config(qualifiers = "xxhdpi")
    public void pickCropOkFromPartnerPageStoresImageForWidget() throws Exception {
        int id = WidgetHost.place(LoveClock22.class, R.xml.loveclock22_info);
        ActivityController<SettingsActivity> page = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app(), SettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
        SettingsActivity settings = page.get();
        settings.findViewById(R.id.imageChooserNew).performClick();
        // The intent the settings page actually sent is reused, so the picker starts with whatever
        // extras SettingsActivity put in, unlike the intent helper.
        Intent open = shadowOf(settings).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = pick(open);
        Bitmap cropped = crop(picker);
        assertEquals(cropped.getHeight(), cropped.getWidth());
        // 600 is the preview edge at xxhdpi; the forms test reads the same view as 200 x 200 at
        // the default density.
        assertCircle(shown((ImageView) picker.findViewById(R.id.imageViewPrev)), 600);
        picker.findViewById(R.id.buttonOk).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Loveclock_Image" + id + ".png", result.getStringExtra("fileName"));
        assertCircle(decode(picker.getFilesDir() + "/Loveclock_Image" + id + ".png"), 600);

        // Stopping the page before the result and restarting it after follows the lifecycle around
        // a returning activity, so the settings page must rebuild its preview from the delivered
        // result.
        page.pause().stop();
        shadowOf(settings).receiveResult(open, Activity.RESULT_OK, result);
        page.restart().resume();
        assertCircle(shown((ImageView) settings.findViewById(R.id.userImageViewPreview)), 600);
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.save_settings));
        WidgetHost.idle();
        ImageView widget = shadowOf(WidgetHost.manager()).getViewFor(id).findViewById(R.id.userImageView);
        assertEquals(View.VISIBLE, widget.getVisibility());
        // The widget copy is 256 pixels wide rather than 600, so the image is scaled down on its
        // way to the widget.
        assertCircle(((BitmapDrawable) widget.getDrawable()).getBitmap(), 256);
    }

    // rationale dialog, request codes, denial toasts, retry on grant
    @Test
    public void galleryAndCameraAskPermissionAsCoded() {
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent("4")).setup().get();
        int[] buttons = {R.id.buttonChooseImage, R.id.buttonTakePicture};
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        int[] codes = {99, 101};
        int[] asks = {R.string.externalStorageAccessNotAllowedNow, R.string.cameraAccessNotAllowedNow};
        int[] denials = {R.string.externalStorageAccessNotAllowed, R.string.cameraAccessNotAllowed};
        String[] actions = {Intent.ACTION_GET_CONTENT, MediaStore.ACTION_IMAGE_CAPTURE};
        // Index 0 is the gallery path with storage permission and request code 99, index 1 the
        // camera with code 101; both must behave the same.
        for (int i = 0; i < 2; i++) {
            String[] wanted = {permissions[i]};
            // Taken before the click so assertSame can prove the first click only shows the
            // explanation dialog and requests nothing.
            ShadowActivity.PermissionsRequest before = shadowOf(picker).getLastRequestedPermission();
            picker.findViewById(buttons[i]).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(picker.getString(asks[i]), shadowOf(dialog).getMessage().toString());
            assertSame(before, shadowOf(picker).getLastRequestedPermission());
            // Only pressing the positive button and idling the main looper issues the request.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
            assertEquals(codes[i], asked.requestCode);
            assertEquals(permissions[i], asked.requestedPermissions[0]);
            picker.onRequestPermissionsResult(codes[i], wanted, new int[] {PackageManager.PERMISSION_DENIED});
            assertEquals(picker.getString(denials[i]), ShadowToast.getTextOfLatestToast());
            // With the rationale flag set, a second click opens no new dialog (the latest one
            // stays the same) and requests the permission again at once with the same code.
            shadowOf(picker.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[i], true);
            ShadowToast.reset();
            picker.findViewById(buttons[i]).performClick();
            assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
            assertNotSame(asked, shadowOf(picker).getLastRequestedPermission());
            assertEquals(codes[i], shadowOf(picker).getLastRequestedPermission().requestCode);
            // An empty result array must also be treated as a denial.
            picker.onRequestPermissionsResult(codes[i], wanted, new int[0]);
            assertEquals(picker.getString(denials[i]), ShadowToast.getTextOfLatestToast());
            // The permission is granted in the shadow app before the granted callback, so the
            // callback and any permission check agree and the gallery or camera intent starts.
            shadowOf(app()).grantPermissions(permissions[i]);
            picker.onRequestPermissionsResult(codes[i], wanted, new int[] {PackageManager.PERMISSION_GRANTED});
            assertEquals(actions[i], shadowOf(picker).getNextStartedActivityForResult().intent.getAction());
        }
    }

    // the saved picker path survives recreation while the camera is open
    @Test
    public void capturedPictureGoesToCropAfterRecreation() throws Exception {
        ActivityController<ImagePickerActivity> controller = Robolectric.buildActivity(ImagePickerActivity.class, intent("5")).setup();
        // Granting the camera up front skips the dialog, so the click goes straight to the capture
        // intent.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        controller.get().findViewById(R.id.buttonTakePicture).performClick();
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written to the cache file named by the last segment of the EXTRA_OUTPUT
        // uri, playing the camera app's part.
        try (OutputStream out = new FileOutputStream(new File(app().getCacheDir(), output.getLastPathSegment()))) {
            image().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Recreating before the result arrives means the picker must have kept the output location
        // in its saved state; with null data that file is the only source.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
        // 30 is the height of the 60 x 30 test image, so a square crop of the written picture has
        // that width.
        assertEquals(30, crop(controller.get()).getWidth());
    }

    // cancelled crop keeps options off, crop turns them on; Cancel
    @Test
    public void onlyCropEnablesOptionsAndOkCancelReturnsNothing() throws Exception {
        ImagePickerActivity picker = pick(intent("6"));
        // Peeking leaves the crop request queued so the later crop(picker) call can still take it.
        ShadowActivity.IntentForResult crop = shadowOf(picker).peekNextStartedActivityForResult();
        int[] ids = {R.id.radioButtonFormCircle, R.id.radioButtonFormHeart, R.id.radioButtonFormStarfish,
                R.id.radioButtonFormCloverLeaf, R.id.radioButtonFormSun, R.id.radioButtonFormRoundedCorner,
                R.id.radioButtonColorNone, R.id.radioButtonColorGrey, R.id.radioButtonColorSepia,
                R.id.radioButtonColorInvert, R.id.buttonOk};
        // A cancelled crop leaves the picker without an image, so every form, colour and OK
        // control must stay disabled.
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        for (int id : ids) {
            assertEquals(false, picker.findViewById(id).isEnabled());
        }
        crop(picker);
        for (int id : ids) {
            assertEquals(true, picker.findViewById(id).isEnabled());
        }
        picker.findViewById(R.id.buttonCancel).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
        // Cancelling must leave the files directory empty.
        assertEquals(0, picker.getFilesDir().list().length);
    }

    // each form cuts differently; grey keeps the mask; none restores colour
    @Test
    public void formsAndColourFiltersChangePreview() throws Exception {
        ImagePickerActivity picker = pick(intent("7"));
        crop(picker);
        ImageView preview = picker.findViewById(R.id.imageViewPrev);
        // The count of fully transparent pixels acts as a fingerprint of each mask; six distinct
        // counts prove six distinct shapes.
        Set<Integer> cuts = new HashSet<>();
        // Circle comes last so the colour checks below run on the circle mask.
        for (int form : new int[] {R.id.radioButtonFormHeart, R.id.radioButtonFormStarfish, R.id.radioButtonFormCloverLeaf,
                R.id.radioButtonFormSun, R.id.radioButtonFormRoundedCorner, R.id.radioButtonFormCircle}) {
            picker.findViewById(form).performClick();
            Bitmap shown = shown(preview);
            int[] pixels = new int[200 * 200];
            shown.getPixels(pixels, 0, 200, 0, 0, 200, 200);
            int clear = 0;
            for (int pixel : pixels) {
                clear += alpha(pixel) == 0 ? 1 : 0;
            }
            assertEquals(255, alpha(shown.getPixel(100, 100)));
            assertTrue(clear > 0);
            cuts.add(clear);
        }
        assertEquals(6, cuts.size());
        // Grey must make the centre pixel neutral while corner (0, 0) stays clear, so the filter
        // is applied on top of the mask rather than replacing it.
        picker.findViewById(R.id.radioButtonColorGrey).performClick();
        int grey = shown(preview).getPixel(100, 100);
        assertTrue(red(grey) == green(grey) && green(grey) == blue(grey));
        assertEquals(0, alpha(shown(preview).getPixel(0, 0)));
        picker.findViewById(R.id.radioButtonColorNone).performClick();
        assertTrue(red(shown(preview).getPixel(100, 100)) > 200);
    }

    // centred square, transparent corners, source recycled
    @Test
    public void circleTransformationCutsCentredCircle() {
        Bitmap source = image();
        // The result is the centred 30 x 30 square of the 60 x 30 source, x 15 to 45, which is all
        // red.
        Bitmap circle = new CircleTransformation().transform(source);
        assertTrue(source.isRecycled());
        assertCircle(circle, 30);
        // Pixel (2, 15) lies 13 from the centre (15, 15), inside the radius-15 circle; it maps to
        // source x 17, red, whereas a left-aligned square would give blue there.
        assertEquals(0xffff0000, circle.getPixel(2, 15));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the picker directly, without the settings page, passing the widget id as a String
     * under the picker's extra key.
     */
    private static Intent intent(String widgetId) {
        return new Intent(app(), ImagePickerActivity.class).putExtra("ch.selmevex.love.clock.APP_WIDGET_ID", widgetId);
    }

    /** Starts the picker, grants storage, chooses the gallery and answers with a PNG file. */
    private static ImagePickerActivity pick(Intent open) throws Exception {
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, open).setup().get();
        // Storage is granted before the click, so no dialog appears and the gallery intent starts
        // straight away.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        picker.findViewById(R.id.buttonChooseImage).performClick();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        File file = new File(app().getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(file)) {
            image().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The reply carries a file uri to the PNG; the picker answers it by starting the crop
        // activity that crop() expects next.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return picker;
    }

    /** Runs the crop activity (request 203) the picker started and hands back its result. */
    private static Bitmap crop(ImagePickerActivity picker) throws Exception {
        // Consumes the next started activity, so the assertion fails if the picker started
        // anything else after the crop request.
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The cropper runs for real from the picker's intent; its result code and data are read
        // right after setup and handed back unchanged.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Intent data = shadowOf(cropper).getResultIntent();
        shadowOf(picker).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), data);
        return decode(data.getData().getPath());
    }

    /** Idles the main looper and Picasso's threads in short steps until the view shows a bitmap. */
    private static Bitmap shown(ImageView view) {
        // At most 100 rounds of 10 ms, about one second of simulated main-looper time; if no
        // bitmap appears, the line below throws and fails the test.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Every other looper is drained in each round so loads queued there can post back to
            // the main thread.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** size x size, clear corners, opaque red centre and top edge. */
    private static void assertCircle(Bitmap bitmap, int size) {
        assertEquals(size, bitmap.getWidth());
        assertEquals(size, bitmap.getHeight());
        // Both opposite corners must be clear, which a full square or a shifted shape would fail.
        assertEquals(0, alpha(bitmap.getPixel(0, 0)));
        assertEquals(0, alpha(bitmap.getPixel(size - 1, size - 1)));
        assertEquals(255, alpha(bitmap.getPixel(size / 2, size / 2)));
        // Row 2 at the top centre must not be fully transparent, so the circle spans nearly the
        // full height rather than being a smaller disc.
        assertTrue(alpha(bitmap.getPixel(size / 2, 2)) > 0);
        // A red centre shows the crop came from the middle of the test image, not from a blue side
        // band.
        assertTrue(red(bitmap.getPixel(size / 2, size / 2)) > 200);
    }

    /** 60 x 30: blue, with a red centred 30 x 30 square. */
    private static Bitmap image() {
        Bitmap bitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        // The clip limits drawColor to x 15 to 45, the centred 30 x 30 square; the blue side bands
        // make any off-centre crop visible.
        canvas.clipRect(15, 0, 45, 30);
        canvas.drawColor(Color.RED);
        return bitmap;
    }

    private static Bitmap decode(String path) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            // decodeStream returns null for data it cannot decode, so callers then fail on the
            // null bitmap.
            return BitmapFactory.decodeStream(in);
        }
    }
}
