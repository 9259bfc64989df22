/*
 * Covers the settings screen opened for one placed widget: its three tabs with icons, page
 * swapping, saving, the remembered tab per widget, the options menu and the what's-new dialog.
 * open builds the activity with the widget id extra and lets startup work settle. select switches
 * tabs through the framework action bar and returns whichever fragment then sits in the
 * placeholder. Preferences come from the LoveClockSettings file, where every key carries the
 * widget id as a suffix, so tests with two widgets can check that their values stay apart.
 */
package ch.selmevex.love.clock.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

import ch.selmevex.love.clock.*;
import ch.selmevex.love.clock.settings.layout.WidgetLayoutFragment;
import ch.selmevex.love.clock.settings.overview.OverviewFragment;
import ch.selmevex.love.clock.settings.partner.PartnerFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static ActivityController<SettingsActivity> open(int id) {
        // The widget id extra tells the activity which widget's keys to read and which id to
        // return as its result.
        Intent i = new Intent(WidgetHost.context(), SettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, i).setup();
        WidgetHost.idle();
        return c;
    }

    private static int place() throws Exception {
        return WidgetHost.place(LoveClock22.class, R.xml.loveclock22_info);
    }

    private static SharedPreferences prefs() {
        return WidgetHost.context().getSharedPreferences("LoveClockSettings", 0);
    }

    private static Fragment select(SettingsActivity a, int tab) {
        // The tabs live on the framework action bar, not the support one, so selection goes
        // through getActionBar.
        a.getActionBar().setSelectedNavigationItem(tab);
        WidgetHost.idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.FragmentPlaceholder);
    }

    @Test // tabs with icons in order, pages swap (dates page again after leaving it), save
    public void tabsSwapPagesAndSaveWritesAllPages() throws Exception {
        int id = place();
        SettingsActivity a = open(id).get();
        ActionBar bar = a.getActionBar();
        String[] titles = {"Partner", "Dates", "Layout"};
        int[] icons = {R.drawable.person, R.drawable.time, R.drawable.edit};
        assertEquals(3, bar.getTabCount());
        for (int t = 0; t < 3; t++) {
            assertEquals(titles[t], bar.getTabAt(t).getText());
            assertEquals(icons[t], shadowOf(bar.getTabAt(t).getIcon()).getCreatedFromResId());
        }
        // The name is typed while the partner page is showing, and then the page is left; the
        // later save must still write it.
        assertTrue(select(a, 0) instanceof PartnerFragment);
        ((EditText) a.findViewById(R.id.LoversName)).setText("Alex");
        assertTrue(select(a, 1) instanceof OverviewFragment);
        assertTrue(select(a, 2) instanceof WidgetLayoutFragment);
        select(a, 1);
        ViewPager pager = a.findViewById(R.id.overview_pager);
        // The dates page builds its pager adapter later, so the loop idles until the adapter
        // exists. The cap of 100000 rounds makes a missing adapter fail at the count check instead
        // of hanging.
        for (int n = 0; n < 100000 && pager.getAdapter() == null; n++) {
            WidgetHost.idle();
        }
        // Eight pages, matching the eight date titles of the dates tab.
        assertEquals(8, pager.getAdapter().getCount());

        shadowOf(a).clickMenuItem(R.id.save_settings);
        WidgetHost.idle();
        assertEquals("Alex", prefs().getString("LoversName" + id, null));
        // Pages that were never touched still save defaults: text colour WHITE and the
        // relationship as the shown date.
        assertEquals("WHITE", prefs().getString("TextColor" + id, null));
        assertEquals("RelationStart", prefs().getString("DateToDisplay" + id, null));
        assertTrue(a.isFinishing() && shadowOf(a).getResultCode() == Activity.RESULT_OK);
        // The result intent carries back the same widget id the activity was opened with.
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("Love Clock settings saved", ShadowToast.getTextOfLatestToast());
        // The placed widget view is rebuilt from the saved settings, so the new name appears in
        // it.
        assertTrue(WidgetHost.texts(shadowOf(WidgetHost.manager()).getViewFor(id)).contains("Alex"));
    }

    @Test // the tab last used comes back for that widget only; FREE menu; rate, cancel and back close
    public void tabRestoredPerWidgetAndMenuCloses() throws Exception {
        // Two widgets show that the last tab is kept under each widget id separately.
        int a = place(), b = place();
        ActivityController<SettingsActivity> c = open(a);
        select(c.get(), 2);
        // The activity is torn down completely before reopening, so the tab choice must outlive
        // the activity.
        c.pause().stop().destroy();
        // Widget b has no stored tab and opens on the first one.
        assertEquals(0, open(b).get().getActionBar().getSelectedNavigationIndex());
        SettingsActivity s = open(a).get();
        assertEquals(2, s.getActionBar().getSelectedNavigationIndex());

        RoboMenu menu = new RoboMenu(s);
        s.onCreateOptionsMenu(menu);
        // The rate entry must be the third menu item, at index 2.
        assertEquals(R.id.rateApp_settings, menu.getItem(2).getItemId());
        shadowOf(s).clickMenuItem(R.id.rateApp_settings);
        Intent rate = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the store page for this package and then closes settings.
        assertEquals("market://details?id=ch.selmevex.love.clock", rate.getDataString());
        assertTrue(s.isFinishing());

        SettingsActivity cancel = open(b).get();
        shadowOf(cancel).clickMenuItem(R.id.cancel_settings);
        SettingsActivity back = open(b).get();
        back.onBackPressed();
        // Cancel from the menu and the back key both end with RESULT_CANCELED.
        for (SettingsActivity x : new SettingsActivity[] {cancel, back}) {
            assertTrue(x.isFinishing() && shadowOf(x).getResultCode() == Activity.RESULT_CANCELED);
        }
    }

    @Test // what's-new shows until OK stores the version code, then not again
    public void whatsNewOncePerVersion() throws Exception {
        int id = place();
        // The first round leaves the dialog without pressing OK, so it must appear again in the
        // second round; only then is OK pressed.
        for (int n = 0; n < 2; n++) {
            open(id);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Love Clock v1.0", shadowOf(d).getTitle());
            // The dialog list holds four entries.
            assertEquals(4, ((ListView) d.findViewById(R.id.whats_new_list)).getCount());
            if (n == 1) {
                d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                WidgetHost.idle();
            }
            // reset clears the remembered dialog, so the null check after the loop proves that the
            // third open shows none.
            ShadowAlertDialog.reset();
        }
        // OK stores the version code, 1 here, under last_version_code, and the dialog then stays
        // hidden for that code.
        assertEquals(1L, prefs().getLong("last_version_code", 0));
        open(id);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
