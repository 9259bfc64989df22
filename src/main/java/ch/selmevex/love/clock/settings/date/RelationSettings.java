/*
 * Reads and writes the relationship start date and time for one widget in SharedPreferences under
 * keys made of a fixed prefix plus the widget id, and sets the "RelationStart" type tag and
 * localized titles. Each field with no saved value defaults to the matching part of the current
 * time, so a new widget starts counting from the moment its settings are first loaded.
 */
package ch.selmevex.love.clock.settings.date;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import ch.selmevex.love.clock.R;
import ch.selmevex.love.clock.helper.DateHelper;

import java.util.Calendar;

public class RelationSettings extends DateHandler {

    public RelationSettings(int appWidgetId, int position, SharedPreferences themePrefs, Resources resources) {
        super(appWidgetId, themePrefs, resources);
    }

    @Override
    protected void loadSettings (SharedPreferences themePrefs, int appWidgetId, Resources resources) {
        Log.e("SettingsActivityRelationFragment", "loadUserSettings from Preferences Relation");

        // Read once so all six defaults come from the same instant; separate reads could mix parts
        // of two different seconds or days.
        Calendar todaysDate = DateHelper.getCurrentTime();

        setYear((int) themePrefs.getLong("RelationStartDateYear" + appWidgetId, DateHelper.getYear(todaysDate)));
        setMonth((int) themePrefs.getLong("RelationStartDateMonth" + appWidgetId, DateHelper.getMonth(todaysDate)));
        setDay((int) themePrefs.getLong("RelationStartDateDay" + appWidgetId, DateHelper.getDay(todaysDate)));
        setHour((int) themePrefs.getLong("RelationStartHour" + appWidgetId, DateHelper.getHour(todaysDate)));
        setMinute((int) themePrefs.getLong("RelationStartMinute" + appWidgetId, DateHelper.getMinute(todaysDate)));
        setSecond((int) themePrefs.getLong("RelationStartSecond" + appWidgetId, DateHelper.getSecond(todaysDate)));

        setType("RelationStart");
        setTitle(resources.getString(R.string.RelationshipStartTitle));
        setDurationTitle(resources.getString(R.string.DurationTitleRelationStart));
        // The countdown title shares the duration title string.
        setDurationCountdownTitle(resources.getString(R.string.DurationTitleRelationStart));
    }

    @Override
    public void saveSettings(SharedPreferences themePrefs, int appWidgetId) {
        Log.e("SettingsActvityRelationFragment", "saveSettings started for Relation");
        SharedPreferences.Editor themePrefsEditor = themePrefs.edit();
        // Keys must stay identical to those in loadSettings, for example "RelationStartDateYear7"
        // for widget id 7; putLong widens the int getters.
        themePrefsEditor.putLong("RelationStartDateYear" + appWidgetId, getYear());
        themePrefsEditor.putLong("RelationStartDateMonth" + appWidgetId, getMonth());
        themePrefsEditor.putLong("RelationStartDateDay" + appWidgetId, getDay());
        themePrefsEditor.putLong("RelationStartHour" + appWidgetId, getHour());
        themePrefsEditor.putLong("RelationStartMinute" + appWidgetId, getMinute());
        themePrefsEditor.putLong("RelationStartSecond" + appWidgetId, getSecond());

        // commit blocks until the write finishes, so a later load in the same process sees these
        // values.
        themePrefsEditor.commit();
    }
}
