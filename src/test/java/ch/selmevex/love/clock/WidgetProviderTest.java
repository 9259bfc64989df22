package ch.selmevex.love.clock;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

import ch.selmevex.love.clock.receivers.AlarmBroadcastReceiver;
import ch.selmevex.love.clock.services.PhoneCall;
import ch.selmevex.love.clock.settings.SettingsActivity;
import ch.selmevex.love.clock.settings.date.DateHandler;
import ch.selmevex.love.clock.settings.date.EngagementDateHandler;
import ch.selmevex.love.clock.settings.date.RelationSettings;
import ch.selmevex.love.clock.settings.layout.WidgetLayoutFragment;

/** The widgets as the home screen runs them: display, duration pages, taps, refresh alarm, removal. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetProviderTest.Host.class)
public class WidgetProviderTest {
    private static final String SAVED = "ch.selmevex.love.clock.WIDGET_SETTINGS_SAVED";
    private static final List<Integer> reloaded = new ArrayList<>();

    /** The host's side of notifyAppWidgetViewDataChanged: notes which widget's pages it reloads. */
    @Implements(AppWidgetManager.class)
    public static class Host extends HostAppWidgetManager {
        @Implementation
        protected void notifyAppWidgetViewDataChanged(int id, int viewId) {
            reloaded.add(viewId == R.id.duration_view ? id : -1);
        }
    }

    @Before
    public void clear() {
        reloaded.clear();
    }

    @Test
    public void updateShowsNameBackgroundLogoAndDurationView() throws Exception {
        int a = place(LoveClock22.class, "LoversName", "Alex", "CustomWidgetBackgroundEnabled", false,
                "BackgroundImage", (long) R.drawable.bgpink, "TextColor", "");
        send(SAVED, a);
        View v = view(a);
        TextView name = v.findViewById(R.id.TxtLoversName);
        assertEquals("Alex", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(Color.BLACK, name.getCurrentTextColor());
        assertEquals(R.drawable.bgpink, res(v.getBackground()));
        assertEquals(R.drawable.icon_inverted, res(((ImageView) v.findViewById(R.id.widgetLogo)).getDrawable()));
        assertTrue(durations(v) instanceof AdapterViewFlipper);

        int b = place(LoveClockSquare.class, "CustomWidgetBackgroundColorRed", 255, "CustomWidgetBackgroundColorGreen", 0,
                "CustomWidgetBackgroundColorBlue", 0, "WidgetBackgroundAlpha", 100, "WidgetBackgroundBorderType", 2,
                "WidgetBackgroundCornerType", 2, "TextColor", "#FF00FF00", "DISPLAYVIEWFLIPPER", false);
        send(SAVED, b);
        v = view(b);
        ImageView background = v.findViewById(R.id.backgroundImage);
        assertEquals(R.drawable.widget_bg_thick_border_big_corner, res(background.getDrawable()));
        assertEquals(Color.RED, ((PorterDuffColorFilter) background.getColorFilter()).getColor());
        assertEquals(100, background.getImageAlpha());
        assertNull(v.getBackground());
        assertEquals(R.drawable.icon, res(((ImageView) v.findViewById(R.id.widgetLogo)).getDrawable()));
        name = v.findViewById(R.id.TxtLoversName);
        assertEquals(View.GONE, name.getVisibility());
        assertEquals(Color.GREEN, name.getCurrentTextColor());
        assertTrue(durations(v) instanceof GridView);
    }

    @Test
    public void pagesCountFromStoredDateInEachEnabledFormat() throws Exception {
        int id = place(LoveClock22.class, "DateToDisplay", "RelationStart", "TextColor", "#FF00FF00", "SECONDS", "true",
                "MINUTES", "true", "DAYSSSS", "true", "MONTHSS", "true", "YEARSSS", "true", "DECADES", "true");
        LocalDateTime now = LocalDateTime.now().withNano(0);
        LocalDateTime start = saveDate(new RelationSettings(id, 0, prefs(), res()), id, now.minusYears(1).minusMonths(2).minusDays(3));
        Period p = Period.between(start.toLocalDate(), now.toLocalDate());
        long from = start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long before = Calendar.getInstance().getTimeInMillis();
        List<View> pages = WidgetHost.pages(id);
        long after = Calendar.getInstance().getTimeInMillis();
        assertEquals(7, pages.size());
        RemoteViewsService.RemoteViewsFactory own = WidgetHost.factory(id);
        own.onDataSetChanged();
        WidgetHost.pages(place(LoveClock22.class));
        assertEquals(7, own.getCount());
        assertEquals("[Together since, " + p.getYears() + ", years, " + p.getMonths() + ", months, " + p.getDays() + ", days]",
                WidgetHost.texts(pages.get(0)).toString());
        long[] units = {1000, 60000, 86400000};
        int[] decimals = {0, 1, 3};
        for (int i = 0; i < 3; i++) {
            double shown = number(pages.get(i + 1));
            assertTrue(shown >= cut((before - from) / (double) units[i], decimals[i]));
            assertTrue(shown <= cut((after - from) / (double) units[i], decimals[i]));
        }
        double months = p.toTotalMonths() + p.getDays() / (365.2425 / 12);
        assertEquals(months, number(pages.get(4)), 1e-4);
        assertEquals(months / 12, number(pages.get(5)), 1e-4);
        assertEquals(months / 120, number(pages.get(6)), 1e-4);
        for (View page : pages) {
            for (TextView text : textViews(page, new ArrayList<>())) {
                assertEquals(Color.GREEN, text.getCurrentTextColor());
            }
        }
    }

    @Test
    public void pagesSplitIntoTheirFieldsWithTitleByKindAndTense() throws Exception {
        int id = place(LoveClock22.class, "YYMMDD", "false", "YYDDDHH", "true", "YYWWWDD", "true", "DateToDisplay", "Engagement");
        LocalDateTime now = LocalDateTime.now().withNano(0);
        LocalDateTime engaged = saveDate(engagement(id), id, now.minusYears(1).minusDays(40).minusHours(5).minusMinutes(30));
        long d = ChronoUnit.DAYS.between(engaged.plusYears(1), now);
        assertPages(id, "[Engaged since, 1, years, " + d + ", days, 5, hours]", "[Engaged since, 1, years, " + d / 7 + ", weeks, " + d % 7 + ", days]");
        saveDate(engagement(id), id, now.plusDays(10).plusHours(5).plusMinutes(30));
        assertPages(id, "[Engagement in, 0, years, 10, days, 5, hours]", "[Engagement in, 0, years, 1, weeks, 3, days]");
        set(id, "DateToDisplay", "Marriage");
        assertPages(id, "[Wedding in, 0, years, 0, days, 0, hours]", "[Wedding in, 0, years, 0, weeks, 0, days]");
        set(id, "DateToDisplay", "");
        assertPages(id, "[No dates are set, 0, years, 0, days, 0, hours]", "[No dates are set, 0, years, 0, weeks, 0, days]");
    }

    @Test
    public void tapsOpenSettingsOrCallAndRefreshFlipOrReloadPages() throws Exception {
        int a = place(LoveClock22.class, "TelephoneNumber", "123", "UserImage", "p.png", "UserImageVisible", true,
                "UserImageRotatedBase64", "", "ShowConfirmBeforeCall", true, "MINUTES", "true");
        int b = place(LoveClock22.class, "MINUTES", "true");
        send(SAVED, a);
        send(SAVED, b);
        tap(view(a), R.id.logoLayout, SettingsActivity.class, a);
        assertTrue(tap(view(a), R.id.phoneIcon, PhoneCall.class, a).getBooleanExtra("confirmCall", false));
        assertTrue(tap(view(a), R.id.PicturePart, SettingsActivity.class, a).getBooleanExtra("confirmCall", false));
        tap(view(b), R.id.PicturePart, SettingsActivity.class, b);
        set(a, "ActivateCallOnUserImageClicked", true);
        send(SAVED, a);
        tap(view(a), R.id.PicturePart, PhoneCall.class, a);
        set(b, "TelephoneNumber", "456");
        send(SAVED, b);
        tap(view(b), R.id.PicturePart, PhoneCall.class, b);

        AdapterViewFlipper flipperA = (AdapterViewFlipper) WidgetHost.bindPages(a);
        AdapterViewFlipper flipperB = (AdapterViewFlipper) WidgetHost.bindPages(b);
        ((PendingIntent) flipperA.getTag()).send(WidgetHost.context(), 0, new Intent());
        WidgetHost.idle();
        assertEquals(1, flipperA.getDisplayedChild());
        assertEquals(0, flipperB.getDisplayedChild());
        assertEquals(1, ((ViewGroup) view(a).findViewById(R.id.relationLayout)).getChildCount());

        reloaded.clear();
        view(a).findViewById(R.id.refreshLayout).performClick();
        WidgetHost.idle();
        send(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, b);
        assertEquals(Arrays.asList(a, b), reloaded);
    }

    @Test
    public void alarmFollowsSettingReachesOwnProviderAndIsRearmedOnBoot() throws Exception {
        int a = place(LoveClockSquare.class, "ALARMINTERVALSECONDS", 900);
        int b = place(LoveClock22.class, "ALARMACTIVE", false);
        send(SAVED, a);
        send(SAVED, b);
        ShadowAlarmManager alarms = shadowOf(WidgetHost.context().getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(900000, alarm.interval);
        reloaded.clear();
        alarm.operation.send();
        WidgetHost.idle();
        assertEquals(Arrays.asList(a), reloaded);
        List<Intent> sent = shadowOf((Application) WidgetHost.context()).getBroadcastIntents();
        assertEquals(LoveClockSquare.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());

        set(a, "ALARMACTIVE", false);
        send(SAVED, a);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        set(a, "ALARMACTIVE", true);
        set(b, "ALARMACTIVE", true);
        WidgetHost.send(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(WidgetHost.context(), AlarmBroadcastReceiver.class));
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(900000 + 3600000, alarms.getScheduledAlarms().get(0).interval + alarms.getScheduledAlarms().get(1).interval);
    }

    @Test
    public void deletingAWidgetDropsOnlyItsSettingsAndAlarm() throws Exception {
        int a = place(LoveClock22.class, "LoversName", "Alex");
        int b = place(LoveClockSquare.class, "LoversName", "Sam");
        LocalDateTime start = LocalDateTime.now().minusYears(2);
        saveDate(new RelationSettings(a, 0, prefs(), res()), a, start);
        saveDate(new RelationSettings(b, 0, prefs(), res()), b, start);
        send(SAVED, a);
        send(SAVED, b);
        send(AppWidgetManager.ACTION_APPWIDGET_DELETED, a);
        for (String key : new String[] {"LoversName", "RelationStartDateYear", "YYMMDD"}) {
            assertFalse(prefs().contains(key + a));
            assertTrue(prefs().contains(key + b));
        }
        List<ShadowAlarmManager.ScheduledAlarm> left = shadowOf(WidgetHost.context().getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(b, shadowOf(left.get(0).operation).getSavedIntent().getIntExtra(EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void userImageAreaShowsImagePlaceholderOrPhoneIcon() throws Exception {
        int id = place(LoveClock22.class, "UserImage", "p.png", "UserImageVisible", true, "UserImageRotatedBase64", png());
        send(SAVED, id);
        assertImageArea(id, 0, View.GONE);
        set(id, "UserImageVisible", false);
        send(SAVED, id);
        assertImageArea(id, R.drawable.image_placeholder, View.GONE);
        set(id, "TelephoneNumber", "123");
        send(SAVED, id);
        assertImageArea(id, R.drawable.phone_icon_white, View.GONE);
        set(id, "UserImageVisible", true);
        send(SAVED, id);
        assertImageArea(id, 0, View.VISIBLE);
        assertEquals(R.drawable.phone_icon_white_small, res(((ImageView) view(id).findViewById(R.id.phoneIcon)).getDrawable()));
    }

    @Test
    public void legacyReleasesAlwaysShowTheGrid() throws Exception {
        for (String release : new String[] {"4.4.2", "5.1", "6.0.1", "7.0", "8.1.0", "13", "15"}) {
            ShadowBuild.setVersionRelease(release);
            assertEquals(release, "456".contains(release.substring(0, 1)), LoveClockWidgetProvider.isLegacyAndroidVersion());
        }
        ShadowBuild.setVersionRelease("6.0.1");
        int id = place(LoveClock22.class);
        send(SAVED, id);
        assertTrue(durations(view(id)) instanceof GridView);
    }

    private static SharedPreferences prefs() {
        return WidgetHost.context().getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);
    }

    private static android.content.res.Resources res() {
        return WidgetHost.context().getResources();
    }

    /** Places a widget whose layout page was saved with its defaults, then stores the given settings. */
    private static int place(Class<?> provider, Object... settings) throws Exception {
        int id = WidgetHost.place(provider, provider == LoveClock22.class ? R.xml.loveclock22_info : R.xml.loveclocksquare_info);
        SharedPreferences.Editor editor = prefs().edit();
        new WidgetLayoutFragment().saveSettings(prefs(), editor, id);
        editor.commit();
        set(id, settings);
        return id;
    }

    private static void set(int id, Object... settings) {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < settings.length; i += 2) {
            String key = settings[i] + "" + id;
            Object value = settings[i + 1];
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                editor.putString(key, (String) value);
            }
        }
        editor.commit();
    }

    private static LocalDateTime saveDate(DateHandler handler, int id, LocalDateTime date) {
        handler.setYear(date.getYear());
        handler.setMonth(date.getMonthValue() - 1);
        handler.setDay(date.getDayOfMonth());
        handler.setHour(date.getHour());
        handler.setMinute(date.getMinute());
        handler.setSecond(date.getSecond());
        handler.saveSettings(prefs(), id);
        return date;
    }

    private static DateHandler engagement(int id) {
        return new EngagementDateHandler(id, 1, prefs(), res());
    }

    /** Sends the provider's broadcast for the widget as the app and the system address it. */
    private static void send(String action, int id) {
        Class<?> provider = LoveClockWidgetProvider.getProviderClass(WidgetHost.context(), id);
        WidgetHost.send(new Intent(action).setClass(WidgetHost.context(), provider)
                .setData(Uri.parse("widget_uri://widget/id/" + id)).putExtra(EXTRA_APPWIDGET_ID, id));
    }

    private static View view(int id) {
        return shadowOf(WidgetHost.manager()).getViewFor(id);
    }

    private static View durations(View widget) {
        return ((ViewGroup) widget.findViewById(R.id.relationLayout)).getChildAt(0);
    }

    private static int res(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static Intent tap(View widget, int viewId, Class<?> activity, int id) {
        widget.findViewById(viewId).performClick();
        Intent started = shadowOf((Application) WidgetHost.context()).getNextStartedActivity();
        assertEquals(activity.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra(EXTRA_APPWIDGET_ID, -1));
        return started;
    }

    private static void assertPages(int id, String... expected) {
        List<View> pages = WidgetHost.pages(id);
        assertEquals(expected.length, pages.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], WidgetHost.texts(pages.get(i)).toString());
        }
    }

    /** Resource 0 stands for the stored user image (a bitmap of 7 x 5 pixels). */
    private static void assertImageArea(int id, int image, int phoneIconArea) {
        ImageView user = view(id).findViewById(R.id.userImageView);
        assertEquals(View.VISIBLE, user.getVisibility());
        if (image == 0) {
            assertEquals(7, ((BitmapDrawable) user.getDrawable()).getBitmap().getWidth());
        } else {
            assertEquals(image, res(user.getDrawable()));
        }
        assertEquals(phoneIconArea, view(id).findViewById(R.id.PicturePart2).getVisibility());
    }

    private static String png() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(7, 5, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", bytes);
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static double number(View page) {
        return Double.parseDouble(WidgetHost.texts(page).get(1).replace(',', '.'));
    }

    private static double cut(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        return Math.floor(value * scale + 1e-9) / scale;
    }

    private static List<TextView> textViews(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
