/*
 * Base for the per-widget date slots. It holds a date, a time, a type and titles, and turns them
 * into a Calendar. Subclasses decide where the values live by implementing loadSettings, which the
 * constructor calls, and saveSettings.
 */
package ch.selmevex.love.clock.settings.date;

import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.Calendar;
import java.util.Locale;

public abstract class DateHandler {
    /**
     * These are Calendar field values. Month goes straight into Calendar.MONTH, so it is
     * zero-based: 0 is January.
     */
    private int year, month, day, hour, minute, second;
    private String type;
    private String durationTitle;
    private String durationCountdownTitle;
    private String title;
    /**
     * Stays false unless a subclass's loadSettings sets it.
     */
    private boolean loaded=false;

    int widgetId;
    public DateHandler(int widgetId, SharedPreferences settings, Resources resources) {
        // loadSettings runs before widgetId is assigned and before any subclass field initializer
        // or constructor body. Overrides must therefore use their widgetId parameter, because the
        // field still holds 0 at that point.
        loadSettings(settings, widgetId, resources);
        this.widgetId = widgetId;
    }

    public Calendar toCalendar(){
        // Starts from the current time and overwrites year through second, so milliseconds keep
        // their current value. For example, 2015, 5, 20, 18, 30, 0 gives 20 June 2015 18:30:00.
        // The default Calendar is lenient, so a day of 0 becomes the last day of the previous
        // month.
        Calendar dateToDisplay = Calendar.getInstance(Locale.getDefault());

        dateToDisplay.set(Calendar.YEAR, this.getYear());
        dateToDisplay.set(Calendar.MONTH, this.getMonth());
        dateToDisplay.set(Calendar.DAY_OF_MONTH, this.getDay());
        dateToDisplay.set(Calendar.HOUR_OF_DAY, this.getHour());
        dateToDisplay.set(Calendar.MINUTE, this.getMinute());
        dateToDisplay.set(Calendar.SECOND, this.getSecond());

        return dateToDisplay;
    }

    public String loadDateToDisplay(SharedPreferences sharedPreferences, int widgetId) {
        // Reads a string keyed "DateToDisplay" plus the id passed in, not the widgetId field, and
        // returns "" when it is absent.
        return sharedPreferences.getString("DateToDisplay" + widgetId, "");
    }

    protected abstract void loadSettings(SharedPreferences settings, int widgetId, Resources resources);

    public abstract void saveSettings(SharedPreferences settings, int widgetId);

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDurationTitle() {
        return durationTitle;
    }

    public String getDurationCountdownTitle() {
        return durationCountdownTitle;
    }

    public void setDurationTitle(String durationTitle) {
        this.durationTitle = durationTitle;
    }

    public void setDurationCountdownTitle(String durationCountdownTitle) {
        this.durationCountdownTitle = durationCountdownTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
