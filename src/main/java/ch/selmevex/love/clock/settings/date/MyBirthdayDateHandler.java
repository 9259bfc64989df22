/*
 * Own-birthday date slot for one widget. It reads six date and time values from preference keys
 * that start with "MyBirthday" and end in the widget id; each is a long narrowed to int, and 0
 * when missing. The titles come from string resources, so saveSettings stores only the date and
 * time. loadSettings is called from the DateHandler constructor and does not set the loaded flag.
 */
package ch.selmevex.love.clock.settings.date;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import ch.selmevex.love.clock.R;

public class MyBirthdayDateHandler extends DateHandler{
    public MyBirthdayDateHandler(int widgetId, int position, SharedPreferences settings, Resources resources) {
        super(widgetId, settings,resources);

    }

    @Override
    protected void loadSettings(SharedPreferences settings, int widgetId, Resources resources) {
        // For widget 2 this reads "MyBirthdayStartDateYear2", and the month is zero-based as
        // Calendar expects.
        setYear((int) settings.getLong("MyBirthdayStartDateYear" + widgetId, 0));
        setMonth((int) settings.getLong("MyBirthdayStartDateMonth" + widgetId, 0));
        setDay((int) settings.getLong("MyBirthdayStartDateDay" + widgetId, 0));
        setHour((int) settings.getLong("MyBirthdayStartHour" + widgetId, 0));
        setMinute((int) settings.getLong("MyBirthdayStartMinute" + widgetId, 0));
        setSecond((int) settings.getLong("MyBirthdayStartSecond" + widgetId, 0));
        setType("MyBirthday");
        setTitle(resources.getString(R.string.MyBirthdayTitle));
        setDurationTitle(resources.getString(R.string.DurationTitleMyBirthday));
        // The duration and countdown titles both use the same DurationTitleMyBirthday resource.
        setDurationCountdownTitle(resources.getString(R.string.DurationTitleMyBirthday));
    }

    @Override
    public void saveSettings(SharedPreferences settings, int widgetId) {
        Log.e("DateSettingsHandlerEngagement", "saveSettings for MyBirthday");

        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("MyBirthdayStartDateYear" + widgetId, getYear());
        editor.putLong("MyBirthdayStartDateMonth" + widgetId, getMonth());
        editor.putLong("MyBirthdayStartDateDay" + widgetId, getDay());
        editor.putLong("MyBirthdayStartHour" + widgetId, getHour());
        editor.putLong("MyBirthdayStartMinute" + widgetId, getMinute());
        editor.putLong("MyBirthdayStartSecond" + widgetId, getSecond());
        // Synchronous commit through an editor separate from any the caller holds.
        editor.commit();
    }
}
