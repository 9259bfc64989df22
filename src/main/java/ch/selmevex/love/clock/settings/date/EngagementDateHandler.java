/*
 * Engagement date slot for one widget. Its date and time come from preference keys that start with
 * "Engagement" and end in the widget id; each is a long narrowed to int, and 0 when missing. The
 * title and both duration titles come from string resources, so saveSettings writes back only the
 * six date and time values. loadSettings runs from the DateHandler constructor and does not set
 * the loaded flag, so isLoaded stays false.
 */
package ch.selmevex.love.clock.settings.date;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import ch.selmevex.love.clock.R;

public class EngagementDateHandler extends DateHandler {

    public EngagementDateHandler(int widgetId, int position, SharedPreferences settings, Resources resources) {
        super(widgetId, settings, resources);

    }

    @Override
    protected void loadSettings(SharedPreferences settings, int widgetId, Resources resources) {
        setYear((int) settings.getLong("EngagementStartDateYear" + widgetId, 0));
        setMonth((int) settings.getLong("EngagementStartDateMonth" + widgetId, 0));
        setDay((int) settings.getLong("EngagementStartDateDay" + widgetId, 0));
        setHour((int) settings.getLong("EngagementStartHour" + widgetId, 0));
        setMinute((int) settings.getLong("EngagementStartMinute" + widgetId, 0));
        setSecond((int) settings.getLong("EngagementStartSecond" + widgetId, 0));
        setType("Engagement");
        // Titles are not stored per widget; they follow the device language through the resources.
        setTitle(resources.getString(R.string.EngagementTitle));
        setDurationTitle(resources.getString(R.string.DurationTitleEngagement));
        // The countdown title has a resource of its own, separate from the duration title.
        setDurationCountdownTitle(resources.getString(R.string.DurationTitleEngagementCountdown));
    }

    @Override
    public void saveSettings(SharedPreferences settings, int widgetId) {
        Log.e("DateSettingsHandlerEngagement", "saveSettings for Engagement");

        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("EngagementStartDateYear" + widgetId, getYear());
        editor.putLong("EngagementStartDateMonth" + widgetId, getMonth());
        editor.putLong("EngagementStartDateDay" + widgetId, getDay());
        editor.putLong("EngagementStartHour" + widgetId, getHour());
        editor.putLong("EngagementStartMinute" + widgetId, getMinute());
        editor.putLong("EngagementStartSecond" + widgetId, getSecond());
        // Synchronous commit through an editor of its own.
        editor.commit();
    }
}
