/*
 * Drives the main activity through Robolectric and checks what a user sees there and what the menu
 * does. The first test checks the toolbar title and its contrast, the two tabs and the top ad
 * view. It also checks that the tab strip and the view pager follow each other in both directions.
 * The second test sends menu choices straight to onOptionsItemSelected and checks which ones open
 * the store page and which close the activity. Each test builds its own activity with setup(), so
 * the tests share no state.
 */
package ch.selmevex.love.clock.mainnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import ch.selmevex.love.clock.R;
import ch.selmevex.love.clock.WidgetHost;

@RunWith(RobolectricTestRunner.class)
public class MainNewActivityTest {

    @Test
    public void showsInstructionsThenWhatsNew() {
        // setup() runs create, start and resume, so views, tabs and pager pages exist before any
        // lookup.
        MainNewActivity activity = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("Love Clock", activity.getSupportActionBar().getTitle());
        androidx.appcompat.widget.Toolbar bar = activity.findViewById(R.id.toolbar);
        // The first child of the toolbar is taken as the title view, so a view added in front of
        // it would break this cast.
        TextView title = (TextView) bar.getChildAt(0);
        assertEquals("Love Clock", title.getText().toString());
        // The cast fails at once if the toolbar background is no longer a plain ColorDrawable.
        int background = ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor();
        // calculateContrast returns a ratio between 1 and 21; more than 4.5 keeps the title
        // readable against the toolbar colour.
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(title.getCurrentTextColor(), background) > 4.5);
        assertEquals(activity.getString(R.string.InstallationTitle), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.whatsnewTitle), tabs.getTabAt(1).getText());
        assertTrue(activity.findViewById(R.id.adViewSettingsTop3) instanceof AdView);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        // texts gathers the strings shown under the pager, so the instructions must be on the
        // first page before any tab change.
        assertTrue(WidgetHost.texts(pager).contains(activity.getString(R.string.instructionsText)));

        tabs.getTabAt(1).select();
        // Selecting a tab only posts work; idling the main looper lets the pager switch and build
        // the second page before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        TextView version = activity.findViewById(R.id.txtversioninfo);
        assertEquals("Love Clock v1.0", version.getText().toString());
        ListView list = activity.findViewById(R.id.whats_new_list);
        // The list must hold exactly one row per entry of the what's-new string array.
        assertEquals(activity.getResources().getStringArray(R.array.whatsnew_array).length, list.getAdapter().getCount());

        // In the other direction, a page change must move the tab selection back to the first tab.
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void menuRatesAndCloses() {
        ActivityController<MainNewActivity> controller = Robolectric.buildActivity(MainNewActivity.class).setup();
        MainNewActivity activity = controller.get();
        // The activity must consume the menu key, which dispatchKeyEvent shows by returning true.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        // An item id of 0 matches no menu entry; it is still reported as handled, but the activity
        // must stay open.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(0)));
        assertFalse(activity.isFinishing());

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.rate)));
        // The store link is compared as the exact data string of a VIEW intent, so a change to the
        // string resource changes what is opened.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.FREEVersionAppStoreLink), store.getDataString());
        assertTrue(activity.isFinishing());

        // A fresh activity is needed because the first one is already finishing after the rate
        // choice.
        MainNewActivity other = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        other.onOptionsItemSelected(new RoboMenuItem(R.id.cancel));
        assertTrue(other.isFinishing());
        // Cancel closes without starting anything, so no intent is queued.
        assertEquals(null, shadowOf(other).getNextStartedActivity());
    }
}
