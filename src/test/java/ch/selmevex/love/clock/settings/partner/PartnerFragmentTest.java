/*
 * Drives the settings screen of one placed LoveClock22 widget under Robolectric with native
 * graphics, with every preference key suffixed by that widget's id. Values stored beforehand must
 * show in the partner page's fields, and the screen-size button must toast the display metrics.
 * The image chooser must start ImagePickerActivity with the widget id, and a PNG returned as its
 * result must reach the preview and switch both image switches on. Saving from the menu must then
 * write the edited name, the image's absolute path and the switch states back under the same keys.
 */
package ch.selmevex.love.clock.settings.partner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.widget.*;

import com.squareup.picasso.PicassoProvider;

import java.io.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import ch.selmevex.love.clock.*;
import ch.selmevex.love.clock.imagepicker.ImagePickerActivity;
import ch.selmevex.love.clock.settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartnerFragmentTest {

    @Test // stored values show, edits and a picked image are saved, preview and screen info
    public void partnerPageShowsEditsAndPickedImage() throws Exception {
        // Picasso's context comes from PicassoProvider, so the provider is set up before any
        // preview image is loaded.
        Robolectric.setupContentProvider(PicassoProvider.class);
        int id = WidgetHost.place(LoveClock22.class, R.xml.loveclock22_info);
        SharedPreferences prefs = WidgetHost.context().getSharedPreferences("LoveClockSettings", 0);
        // Keys are the name plus the widget id, so id 5 gives "LoversName5". commit() writes
        // synchronously, so the activity built below already reads these values.
        prefs.edit().putString("LoversName" + id, "Sam").putString("TelephoneNumber" + id, "0791")
                .putBoolean("UserImageVisible" + id, false).putBoolean("ShowConfirmBeforeCall" + id, true).commit();
        Intent start = new Intent(WidgetHost.context(), SettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, start).setup();
        SettingsActivity a = c.get();
        EditText name = a.findViewById(R.id.LoversName);
        assertEquals("Sam", name.getText().toString());
        assertEquals("0791", ((EditText) a.findViewById(R.id.LoversTelephoneNumber)).getText().toString());
        assertFalse(((Switch) a.findViewById(R.id.showImageSwitch)).isChecked());
        assertFalse(((Switch) a.findViewById(R.id.ActivateCallUserImageSwitch)).isChecked());
        Switch confirm = a.findViewById(R.id.ShowConfirmBeforeCallSwitch);
        assertTrue(confirm.isChecked());

        a.findViewById(R.id.screensize).performClick();
        DisplayMetrics m = a.getResources().getDisplayMetrics();
        // The smallest width is an int divided by a float, so widthPixels 320 at density 1.0 gives
        // "320.0". startsWith lets the toast carry further lines.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Screen-Info:\nDensity: " + m.densityDpi
                + "\nSmallestWidth: " + m.widthPixels / m.density));

        name.setText("Kim");
        confirm.setChecked(false);
        a.findViewById(R.id.imageChooserNew).performClick();
        // This takes the pending start out of the shadow, and the same intent is used to match the
        // result below.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        // The id travels as a String extra, not an int.
        assertEquals(String.valueOf(id), pick.getStringExtra("ch.selmevex.love.clock.APP_WIDGET_ID"));

        String fileName = "Loveclock_Image" + id + ".png";
        // The result carries only the bare file name, so the image is written into the app's files
        // dir under the name the page expects; the saved path is checked against this file.
        File file = a.getFileStreamPath(fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The odd 7x3 size lets the width check below tell this bitmap apart from any other
            // drawable.
            Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the picker covers the screen: the result arrives after the settings start again
        c.pause().stop().restart();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("fileName", fileName));
        c.resume();
        ImageView preview = a.findViewById(R.id.userImageViewPreview);
        // The image loads asynchronously, so the main looper is idled until a drawable appears.
        // The bound stops a failed load from hanging the test; the width check then fails instead.
        for (int n = 0; n < 100000 && preview.getDrawable() == null; n++) {
            WidgetHost.idle();
        }
        assertEquals(7, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        assertTrue(((Switch) a.findViewById(R.id.showImageSwitch)).isChecked()
                && ((Switch) a.findViewById(R.id.ActivateCallUserImageSwitch)).isChecked());

        shadowOf(a).clickMenuItem(R.id.save_settings);
        assertEquals("Kim", prefs.getString("LoversName" + id, null));
        assertEquals(file.getAbsolutePath(), prefs.getString("UserImage" + id, null));
        assertTrue(prefs.getBoolean("UserImageVisible" + id, false) && prefs.getBoolean("ActivateCallOnUserImageClicked" + id, false));
        // The default is true, so only a stored false passes.
        assertFalse(prefs.getBoolean("ShowConfirmBeforeCall" + id, true));
    }
}
