/*
 * Custom date slot 2 for one widget. It keeps a date, a time and two titles in preferences, under
 * keys that start with "Custom2" and end in the widget id. loadSettings is called by the
 * DateHandler constructor, fills every field and marks the handler loaded. saveSettings writes the
 * same keys back with its own editor and commits.
 */
package ch.selmevex.love.clock.settings.date;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import ch.selmevex.love.clock.R;

public class Custom2DateHandler extends DateHandler {
    public Custom2DateHandler(int widgetId, int position, SharedPreferences settings, Resources resources) {
        super(widgetId, settings,resources);

    }

    @Override
    protected void loadSettings(SharedPreferences settings, int widgetId, Resources resources) {
        // Each value is stored as long and narrowed to int, and is 0 when its key is absent. For
        // example, widget 4 reads "Custom2StartDateYear4".
        setYear((int) settings.getLong("Custom2StartDateYear" + widgetId, 0));
        setMonth((int) settings.getLong("Custom2StartDateMonth" + widgetId, 0));
        setDay((int) settings.getLong("Custom2StartDateDay" + widgetId, 0));
        setHour((int) settings.getLong("Custom2StartHour" + widgetId, 0));
        setMinute((int) settings.getLong("Custom2StartMinute" + widgetId, 0));
        setSecond((int) settings.getLong("Custom2StartSecond" + widgetId, 0));
        setType("Custom2");
        // A missing pager title falls back to the shared custom-date resource string, and a
        // missing widget title falls back to "".
        setTitle(settings.getString("Custom2PagerTitle" + widgetId, resources.getString(R.string.customDateDefaultPagerTitle)));
        setDurationTitle(settings.getString("Custom2WidgetTitle" + widgetId, ""));
        // The countdown title shares the Custom2WidgetTitle key with the duration title; only the
        // duration title is written back on save.
        setDurationCountdownTitle(settings.getString("Custom2WidgetTitle" + widgetId, ""));
        setLoaded(true);
    }

    @Override
    public void saveSettings(SharedPreferences settings, int widgetId) {
        Log.d("DateSettingsHandlerCustom2", "saveSettings for Custom2");

        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("Custom2StartDateYear" + widgetId, getYear());
        editor.putLong("Custom2StartDateMonth" + widgetId, getMonth());
        editor.putLong("Custom2StartDateDay" + widgetId, getDay());
        editor.putLong("Custom2StartHour" + widgetId, getHour());
        editor.putLong("Custom2StartMinute" + widgetId, getMinute());
        editor.putLong("Custom2StartSecond" + widgetId, getSecond());
        editor.putString("Custom2PagerTitle" + widgetId, getTitle());
        editor.putString("Custom2WidgetTitle" + widgetId, getDurationTitle());
        // Synchronous commit on this handler's own editor.
        editor.commit();
    }
}
