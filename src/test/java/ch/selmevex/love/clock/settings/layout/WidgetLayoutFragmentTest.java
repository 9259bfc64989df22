/*
 * Covers the layout tab of the settings screen and how its choices reach the preferences and the
 * placed widget on save. The choices are the background, the border, corner and icon radios, the
 * text colour, the duration formats, the display switch and the refresh alarm. openPage places a
 * widget, writes any given settings under its id, opens settings on tab 2, and keeps the tab's
 * root view in p, which every helper searches. Helpers idle the main looper after each action, so
 * handlers and posted work have run before the next assertion.
 */
package ch.selmevex.love.clock.settings.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.graphics.*;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import ch.selmevex.love.clock.*;
import ch.selmevex.love.clock.settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class WidgetLayoutFragmentTest {
    private int id;
    private SettingsActivity a;
    /**
     * Root of the layout page; every view lookup in the helpers goes through it.
     */
    private View p;

    /**
     * Arguments come in pairs of key and value, and each key is written with the widget id
     * appended.
     */
    private void openPage(Object... stored) throws Exception {
        id = WidgetHost.place(LoveClock22.class, R.xml.loveclock22_info);
        SharedPreferences.Editor e = WidgetHost.context().getSharedPreferences("LoveClockSettings", 0).edit();
        for (int k = 0; k < stored.length; k += 2) {
            // Booleans and Integers use their own put method; any other value is cast to String,
            // so a Long would throw a ClassCastException.
            if (stored[k + 1] instanceof Boolean) {
                e.putBoolean(stored[k] + "" + id, (Boolean) stored[k + 1]);
            } else if (stored[k + 1] instanceof Integer) {
                e.putInt(stored[k] + "" + id, (Integer) stored[k + 1]);
            } else {
                e.putString(stored[k] + "" + id, (String) stored[k + 1]);
            }
        }
        e.commit();
        Intent i = new Intent(WidgetHost.context(), SettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        a = Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
        // Index 2 is the layout tab.
        a.getActionBar().setSelectedNavigationItem(2);
        WidgetHost.idle();
        p = a.findViewById(R.id.FragmentPlaceholder);
    }

    private SharedPreferences save() {
        shadowOf(a).clickMenuItem(R.id.save_settings);
        WidgetHost.idle();
        return WidgetHost.context().getSharedPreferences("LoveClockSettings", 0);
    }

    private boolean checked(int viewId) {
        return ((CompoundButton) p.findViewById(viewId)).isChecked();
    }

    private int shown(int viewId) {
        return p.findViewById(viewId).getVisibility();
    }

    private int image(int viewId) {
        // Compares the resource id the shown drawable was created from, not its pixels.
        return shadowOf(((ImageView) p.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private void click(int viewId) {
        p.findViewById(viewId).performClick();
        WidgetHost.idle();
    }

    private void select(int spinner, int position) {
        ((Spinner) p.findViewById(spinner)).setSelection(position);
        WidgetHost.idle();
    }

    private static void button(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        WidgetHost.idle();
    }

    /**
     * Sets each SeekBar, found depth-first in view order, to the next value of argb; next is a
     * one-element counter shared across the recursion. In the colour dialog the order is alpha,
     * red, green, blue, and a fifth bar would run past the array.
     */
    private static void setBars(View v, int[] argb, int[] next) {
        if (v instanceof SeekBar) {
            ((SeekBar) v).setProgress(argb[next[0]++]);
        }
        for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) {
            setBars(((ViewGroup) v).getChildAt(c), argb, next);
        }
    }

    @Test // defaults of a new widget, colour picker, radios, text colour, gallery; save; widget
    public void layoutPageShowsChoicesAndSavesThem() throws Exception {
        openPage();
        ImageView bg = p.findViewById(R.id.modifiedbackground);
        // A new widget starts with the custom background on, a thin border, small rounded corners,
        // bright icons and the alarm on.
        assertTrue(checked(R.id.enablecustomwidgetbackgroundsettings) && checked(R.id.radioButtonBorderThin)
                && checked(R.id.radioButtonCornersSmallRounded) && checked(R.id.radioButtonIconsBright) && checked(R.id.alarmSwitch));
        assertEquals(View.VISIBLE, shown(R.id.customwidgetbackgroundsettings));
        assertEquals(View.GONE, shown(R.id.bg_gallery));
        assertEquals("1 hour", ((Spinner) p.findViewById(R.id.alarmIntervalSpinner)).getSelectedItem());
        assertEquals("White", ((Spinner) p.findViewById(R.id.textcolorSpinner)).getSelectedItem());
        assertEquals(R.drawable.widget_bg_thin_border_small_corner, image(R.id.modifiedbackground));
        // The default alpha of 150 out of 255 appears as the view's alpha.
        assertEquals(150 / 255f, bg.getAlpha(), 0.001);

        click(R.id.modifiedbackground);
        // Once the dialog is confirmed, the four values become alpha 200 and colour 10, 20, 30 on
        // the preview, as view alpha and a colour filter.
        setBars(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), new int[] {200, 10, 20, 30}, new int[1]);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(200 / 255f, bg.getAlpha(), 0.001);
        assertEquals(Color.rgb(10, 20, 30), ((PorterDuffColorFilter) bg.getColorFilter()).getColor());
        click(R.id.radioButtonBorderThick);
        click(R.id.radioButtonCornersBigRounded);
        // The border and corner choices together pick one of the background drawables, here thick
        // with big corners.
        assertEquals(R.drawable.widget_bg_thick_border_big_corner, image(R.id.modifiedbackground));
        click(R.id.radioButtonIconsDark);
        assertEquals(R.drawable.icon_inverted, image(R.id.widgetLogo));
        // Position 4 of the text colour spinner is red, which shows on the preview text and is
        // saved as RED.
        select(R.id.textcolorSpinner, 4);
        assertEquals(Color.RED, ((TextView) p.findViewById(R.id.text_inside_widget_preview)).getCurrentTextColor());

        // Switching the custom background off hides its settings and shows the gallery of fixed
        // backgrounds.
        click(R.id.enablecustomwidgetbackgroundsettings);
        assertEquals(View.GONE, shown(R.id.customwidgetbackgroundsettings));
        RecyclerView gallery = p.findViewById(R.id.bg_gallery_recycler);
        assertEquals(38, gallery.getAdapter().getItemCount());
        // Entry 3 of the 38 gallery entries is Grey, and clicking it chooses that image.
        View grey = gallery.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Grey", ((TextView) grey.findViewById(R.id.bg_gallery_item_text)).getText());
        grey.performClick();

        SharedPreferences prefs = save();
        // The chosen background is stored as a long holding its drawable resource id.
        assertEquals(R.drawable.bggrey, prefs.getLong("BackgroundImage" + id, 0));
        assertFalse(prefs.getBoolean("CustomWidgetBackgroundEnabled" + id, true));
        String[] keys = {"WidgetBackgroundAlpha", "CustomWidgetBackgroundColorRed", "CustomWidgetBackgroundColorGreen",
                "CustomWidgetBackgroundColorBlue", "WidgetBackgroundBorderType", "WidgetBackgroundCornerType", "WidgetBackgroundIconsColor"};
        // Border 2 and corner 2 are the thick and big choices made above, and icons 1 is the dark
        // one.
        int[] values = {200, 10, 20, 30, 2, 2, 1};
        for (int k = 0; k < keys.length; k++) {
            assertEquals(keys[k], values[k], prefs.getInt(keys[k] + id, -1));
        }
        assertEquals("RED", prefs.getString("TextColor" + id, null));
        View widget = shadowOf(WidgetHost.manager()).getViewFor(id).findViewById(R.id.RelativeLayout01);
        // After save, the placed widget itself shows the grey background.
        assertEquals(R.drawable.bggrey, shadowOf(widget.getBackground()).getCreatedFromResId());
    }

    @Test // stored choices show on first open
    public void storedChoicesShow() throws Exception {
        // Border 0 is no border, corner 2 is big rounded, icons 1 is dark, and an interval of 60
        // seconds appears as one minute.
        openPage("CustomWidgetBackgroundEnabled", false, "WidgetBackgroundBorderType", 0, "WidgetBackgroundCornerType", 2,
                "WidgetBackgroundIconsColor", 1, "TextColor", "RED", "ALARMACTIVE", false, "ALARMINTERVALSECONDS", 60,
                "DISPLAYVIEWFLIPPER", false);
        assertEquals(View.VISIBLE, shown(R.id.bg_gallery));
        assertTrue(checked(R.id.radioButtonBorderNo) && checked(R.id.radioButtonCornersBigRounded) && checked(R.id.radioButtonIconsDark));
        assertEquals(R.drawable.widget_bg_no_border_big_corner, image(R.id.modifiedbackground));
        assertEquals("Red", ((Spinner) p.findViewById(R.id.textcolorSpinner)).getSelectedItem());
        assertEquals("1 minute", ((Spinner) p.findViewById(R.id.alarmIntervalSpinner)).getSelectedItem());
        assertFalse(checked(R.id.alarmSwitch) || checked(R.id.useAdapterViewFlipperSwitch));
        // With the alarm stored as off, the interval spinner starts hidden.
        assertEquals(View.GONE, shown(R.id.alarmIntervalSpinner));
    }

    @Test // formats: ticks set the fourteen flags by index, warning when none is left; flipper label; alarm
    public void formatsFlipperAndAlarmFollowTheRules() throws Exception {
        openPage();
        click(R.id.duration_formats);
        // Unticking index 0 warns at once, because the dialog then has no format left.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Please select at least one duration", ShadowToast.getTextOfLatestToast());
        button(AlertDialog.BUTTON_POSITIVE);
        // Confirming with no format left warns again, which makes a second toast.
        assertEquals(2, ShadowToast.shownToastCount());
        click(R.id.duration_formats);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(13);
        // When the settings are saved later, only indexes 6 and 13 are stored as true.
        button(AlertDialog.BUTTON_POSITIVE);

        Switch flipper = p.findViewById(R.id.useAdapterViewFlipperSwitch);
        assertEquals("Show one duration at a time", flipper.getText());
        click(R.id.useAdapterViewFlipperSwitch);
        // The label follows the switch, naming either one duration at a time or the grid.
        assertEquals("Show the durations as a grid", flipper.getText());
        click(R.id.alarmSwitch);
        // Turning the alarm off hides the interval spinner, and turning it on shows it again.
        assertEquals(View.GONE, shown(R.id.alarmIntervalSpinner));
        click(R.id.alarmSwitch);
        assertEquals(View.VISIBLE, shown(R.id.alarmIntervalSpinner));
        select(R.id.alarmIntervalSpinner, 1);
        // Position 1 raises no toast, so the count stays at two.
        assertEquals(2, ShadowToast.shownToastCount());
        select(R.id.alarmIntervalSpinner, 0);
        // Position 0, which is thirty seconds as the save confirms, warns about battery drain.
        assertEquals("Refreshing more often than once a minute drains the battery", ShadowToast.getTextOfLatestToast());
        // another widget's pages load meanwhile
        WidgetHost.pages(WidgetHost.place(LoveClock22.class, R.xml.loveclock22_info));

        // The save must still write this widget's keys even though another widget was placed in
        // between.
        SharedPreferences prefs = save();
        java.util.List<String> names = new DateFormats().getNames();
        for (int f = 0; f < 14; f++) {
            // Each format flag is saved as the string "true" or "false" under the name at its
            // index, with that name as the failure message.
            assertEquals(names.get(f), String.valueOf(f == 6 || f == 13), prefs.getString(names.get(f) + id, null));
        }
        assertTrue(!prefs.getBoolean("DISPLAYVIEWFLIPPER" + id, true) && prefs.getBoolean("ALARMACTIVE" + id, false));
        // Position 0 of the interval spinner is stored as 30 seconds.
        assertEquals(30, prefs.getInt("ALARMINTERVALSECONDS" + id, 0));
    }
}
