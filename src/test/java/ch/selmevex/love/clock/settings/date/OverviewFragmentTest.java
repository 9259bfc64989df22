/*
 * Exercises the dates tab of the settings screen, a view pager whose eight pages each describe one
 * stored date. Tests write dates with the real handler classes through store, open the screen on
 * the dates tab, and move to a page with page. They then drive the page's long-press menu and
 * dialogs through choose, dialog and click. Pages fill their lists and headers on a once-a-second
 * timer, so most checks first wait with until or fill, which keep idling the main looper for up to
 * ten seconds. Preferences live in the LoveClockSettings file with the widget id appended to every
 * key, and stored months follow Calendar's zero-based numbering.
 */
package ch.selmevex.love.clock.settings.date;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.ikovac.timepickerwithseconds.TimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ch.selmevex.love.clock.LoveClock22;
import ch.selmevex.love.clock.R;
import ch.selmevex.love.clock.WidgetHost;
import ch.selmevex.love.clock.settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class OverviewFragmentTest {
    /**
     * A fresh widget id is created before each test, and every preference key is suffixed with it.
     */
    private int id;
    /**
     * Kept so that a test can take the activity through pause, stop and destroy.
     */
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;
    private ViewPager pager;
    private SharedPreferences prefs;

    @Before
    public void place() throws Exception {
        id = WidgetHost.place(LoveClock22.class, R.xml.loveclock22_info);
        prefs = WidgetHost.context().getSharedPreferences("LoveClockSettings", 0);
    }

    /** The dates tab shows titles, the stored date's header (highlighted) and its duration lines. */
    @Test
    public void datesTabShowsStoredDate() {
        // Month 1 is February, because stored months count from zero, as the header below shows.
        store(new RelationSettings(id, 0, prefs, WidgetHost.context().getResources()), 2020, 1, 14, 10, 20, 30);
        // The title stored for the second custom date replaces the default on the seventh page
        // only; the other custom pages keep "Custom date".
        prefs.edit().putString("DateToDisplay" + id, "RelationStart").putString("Custom2PagerTitle" + id, "Trip").commit();
        open();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        assertEquals(Arrays.asList("Relationship", "Engagement", "Marriage", "My birthday", "Partner's birthday",
                "Custom date", "Trip", "Custom date"), titles);
        OverviewFragment p = page(0);
        assertEquals("Together since Friday|February 14, 2020|10:20:30 AM", header(p));
        // A set date gives the header an alpha of 0x99 over the same blue that an unset date shows
        // at 0x22.
        assertEquals(0x9931B6E7, ((ColorDrawable) p.headerText1.getBackground()).getColor());
        fill(p, false);
        assertEquals(8, p.adapter.getCount());
        // Joda months count from one, so this is the same instant the handler stored with month 1.
        DateTime start = new DateTime(2020, 2, 14, 10, 20, 30);
        Period since = new Period(start, DateTime.now());
        // Row 0 combines units, starting with the years and months of the elapsed Period; row 1
        // starts with whole years followed by a decimal point.
        assertTrue(p.adapter.getItem(0).startsWith(since.getYears() + " Years, " + since.getMonths() + " Months, "));
        assertTrue(p.adapter.getItem(1).startsWith(since.getYears() + "."));
        String[] units = {"Years", "Months", "Weeks", "Days", "Hours", "Minutes", "Seconds"};
        // Rows 1 to 7 each give the whole span in a single unit, in the order years, months,
        // weeks, days, hours, minutes, seconds.
        for (int i = 1; i < 8; i++) assertTrue(p.adapter.getItem(i).endsWith(" " + units[i - 1]));
        long seconds = Long.parseLong(p.adapter.getItem(7).split(" ")[0]);
        // The seconds row may lag the clock by one timer tick plus the test's own run time, so up
        // to five seconds of difference are accepted.
        assertEquals((System.currentTimeMillis() - start.getMillis()) / 1000, seconds, 5);
        OverviewFragment unset = page(1);
        // An unset date shows a prompt and no time line; header leaves its third part empty when
        // that view is hidden.
        assertEquals("Long-press to set the date|No date set|", header(unset));
        assertEquals(0x2231B6E7, ((ColorDrawable) unset.headerText1.getBackground()).getColor());
    }

    /** Long-press menu per state; show in widget stores DateToDisplay. */
    @Test
    public void menuFollowsState() {
        store(new RelationSettings(id, 0, prefs, WidgetHost.context().getResources()), 2020, 1, 14, 10, 20, 30);
        store(new EngagementDateHandler(id, 1, prefs, WidgetHost.context().getResources()), 2021, 5, 1, 0, 0, 0);
        prefs.edit().putString("DateToDisplay" + id, "RelationStart").commit();
        open();
        // The date already shown in the widget offers no item to show it there.
        assertEquals(Arrays.asList(R.id.setDate, R.id.setTime, R.id.deleteDate), menu(page(0)));
        OverviewFragment engagement = page(1);
        assertEquals(Arrays.asList(R.id.setDate, R.id.setTime, R.id.setThisDurationToShowInWidget, R.id.deleteDate), menu(engagement));
        // Choosing that item makes engagement the shown date, after which its menu loses the item,
        // as the relationship's did.
        choose(engagement, R.id.setThisDurationToShowInWidget);
        assertEquals("Engagement", prefs.getString("DateToDisplay" + id, null));
        assertEquals(Arrays.asList(R.id.setDate, R.id.setTime, R.id.deleteDate), menu(engagement));
        // An unset standard date offers only setting the date; an unset custom date also lets its
        // pager and widget titles be changed.
        assertEquals(Arrays.asList(R.id.setDate), menu(page(2)));
        assertEquals(Arrays.asList(R.id.setDate, R.id.setPagerTitle, R.id.setWidgetTitle), menu(page(5)));
    }

    /** A never saved relationship start is now. */
    @Test
    public void neverSavedRelationStartIsNow() {
        // Nothing is stored for this widget before opening.
        open();
        OverviewFragment p = page(0);
        Calendar now = Calendar.getInstance();
        // SimpleDateFormat with the default locale gives text such as "June 1, 2019", the same
        // shape as the header's date line.
        assertTrue(header(p).contains(new java.text.SimpleDateFormat("MMMM d, yyyy").format(now.getTime())));
        fill(p, false);
        // The row text is passed as the failure message, so a failure shows what was rendered.
        assertTrue(p.adapter.getItem(0), p.adapter.getItem(0).startsWith("0 Years, 0 Months, 0 Days, "));
    }

    /** Delete zeroes the date, clears the shown date only when it was shown, empties the list. */
    @Test
    public void deleteZeroesDateAndClearsShownDate() {
        store(new RelationSettings(id, 0, prefs, WidgetHost.context().getResources()), 2020, 1, 14, 10, 20, 30);
        store(new EngagementDateHandler(id, 1, prefs, WidgetHost.context().getResources()), 2021, 5, 1, 0, 0, 0);
        store(new MyBirthdayDateHandler(id, 3, prefs, WidgetHost.context().getResources()), 1990, 0, 1, 0, 0, 0);
        prefs.edit().putString("DateToDisplay" + id, "RelationStart").commit();
        open();
        // Deleting a date that is not the shown one writes 0 as its year and leaves DateToDisplay
        // alone.
        choose(page(1), R.id.deleteDate);
        assertEquals(0, prefs.getLong("EngagementStartDateYear" + id, -1));
        assertEquals("RelationStart", prefs.getString("DateToDisplay" + id, null));
        OverviewFragment p = page(0);
        // Waiting for the list to fill first makes the later emptiness a result of the delete, not
        // of a page that never loaded.
        fill(p, false);
        choose(p, R.id.deleteDate);
        assertEquals(0, prefs.getLong("RelationStartDateYear" + id, -1));
        assertEquals(0, prefs.getLong("RelationStartDateDay" + id, -1));
        // Deleting the shown date clears DateToDisplay to an empty string.
        assertEquals("", prefs.getString("DateToDisplay" + id, null));
        assertEquals("Long-press to set the date|No date set|", header(p));
        // The footer's progress bar hides once the relationship start is gone.
        assertEquals(View.GONE, p.myProgressBar.getVisibility());
        fill(p, true);
        assertTrue(p.adapter.isEmpty());
    }

    /** Date picker opens at today or the stored date; the first set date becomes the shown one. */
    @Test
    public void setDateStoresPickedDateAndFirstBecomesShown() {
        open();
        Calendar now = Calendar.getInstance();
        OverviewFragment engagement = page(1);
        // The tag EngagementDate is used to find the date picker of each page in these tests,
        // including the marriage page below.
        DatePickerDialog picker = (DatePickerDialog) dialog(engagement, R.id.setDate, "EngagementDate");
        // With nothing stored, the picker opens on today.
        assertEquals(now.get(Calendar.YEAR), picker.getDatePicker().getYear());
        assertEquals(now.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
        // Month 5 in the picker is June, which the header then shows as June 1, 2019, while the
        // stored month stays 5.
        picker.updateDate(2019, 5, 1);
        click(picker);
        assertEquals(2019, prefs.getLong("EngagementStartDateYear" + id, 0));
        assertEquals(5, prefs.getLong("EngagementStartDateMonth" + id, 0));
        assertEquals(1, prefs.getLong("EngagementStartDateDay" + id, 0));
        // Only the date is picked, so the hour comes from the current time; the one-hour tolerance
        // covers an hour boundary passed during the test.
        assertEquals(now.get(Calendar.HOUR_OF_DAY), prefs.getLong("EngagementStartHour" + id, -1), 1);
        // No date was shown before, so the first date set becomes the shown one.
        assertEquals("Engagement", prefs.getString("DateToDisplay" + id, null));
        assertTrue(header(engagement).contains("June 1, 2019"));
        List<String> widget = WidgetHost.texts(WidgetHost.pages(id).get(0));
        assertEquals("Engaged since", widget.get(0));
        // The widget's first page shows the engaged-since title, then the whole years between June
        // 1, 2019 and today.
        assertEquals(String.valueOf(java.time.Period.between(java.time.LocalDate.of(2019, 6, 1), java.time.LocalDate.now()).getYears()), widget.get(1));
        // Confirming the marriage picker unchanged stores today's date, and the shown date stays
        // engagement because one was already set.
        click(dialog(page(2), R.id.setDate, "EngagementDate"));
        assertEquals(now.get(Calendar.YEAR), prefs.getLong("MarriageStartDateYear" + id, 0));
        assertEquals("Engagement", prefs.getString("DateToDisplay" + id, null));
        // When reopened, the engagement picker starts at the stored year and month instead of
        // today.
        picker = (DatePickerDialog) dialog(page(1), R.id.setDate, "EngagementDate");
        assertEquals(2019, picker.getDatePicker().getYear());
        assertEquals(5, picker.getDatePicker().getMonth());
    }

    /** Time picker with seconds stores hour, minute and second. */
    @Test
    public void setTimeStoresSeconds() {
        store(new RelationSettings(id, 0, prefs, WidgetHost.context().getResources()), 2020, 1, 14, 10, 20, 30);
        open();
        OverviewFragment p = page(0);
        Dialog d = dialog(p, R.id.setTime, "EngagementStartTime");
        // The dialog's time picker is found by walking its views, and it must start at the stored
        // 10:20:30.
        TimePicker t = find(d.getWindow().getDecorView(), TimePicker.class);
        assertEquals(Arrays.asList(10, 20, 30), Arrays.asList(t.getHour(), t.getMinute(), t.getSeconds()));
        t.setTime(7, 8, 9);
        click(d);
        assertEquals(7, prefs.getLong("RelationStartHour" + id, 0));
        assertEquals(8, prefs.getLong("RelationStartMinute" + id, 0));
        assertEquals(9, prefs.getLong("RelationStartSecond" + id, 0));
        // The time line shows minutes and seconds with two digits each, so 7:08:09 AM.
        assertEquals("7:08:09 AM", p.headerText3.getText().toString());
    }

    /** Custom pager and widget titles are stored; the header and the widget show the title of a future date. */
    @Test
    public void customTitlesAreStoredAndShown() {
        // A custom date in 2099, with month 2 being March, lies in the future.
        store(new Custom1DateHandler(id, 5, prefs, WidgetHost.context().getResources()), 2099, 2, 3, 4, 5, 6);
        open();
        OverviewFragment p = page(5);
        choose(p, R.id.setPagerTitle);
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = find(a.getWindow().getDecorView(), EditText.class);
        // The title field starts with the current pager title, the default "Custom date".
        assertEquals("Custom date", text.getText().toString());
        text.setText("Trip");
        click(a);
        // The pager title changes in the adapter as soon as the dialog is confirmed.
        assertEquals("Trip", pager.getAdapter().getPageTitle(5));
        choose(p, R.id.setWidgetTitle);
        a = ShadowAlertDialog.getLatestAlertDialog();
        find(a.getWindow().getDecorView(), EditText.class).setText("Our trip");
        click(a);
        // The pager title and the widget title are stored under separate Custom1 keys and do not
        // overwrite each other.
        assertEquals("Our trip", prefs.getString("Custom1WidgetTitle" + id, null));
        assertEquals("Trip", prefs.getString("Custom1PagerTitle" + id, null));
        // The header picks up the widget title on its next refresh tick, so the test waits for it.
        until(() -> p.headerText1.getText().toString().startsWith("Our trip"));
        // For a future date the header shows the widget title followed by the weekday in brackets,
        // Tuesday for March 3, 2099.
        assertEquals("Our trip  (Tuesday)", p.headerText1.getText().toString());
        choose(p, R.id.setThisDurationToShowInWidget);
        // After the custom date is chosen for the widget, the widget's first page shows its widget
        // title.
        assertTrue(WidgetHost.texts(WidgetHost.pages(id).get(0)).contains("Our trip"));
    }

    /** Footer: share of the birthday's life since the date; unset birthday hidden; no footer on page 3. */
    @Test
    public void footerShowsShareOfLife() {
        store(new RelationSettings(id, 0, prefs, WidgetHost.context().getResources()), 2000, 0, 1, 0, 0, 0);
        store(new MyBirthdayDateHandler(id, 3, prefs, WidgetHost.context().getResources()), 1990, 0, 1, 0, 0, 0);
        open();
        OverviewFragment p = page(0);
        long now = System.currentTimeMillis();
        // The share is the time since the relationship start divided by the time since the
        // birthday. If 30 years had passed since the birthday and 20 since the start, it would be
        // 66.6, shown as 66 on the bar and as text starting "66.".
        double percent = 100.0 * (now - new DateTime(2000, 1, 1, 0, 0).getMillis()) / (now - new DateTime(1990, 1, 1, 0, 0).getMillis());
        // The bar takes the percentage truncated to an int, not rounded.
        assertEquals((int) percent, p.myProgressBar.getProgress());
        assertTrue(p.myFooterText3.getText().toString(), p.myFooterText3.getText().toString()
                .startsWith("You have spent " + (int) percent + "."));
        assertTrue(p.myFooterText3.getText().toString().endsWith("% of your life\ntogether with your partner"));
        // No partner birthday is stored, so the partner bar and the partner text are hidden.
        assertEquals(View.GONE, p.partnerProgressBar.getVisibility());
        assertEquals(View.GONE, p.partnerFooterText3.getVisibility());
        assertEquals(1, p.listView.getFooterViewsCount());
        // The relationship page has a footer, but the page of the user's own birthday has none.
        assertEquals(0, page(3).listView.getFooterViewsCount());
    }

    /** Each page's once-a-second refresh ends with its view. */
    @Test
    public void refreshTimersEndWithTheirViews() {
        // Timer threads that are already alive, for example from earlier tests, are counted first
        // so that only new ones matter.
        long before = timers();
        open();
        page(0);
        // Showing a page starts at least one timer thread.
        assertTrue(timers() > before);
        controller.pause().stop().destroy();
        // After destroy, the count must fall back to its starting value within ten seconds.
        until(() -> timers() == before);
        assertEquals(before, timers());
    }

    private static long timers() {
        // java.util.Timer names its threads "Timer-" plus a number when no name is given, so this
        // counts the live timers in the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private void store(DateHandler h, int y, int m, int d, int hh, int mm, int ss) {
        // The month is zero-based and the hour runs from 0 to 23; saveSettings writes every field
        // under this widget's keys.
        h.setYear(y); h.setMonth(m); h.setDay(d); h.setHour(hh); h.setMinute(mm); h.setSecond(ss);
        h.saveSettings(prefs, id);
    }

    private static String header(OverviewFragment p) {
        // The third part is empty whenever the time view is hidden, as it is for an unset date.
        return p.headerText1.getText() + "|" + p.headerText2.getText() + "|"
                + (p.headerText3.getVisibility() == View.VISIBLE ? p.headerText3.getText() : "");
    }

    private void open() {
        Intent intent = new Intent(WidgetHost.context(), SettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        activity = controller.get();
        // Index 1 is the dates tab.
        activity.getActionBar().setSelectedNavigationItem(1);
        WidgetHost.idle();
        pager = activity.findViewById(R.id.overview_pager);
        // The pager adapter appears only after the page's loading work has run, so the wait must
        // come before any page lookup.
        until(() -> pager.getAdapter() != null);
    }

    private Fragment host() {
        // The dates tab fragment is taken as the first fragment of the support manager, and its
        // child manager holds the pager pages.
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    private OverviewFragment page(int position) {
        // Without smooth scroll the switch happens at once. Neighbouring pages stay alive as well,
        // so the page is picked by its overviewType argument and its resumed state, not merely by
        // being present.
        pager.setCurrentItem(position, false);
        // A one-element array lets the lambda hand back the fragment it found.
        Fragment[] page = new Fragment[1];
        until(() -> {
            for (Fragment f : host().getChildFragmentManager().getFragments())
                if (f.getArguments().getInt("overviewType") == position && f.isResumed()) page[0] = f;
            return page[0] != null;
        });
        return (OverviewFragment) page[0];
    }

    private static void fill(OverviewFragment p, boolean empty) {
        // Waits until the list reaches the wanted state: filled when empty is false, emptied when
        // it is true.
        until(() -> p.adapter.isEmpty() == empty);
    }

    private static List<Integer> menu(OverviewFragment p) {
        ContextMenuBuilder m = new ContextMenuBuilder(p.getActivity());
        p.listView.createContextMenu(m);
        // Every long-press menu carries the page title as its header.
        assertEquals(p.title, m.getHeaderTitle());
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < m.size(); i++) ids.add(m.getItem(i).getItemId());
        return ids;
    }

    private void choose(OverviewFragment p, int item) {
        ContextMenuBuilder m = new ContextMenuBuilder(activity);
        p.listView.createContextMenu(m);
        // Routing the item through the activity's context-menu feature delivers it to the
        // fragments' context item handling, as a real long-press choice would.
        assertTrue(activity.onMenuItemSelected(android.view.Window.FEATURE_CONTEXT_MENU, m.findItem(item)));
        WidgetHost.idle();
    }

    private Dialog dialog(OverviewFragment p, int item, String tag) {
        choose(p, item);
        // Dialog fragments are added to the host's child manager, so the tag is looked up there.
        return ((DialogFragment) host().getChildFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * The cast needs an AlertDialog; its positive button is pressed and posted work is run
     * afterwards.
     */
    private static void click(Dialog d) {
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WidgetHost.idle();
    }

    private static <T> T find(View v, Class<T> type) {
        // Searches depth-first and returns the first match in child order, or null when there is
        // none.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    private static void until(java.util.function.BooleanSupplier done) {
        // Never fails by itself when time runs out; the assertion that follows reports the
        // failure.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) WidgetHost.idle();
    }
}
