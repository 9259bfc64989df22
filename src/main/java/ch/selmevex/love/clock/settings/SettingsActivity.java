/*
 * Configuration screen for one home-screen widget, identified by the app-widget id in the
 * launching intent. Three tabs each show a fragment built for that id. The selected tab index is
 * stored per widget in the "LoveClockSettings" preferences on every pause, and restored on create
 * and on resume. Saving lets the partner, layout and overview fragments write into one shared
 * editor, commits it, broadcasts a settings-saved intent to the widget's provider class and
 * finishes with RESULT_OK. Finding an ad view in the layout switches the activity to the free
 * edition, which changes the options menu and loads ads.
 */
package ch.selmevex.love.clock.settings;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.FragmentTransaction;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ch.selmevex.love.clock.LoveClockWidgetProvider;
import ch.selmevex.love.clock.R;
import ch.selmevex.love.clock.settings.overview.OverviewFragment;
import ch.selmevex.love.clock.settings.layout.WidgetLayoutFragment;
import ch.selmevex.love.clock.settings.partner.PartnerFragment;
import ch.selmevex.love.clock.whatsnew.WhatsNewDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class SettingsActivity extends FragmentActivity {

    /**
     * Null when the layout has no top ad view, so every ad lifecycle call checks it first.
     */
    private AdView adView;
    /**
     * Left at 0 when the intent has no widget-id extra. It also ends every per-widget preference
     * key this screen uses.
     */
    private int widgetId;
    private Context context = this;
    /**
     * Stays "PRO" unless onCreate finds the ad view, which sets it to "FREE". The menu and rate
     * handlers compare against it.
     */
    String edition = "PRO";
    /**
     * The three fragments are created once in onCreate and shared by the tab listeners and
     * saveConfiguration, so the instances that get saved are the ones the user edited.
     */
    WidgetLayoutFragment layoutFragment;
    OverviewFragment overviewFragment;
    PartnerFragment partnerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SettingsActivity", "OnCreate started");
        // Set first so that any finish before saving reports cancellation to the caller;
        // finishWithResult later replaces it.
        setResult(android.app.Activity.RESULT_CANCELED);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                    Log.d("SettingsActivity", "appWidgetId:" + this.widgetId);

                    // Calls the provider's stopAlarm for this widget before editing starts;
                    // sendWidgetUpdate later notifies the provider after a save.
                    LoveClockWidgetProvider.stopAlarm(getApplicationContext(), widgetId);
                } else {
                    Log.d("SettingsActivity", "OnCreate, no extras available, no WidgetId");
                    // finish() only schedules the close, so the rest of onCreate still runs, with
                    // widgetId still 0.
                    finish();
                }
            } else {
                Log.d("SettingsActivity", "OnCreate, intent has no EXTRAS, no WidgetId");
                finish();
            }
        } else {
            Log.d("SettingsActivity", "OnCreate, intent is NULL");
            finish();
        }
        setContentView(R.layout.settingsactivity);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Whether this view exists decides the edition: if it is found, the edition is FREE and
        // ads load; if it is absent, PRO is kept.
        this.adView = ((AdView) findViewById(R.id.adViewSettingsTop));
        if (this.adView != null) {
            edition = "FREE";
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
            // Status 0 means Play services are available, so an ad is requested. For 1 to 3 the
            // library's error dialog is shown, and any other status is only logged.
            if (status == 0) {
                Log.i("LoveClock Widget", "Ads isGooglePlayServicesAvailable: yes");
                AdRequest request = new AdRequest.Builder().build();
                adView.loadAd(request);
                Log.i("LoveClock Widget", "AdView is now loaded");
            } else if ((status == 1) || (status == 2) || (status == 3)){
                Log.i("LoveClock Widget", "Ads isGooglePlayServicesAvailable: no");
                GooglePlayServicesUtil.getErrorDialog(status, this, 1).show();
            } else {
                Log.i("LoveClock Widget", "Ads isGooglePlayServicesAvailable: no");
            }
        }

        ActionBar actionBar = getActionBar();
        ActionBar.Tab settingsTab = actionBar.newTab().setText(getString(R.string.SettingsTabLayout));
        ActionBar.Tab dateTab = actionBar.newTab().setText(getString(R.string.SettingsTabOverview));
        ActionBar.Tab moreSettings = actionBar.newTab().setText(getString(R.string.SettingsTabPartner));
        settingsTab.setIcon(R.drawable.edit);
        dateTab.setIcon(R.drawable.time);
        moreSettings.setIcon(R.drawable.person);

        // Each fragment receives the widget id so it loads and saves the keys of this widget.
        layoutFragment = WidgetLayoutFragment.newInstance(this.widgetId);
        overviewFragment = OverviewFragment.newInstance(this.widgetId);
        partnerFragment = PartnerFragment.newInstance(this.widgetId);

        settingsTab.setTabListener(new FragmentTabListener(layoutFragment));
        dateTab.setTabListener(new FragmentTabListener(overviewFragment));
        moreSettings.setTabListener(new FragmentTabListener(partnerFragment));
        // Tabs are added partner, overview, layout, so navigation index 0 is the partner tab, 1
        // the overview and 2 the layout tab. The stored tab index depends on this order.
        actionBar.addTab(moreSettings);
        actionBar.addTab(dateTab);
        actionBar.addTab(settingsTab);

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        // Selecting the saved tab fires its listener, which puts that fragment into the
        // placeholder. With nothing stored, index 0, the partner tab, is chosen.
        restoreSelectedTab(actionBar);
        WhatsNewDialog whatsNewDialog = new WhatsNewDialog(this);
        whatsNewDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The edition picks which of two menu resources is inflated.
        if (edition.equals("FREE"))
            inflater.inflate(R.menu.settings_menu, menu);
        else
            inflater.inflate(R.menu.settings_menu_pro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.save_settings:
                // commit inside saveConfiguration is synchronous and runs before the broadcast, so
                // the provider can read the new values when it handles the intent.
                saveConfiguration();
                sendWidgetUpdate();
                finishWithResult(android.app.Activity.RESULT_OK);
                String toastMessage = getString(R.string.app_name) + " " + getString(R.string.SettingsSavedSuccessful);
                Toast saveMessage = Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT);
                saveMessage.show();
                break;
            case R.id.cancel_settings:
                finishWithResult(android.app.Activity.RESULT_CANCELED);
                break;

            case R.id.rateApp_settings:
                // The store link opens only in the free edition. In both editions the activity
                // then finishes without a new result, so the earlier RESULT_CANCELED stands.
                if (edition.equals("FREE")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.FREEVersionAppStoreLink)));
                    startActivity(i);
                }
                finish();
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        if (this.adView != null)
            this.adView.pause();

        // When no foreground process belongs to this package, for example after the Home key, the
        // widget is refreshed and the activity closes. Settings are not saved on this path, so
        // unsaved edits are dropped.
        if (isAppInBackground(this)) {
            Toast.makeText(this, "HOME KEY_PRESSED", Toast.LENGTH_SHORT).show();
            sendWidgetUpdate();
            finish();
        }

        ActionBar actionBar = getActionBar();
        // Runs on every pause, including the finishing paths, so the next opening for this widget
        // returns to the same tab.
        saveSelectedTab(actionBar.getSelectedNavigationIndex());
        super.onPause();
    }

    private void saveSelectedTab(int selectedNavigation) {
        SharedPreferences sharedPrefs = getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // The key is the prefix plus the widget id; for example widget 57 stores under
        // "CurrentActionBarTab57".
        editor.putInt("CurrentActionBarTab" + this.widgetId, selectedNavigation).commit();
    }

    private void restoreSelectedTab(ActionBar actionBar) {
        SharedPreferences settings = getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);
        // Falls back to index 0 when nothing is stored for this widget.
        actionBar.setSelectedNavigationItem(settings.getInt("CurrentActionBarTab" + this.widgetId, 0));
    }

    @Override
    protected void onResume() {
        if (this.adView != null) {
            this.adView.resume();
        }
        super.onResume();
        // Same status handling as in onCreate, but done in both editions and without loading ads.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (status == 0) {
            Log.i("LoveClock Widget", "isGooglePlayServicesAvailable: yes");
        } else if ((status == 1) || (status == 2) || (status == 3)) {
            Log.i("LoveClock Widget", "isGooglePlayServicesAvailable: no");
            GooglePlayServicesUtil.getErrorDialog(status, this, 1).show();
        }
        ActionBar actionBar = getActionBar();
        // Re-selects the stored tab so the choice survives pause and resume.
        restoreSelectedTab(actionBar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void sendWidgetUpdate() {
        // Skipped only for INVALID_APPWIDGET_ID; a widget id of 0, left by a missing extra, still
        // passes.
        if (this.widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // The intent is explicit, addressed to the provider class returned for this widget id.
            Class widgetProvider = LoveClockWidgetProvider.getProviderClass(getApplicationContext(), widgetId);
            Intent intent = new Intent(getApplicationContext(), widgetProvider);
            intent.setAction("ch.selmevex.love.clock.WIDGET_SETTINGS_SAVED");
            // The data URI is the provider's widgetUri, then "://widget/id/", then the id; id 57
            // ends in "/widget/id/57". The id is also sent as an extra.
            intent.setData(Uri.withAppendedPath(Uri.parse(LoveClockWidgetProvider.widgetUri + "://widget/id/"), String.valueOf(this.widgetId)));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
            Log.i("SettingsActivity", "Broadcast an ACTION_APPWIDGET_UPDATE");
            sendBroadcast(intent);
        }
    }

    private void saveConfiguration() {
        Log.d("SettingsActivity", "saveUserConfiguredValues");
        // One editor is passed to all three fragments, so the single commit below writes their
        // values together. The order is partner, then layout, then overview, so a later fragment
        // wins if two write the same key.
        SharedPreferences settings = this.context.getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        partnerFragment.saveSettings(settings, editor, this.widgetId);
        layoutFragment.saveSettings(settings, editor, this.widgetId);
        overviewFragment.saveSettings(settings, editor, this.widgetId);

        Log.d("SettingsActivity", "Save preferences finished:" + this.widgetId);
        editor.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The Back key closes with RESULT_CANCELED and a result intent carrying the widget id;
            // the event is still passed on to the superclass.
            finishWithResult(android.app.Activity.RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        finishWithResult(android.app.Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    public static boolean isAppInBackground(Context context) {
        // The method assumes background until a process with IMPORTANCE_FOREGROUND lists this
        // package in its pkgList. One match is enough to return false.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        return isInBackground;
    }

    /**
     * The result intent always carries the widget id, whatever code is passed.
     */
    private void finishWithResult(int resultCode) {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
        setResult(resultCode, resultValue);
        finish();
    }

    /**
     * Links one tab to one fragment. The framework transaction passed in is not used; each
     * callback opens and commits its own androidx transaction, since the fragments are androidx
     * ones. Reselecting a tab does nothing.
     */
    protected class FragmentTabListener implements ActionBar.TabListener {
        private Fragment fragment;

        public FragmentTabListener(Fragment fragment) {
            this.fragment = fragment;
            Log.e("SettingsTabListener", "*************** Contructor Fragment is " + this.fragment);
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            androidx.fragment.app.FragmentTransaction fragmentTransaction = SettingsActivity.this.getSupportFragmentManager().beginTransaction();
            if ((this.fragment instanceof OverviewFragment) && (this.fragment == null)) {
                Log.e("xxx", "FRAGMENT WAS NULL");
                this.fragment = OverviewFragment.newInstance(widgetId);
            }
            // replace removes whatever fragment the placeholder holds and adds this one.
            fragmentTransaction.replace(R.id.FragmentPlaceholder, fragment);
            fragmentTransaction.commit();
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            androidx.fragment.app.FragmentTransaction fragmentTransaction = SettingsActivity.this.getSupportFragmentManager().beginTransaction();
            // Removes the fragment when another tab takes over. The instance stays referenced by
            // this listener and by the activity fields, so it can be added again or saved later.
            fragmentTransaction.remove(this.fragment);
            fragmentTransaction.commit();
        }
    }
}
