/*
 * Hosts a two-tab screen with a toolbar, an options menu and a banner ad. onCreate adds the tabs
 * first, then sizes a MainPagerAdapter from the tab count and wires the tabs and the ViewPager to
 * follow each other. The menu either opens the store link or closes the screen. The hardware menu
 * key is swallowed. The adView field is shared by onCreate, onResume and onDestroy, so the same
 * banner that was loaded is later resumed and destroyed.
 */
package ch.selmevex.love.clock.mainnew;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import ch.selmevex.love.clock.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;

public class MainNewActivity extends AppCompatActivity {

    /**
     * Stays null when the layout has no adViewSettingsTop3 view; every use checks for that.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainnew_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Give the TabLayout the ViewPager
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Tab order must match MainPagerAdapter.getItem: position 0 is the instructions page and
        // position 1 is the what's-new page.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.InstallationTitle));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.whatsnewTitle));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The page count comes from the tab count (2 here), so pager pages and tabs always line up
        // one to one.
        final MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping moves the selected tab, and the tab listener below moves the pager, so the two
        // stay in step whichever one the user touches.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Init ADs
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adView = (AdView) findViewById(R.id.adViewSettingsTop3);
        // findViewById returns null when a layout lacks this id, so the ad is loaded only if the
        // banner exists.
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainactivity_menu, menu);
        // Return true so that the menu pop is shown; return false if don't want menu shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Check which menu item is clicked
        switch (item.getItemId()) {
            case R.id.rate:
                /* Open the app's store page */
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.FREEVersionAppStoreLink)));
                startActivity(browserIntent);
                // The activity closes after starting the browser or store, so coming back does not
                // return to this screen.
                finish();
                break;
            case R.id.cancel:
                finish();
                break;
            // Unknown items do nothing, but true is still returned, so every menu click counts as
            // handled.
            default:
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        /* When KEYCODE_MENU is pressed, nothing will happen, but the click will be
        consumed/intercepted */
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Returning true consumes both the down and the up events of the menu key, so no menu
            // opens from the hardware key.
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // The banner is destroyed before super.onDestroy so it is released while the activity
            // still exists.
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }
}
