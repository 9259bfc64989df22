/*
 * Custom date slot 3 for one widget. It keeps a date, a time and two titles in preferences, under
 * keys that start with "Custom3" and end in the widget id. The DateHandler constructor calls
 * loadSettings, which fills every field and sets the loaded flag. saveSettings writes the same
 * keys back with a separate editor and commits them.
 */
package ch.selmevex.love.clock.settings.date;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import ch.selmevex.love.clock.R;

public class Custom3DateHandler extends DateHandler {
    public Custom3DateHandler(int widgetId, int position, SharedPreferences settings, Resources resources) {
        super(widgetId, settings,resources);
    }

    @Override
    protected void loadSettings(SharedPreferences settings, int widgetId, Resources resources) {
        // Stored longs are narrowed to int, and each is 0 when missing. For example, widget 3
        // reads "Custom3StartDateYear3".
        setYear((int) settings.getLong("Custom3StartDateYear" + widgetId, 0));
        setMonth((int) settings.getLong("Custom3StartDateMonth" + widgetId, 0));
        setDay((int) settings.getLong("Custom3StartDateDay" + widgetId, 0));
        setHour((int) settings.getLong("Custom3StartHour" + widgetId, 0));
        setMinute((int) settings.getLong("Custom3StartMinute" + widgetId, 0));
        setSecond((int) settings.getLong("Custom3StartSecond" + widgetId, 0));
        setType("Custom3");
        // The pager title defaults to the shared custom-date resource string; the widget title
        // defaults to "".
        setTitle(settings.getString("Custom3PagerTitle" + widgetId, resources.getString(R.string.customDateDefaultPagerTitle)));
        setDurationTitle(settings.getString("Custom3WidgetTitle" + widgetId, ""));
        // Duration and countdown titles both read Custom3WidgetTitle; saving writes only the
        // duration title to that key.
        setDurationCountdownTitle(settings.getString("Custom3WidgetTitle" + widgetId, ""));
        setLoaded(true);
    }

    @Override
    public void saveSettings(SharedPreferences settings, int widgetId) {
        Log.d("DateSettingsHandlerCustom2", "saveSettings for Custom2");

        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("Custom3StartDateYear" + widgetId, getYear());
        editor.putLong("Custom3StartDateMonth" + widgetId, getMonth());
        editor.putLong("Custom3StartDateDay" + widgetId, getDay());
        editor.putLong("Custom3StartHour" + widgetId, getHour());
        editor.putLong("Custom3StartMinute" + widgetId, getMinute());
        editor.putLong("Custom3StartSecond" + widgetId, getSecond());
        editor.putString("Custom3PagerTitle" + widgetId, getTitle());
        editor.putString("Custom3WidgetTitle" + widgetId, getDurationTitle());
        // Synchronous commit through this method's own editor.
        editor.commit();
    }
}
