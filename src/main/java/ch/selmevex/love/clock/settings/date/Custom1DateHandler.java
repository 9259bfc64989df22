/*
 * Custom date slot 1 for one widget. It keeps a date, a time and two titles in preferences, under
 * keys that start with "Custom1" and end in the widget id. loadSettings runs from the DateHandler
 * constructor, fills the fields and marks the handler loaded. saveSettings writes the values back
 * through an editor of its own and commits.
 */
package ch.selmevex.love.clock.settings.date;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import ch.selmevex.love.clock.R;

public class Custom1DateHandler extends DateHandler {
    public Custom1DateHandler(int widgetId, int position, SharedPreferences settings, Resources resources) {
        super(widgetId, settings, resources);

    }

    @Override
    protected void loadSettings(SharedPreferences settings, int widgetId, Resources resources) {
        // Values are stored as long and narrowed to int, and each is 0 when its key is missing.
        // For example, widget 9 reads "Custom1StartDateYear9".
        setYear((int) settings.getLong("Custom1StartDateYear" + widgetId, 0));
        setMonth((int) settings.getLong("Custom1StartDateMonth" + widgetId, 0));
        setDay((int) settings.getLong("Custom1StartDateDay" + widgetId, 0));
        setHour((int) settings.getLong("Custom1StartHour" + widgetId, 0));
        setMinute((int) settings.getLong("Custom1StartMinute" + widgetId, 0));
        setSecond((int) settings.getLong("Custom1StartSecond" + widgetId, 0));
        setType("Custom1");
        // The pager title falls back to the shared custom-date resource string; the widget title
        // falls back to "".
        setTitle(settings.getString("Custom1PagerTitle" + widgetId, resources.getString(R.string.customDateDefaultPagerTitle)));
        setDurationTitle(settings.getString("Custom1WidgetTitle" + widgetId, ""));
        // Both duration titles come from the one Custom1WidgetTitle key, and saveSettings writes
        // only getDurationTitle back to it.
        setDurationCountdownTitle(settings.getString("Custom1WidgetTitle" + widgetId, ""));
        setLoaded(true);
    }

    @Override
    public void saveSettings(SharedPreferences settings, int widgetId) {
        Log.d("DateHandlerCustom1", "saveSettings for Custom1");

        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("Custom1StartDateYear" + widgetId, getYear());
        editor.putLong("Custom1StartDateMonth" + widgetId, getMonth());
        editor.putLong("Custom1StartDateDay" + widgetId, getDay());
        editor.putLong("Custom1StartHour" + widgetId, getHour());
        editor.putLong("Custom1StartMinute" + widgetId, getMinute());
        editor.putLong("Custom1StartSecond" + widgetId, getSecond());
        editor.putString("Custom1PagerTitle" + widgetId, getTitle());
        editor.putString("Custom1WidgetTitle" + widgetId, getDurationTitle());
        // commit writes synchronously, separate from any editor the caller may hold.
        editor.commit();
    }
}
