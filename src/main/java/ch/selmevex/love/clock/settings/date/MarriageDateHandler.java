/*
 * Marriage date slot for one widget. It reads six date and time values from preference keys that
 * start with "Marriage" and end in the widget id; each is a long narrowed to int, and 0 when
 * missing. The title, duration title and countdown title come from string resources, so
 * saveSettings stores only the date and time. loadSettings is called by the DateHandler
 * constructor and leaves the loaded flag false.
 */
package ch.selmevex.love.clock.settings.date;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import ch.selmevex.love.clock.R;

public class MarriageDateHandler  extends DateHandler {
    public MarriageDateHandler(int widgetId, int position, SharedPreferences settings, Resources resources) {
        super(widgetId, settings, resources);

    }

    @Override
    protected void loadSettings(SharedPreferences settings, int widgetId, Resources resources) {
        Log.e("DateSettingsHandlerEngagement", "Load Settings for Engagement");
        // For widget 6 this reads "MarriageStartDateYear6"; a missing key gives year 0.
        setYear((int) settings.getLong("MarriageStartDateYear" + widgetId, 0));
        setMonth((int) settings.getLong("MarriageStartDateMonth" + widgetId, 0));
        setDay((int) settings.getLong("MarriageStartDateDay" + widgetId, 0));
        setHour((int) settings.getLong("MarriageStartHour" + widgetId, 0));
        setMinute((int) settings.getLong("MarriageStartMinute" + widgetId, 0));
        setSecond((int) settings.getLong("MarriageStartSecond" + widgetId, 0));
        setType("Marriage");
        // All three titles come from resources, so nothing title-related is saved for this slot.
        setTitle(resources.getString(R.string.MarriageTitle));
        setDurationTitle(resources.getString(R.string.DurationTitleMarriage));
        setDurationCountdownTitle(resources.getString(R.string.DurationTitleMarriageCountdown));
    }

    @Override
    public void saveSettings(SharedPreferences settings, int widgetId) {
        Log.e("DateSettingsHandlerEngagement", "saveSettings for Marriage");

        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("MarriageStartDateYear" + widgetId, getYear());
        editor.putLong("MarriageStartDateMonth" + widgetId, getMonth());
        editor.putLong("MarriageStartDateDay" + widgetId, getDay());
        editor.putLong("MarriageStartHour" + widgetId, getHour());
        editor.putLong("MarriageStartMinute" + widgetId, getMinute());
        editor.putLong("MarriageStartSecond" + widgetId, getSecond());
        // Commits synchronously on this method's own editor.
        editor.commit();
    }
}
