/*
 * Reads and writes the partner's birthday for one widget in SharedPreferences, as year, month,
 * day, hour, minute and second, and sets the type tag and localized titles that go with it. Each
 * key is a fixed prefix followed by the widget id. loadSettings and saveSettings use the same six
 * keys, so renaming one on either side loses the stored value.
 */
package ch.selmevex.love.clock.settings.date;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import ch.selmevex.love.clock.R;

public class PartnerBirthdaySettings extends DateHandler {


    public PartnerBirthdaySettings(int appWidgetId, int position, SharedPreferences themePrefs, Resources resources) {
        super(appWidgetId, themePrefs, resources);
    }

    @Override
    protected void loadSettings (SharedPreferences themePrefs, int appWidgetId, Resources resources) {
        Log.e("DateSettingsHandlerEngagement", "Load Settings for Partner's Birthday");

        // Values are stored as longs and narrowed to int; a missing key yields 0, so an unsaved
        // widget reads year 0, month 0, day 0 and so on.
        setYear((int) themePrefs.getLong("PartnersBirthdayStartDateYear" + appWidgetId, 0));
        setMonth((int) themePrefs.getLong("PartnersBirthdayStartDateMonth" + appWidgetId, 0));
        setDay((int) themePrefs.getLong("PartnersBirthdayStartDateDay" + appWidgetId, 0));
        setHour((int) themePrefs.getLong("PartnersBirthdayStartHour" + appWidgetId, 0));
        setMinute((int) themePrefs.getLong("PartnersBirthdayStartMinute" + appWidgetId, 0));
        setSecond((int) themePrefs.getLong("PartnersBirthdayStartSecond" + appWidgetId, 0));

        setType("PartnersBirthday");
        setTitle(resources.getString(R.string.PartnerBirthdayTitle));
        setDurationTitle(resources.getString(R.string.DurationTitlePartnersBirthday));
        // The countdown title reuses the same string as the duration title.
        setDurationCountdownTitle(resources.getString(R.string.DurationTitlePartnersBirthday));
    }

    @Override
    public void saveSettings(SharedPreferences themePrefs, int appWidgetId) {
        Log.e("DateSettingsHandlerEngagement", "saveSettings for Partner's Birthday");
        SharedPreferences.Editor themePrefsEditor = themePrefs.edit();
        // With widget id 7 this writes "PartnersBirthdayStartDateYear7", matching the key
        // loadSettings reads.
        themePrefsEditor.putLong("PartnersBirthdayStartDateYear" + appWidgetId, getYear());
        themePrefsEditor.putLong("PartnersBirthdayStartDateMonth" + appWidgetId, getMonth());
        themePrefsEditor.putLong("PartnersBirthdayStartDateDay" + appWidgetId, getDay());
        themePrefsEditor.putLong("PartnersBirthdayStartHour" + appWidgetId, getHour());
        themePrefsEditor.putLong("PartnersBirthdayStartMinute" + appWidgetId, getMinute());
        themePrefsEditor.putLong("PartnersBirthdayStartSecond" + appWidgetId, getSecond());

        // commit writes synchronously on the calling thread, so the values are stored when this
        // method returns.
        themePrefsEditor.commit();
    }
}
