/*
 * Serves the pages of a flipping home-screen widget, where each page shows the time between now
 * and a chosen date in one display format. onDataSetChanged loads one widget's settings from the
 * "LoveClockSettings" preferences: the on/off flag and the format id of each format, the current
 * time, the target date, the title and the text color. The host then calls getCount and getViewAt.
 * getViewAt maps the n-th enabled slot to that format's index in the full list, buildRemoteViews
 * fills the matching layout, and applyTextColor colors it. Every view-building method reads fields
 * that only onDataSetChanged assigns, so that load must come before any view is built.
 */
package ch.selmevex.love.clock.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import ch.selmevex.love.clock.LoveClockWidgetProvider;
import ch.selmevex.love.clock.R;
import ch.selmevex.love.clock.helper.DateHelper;
import ch.selmevex.love.clock.settings.layout.WidgetLayoutFragment;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.Period;

/**
 * Serves one widget instance only: every preference read and title lookup is keyed by widgetId.
 */
class ViewFlipperRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Supplies the package name for each RemoteViews, the string resources for titles, and the
     * shared preferences.
     */
    private Context context;
    /**
     * Taken from the launching intent and set to AppWidgetManager.INVALID_APPWIDGET_ID when the
     * extra is absent; every settings read uses it as its key.
     */
    private int widgetId;
    /**
     * These counts and lists belong to this widget's factory and hold what its most recent
     * onDataSetChanged loaded.
     */
    private int selectedCount;
    /**
     * Holds the size of the whole format list, counting enabled and disabled formats alike.
     */
    private int viewTypeCount;
    /**
     * Stays null until onDataSetChanged assigns the start date stored for this widget.
     */
    private Calendar targetDate = null;
    private ArrayList<String> dateFormatIds;
    private ArrayList<String> selectionList;
    /**
     * Taken once per load, so every page built from one load measures against the same instant
     * until the next onDataSetChanged.
     */
    private Calendar now = null;
    /**
     * Title placed in the duration_text view of every page; it stays empty until the first load.
     */
    private String durationText = "";
    /**
     * Color string from preferences; applyTextColor skips coloring when it is null or empty.
     */
    private String textColor = null;

    /**
     * Only records the context and widget id; no settings are read until onDataSetChanged.
     */
    public ViewFlipperRemoteViewsFactory(Context context, Intent intent) {
        Log.d("ViewFlipperRemoteViewsFactory", "public constructor");
        this.context = context;
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /**
     * Counts flags equal to "true" in any letter case, e.g. ["true", "false", "TRUE"] gives 2; the
     * result is what getCount reports.
     */
    private int countSelected(ArrayList<String> selectionList) {
        int amount = 0;
        for (String entry : selectionList) {
            if (entry.equalsIgnoreCase("true")) amount++;
        }
        Log.d("ViewFlipperRemoteViewsFactory", "getAmountOfDateFormatsToDisplay: " + amount);
        return amount;
    }

    /**
     * Only logs, because all loading happens in onDataSetChanged.
     */
    @Override
    public void onCreate() {
        Log.d("ViewFlipperRemoteViewsFactory", "onCreate");
    }

    /**
     * Only logs, since the factory holds nothing beyond plain fields.
     */
    @Override
    public void onDestroy() {
        Log.i("ViewFlipperWidgetService", "onDestroy Destroy the RemoteViews");
    }

    /**
     * Number of enabled formats, so the flipper shows only those pages; it is 0 while no load has
     * run, because int fields start at zero.
     */
    @Override
    public int getCount() {
        Log.d("ViewFlipperRemoteViewsFactory", "getCount: " + this.selectedCount);
        return this.selectedCount;
    }

    /**
     * Takes an index into the full format list, not a visible slot; an index past the end makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    private String dateFormatIdAt(int position) {
        Log.d("ViewFlipperRemoteViewsFactory", "getDateformatIdToDisplay(" + position + ") = " + this.dateFormatIds.get(position));
        return this.dateFormatIds.get(position);
    }

    /**
     * Turns the pos-th enabled slot into the index of that format in the full list. It scans the
     * flags, bumps selectedPos at each exact "true", and returns the index once selectedPos equals
     * pos. Example: flags ["false","true","false","true"] with pos 1: index 1 is the first match
     * (selectedPos 0→1), and index 3 matches with selectedPos 1, so 3 is returned. A null list, or
     * a pos with no matching flag, yields 0, the first format.
     */
    private int selectionPositionAt(int pos) {
        int selectedPos = 0;
        Log.d("ViewFlipperRemoteViewsFactory", "getPositionToDisplay(" + pos + ")");
        if (this.selectionList != null) {
            int count = 0;
            while (count < this.selectionList.size()) {
                // Case-sensitive, so only the lowercase "true" counts here.
                if (this.selectionList.get(count).equals("true")) {
                    if (selectedPos == pos) {
                        Log.d("ViewFlipperRemoteViewsFactory", "returns: " + count);
                        return count;
                    }
                    selectedPos++;
                }
                count++;
            }
        }
        return 0;
    }

    /**
     * The host passes a visible slot from 0 to getCount()-1. That slot is mapped to a full-list
     * index first, because the format ids are stored for all formats, not only the enabled ones.
     */
    @Override
    public RemoteViews getViewAt(int index) {
        Log.i("", "***************** getViewAt: " + index);
        RemoteViews remoteViews;
        remoteViews = buildRemoteViews(selectionPositionAt(index));
        // One empty fill-in intent serves all five tappable regions; it adds no extras, so a tap
        // on any region fires the collection's pending-intent template unchanged.
        Intent fillInIntent = new Intent();

        remoteViews.setOnClickFillInIntent(R.id.duration_text_layout, fillInIntent);
        remoteViews.setOnClickFillInIntent(R.id.relationmiddleLayout, fillInIntent);
        remoteViews.setOnClickFillInIntent(R.id.relation2middleLayout, fillInIntent);
        remoteViews.setOnClickFillInIntent(R.id.relationbottomLayout, fillInIntent);
        remoteViews.setOnClickFillInIntent(R.id.relation2bottomLayout, fillInIntent);
        // Coloring comes after the layout is built because it acts on the RemoteViews that
        // buildRemoteViews returned.
        applyTextColor(remoteViews);

        Log.d("ViewFlipperRemoteViewsFactory", "getViewAt: " + index);
        return remoteViews;
    }

    /**
     * Chooses a layout by format id and fills its number fields from targetDate and now.
     * Multi-unit formats ask DateHelper.calculatePeriod for a Period over the listed field types
     * and copy each field into its TextView. Single-unit formats get a ready string from
     * DateHelper.formatElapsedUnits. The title goes on every layout at the end.
     */
    private RemoteViews buildRemoteViews(int position) {
        RemoteViews remoteViews;
        Log.d("ViewFlipperWidgetService", "getRemoteViewToDisplayAtPos: " + position);
        String packageName = this.context.getPackageName();
        // Uses position directly as an index into the full list, so callers must pass a full-list
        // index, as getViewAt does.
        String dateFormatId = dateFormatIdAt(position);

        if (dateFormatId.equals("YYMMDD")) {
            remoteViews = new RemoteViews(packageName, R.layout.duration_yymmdd);
            //CHECKSTYLE:OFF
            DurationFieldType[] fields = {DurationFieldType.years(), DurationFieldType.months(), DurationFieldType.days()};
            //CHECKSTYLE:ON
            Period durationPeriod = DateHelper.calculatePeriod(targetDate, now, fields);
            // When no period is computed, the text views keep the text defined in the layout.
            if (durationPeriod != null) {
                remoteViews.setTextViewText(R.id.txtYears, String.valueOf(durationPeriod.getYears()));
                remoteViews.setTextViewText(R.id.txtMonths, String.valueOf(durationPeriod.getMonths()));
                remoteViews.setTextViewText(R.id.txtDays, String.valueOf(durationPeriod.getDays()));
            }
        } else if (dateFormatId.equals("YYMMMDDHHMMSS")) {
            remoteViews = new RemoteViews(packageName, R.layout.duration_yymmddhhmmss);
            //CHECKSTYLE:OFF
            DurationFieldType[] fields = {DurationFieldType.years(), DurationFieldType.months(), DurationFieldType.days(), DurationFieldType.hours(), DurationFieldType.minutes(), DurationFieldType.seconds()};
            //CHECKSTYLE:ON
            Period durationPeriod = DateHelper.calculatePeriod(targetDate, now, fields);
            if (durationPeriod != null) {
                remoteViews.setTextViewText(R.id.txtYears, String.valueOf(durationPeriod.getYears()));
                remoteViews.setTextViewText(R.id.txtMonths, String.valueOf(durationPeriod.getMonths()));
                remoteViews.setTextViewText(R.id.txtDays, String.valueOf(durationPeriod.getDays()));
                remoteViews.setTextViewText(R.id.txtHours, String.valueOf(durationPeriod.getHours()));
                remoteViews.setTextViewText(R.id.txtMinutes, String.valueOf(durationPeriod.getMinutes()));
                remoteViews.setTextViewText(R.id.txtSeconds, String.valueOf(durationPeriod.getSeconds()));
            }
        } else if (dateFormatId.equals("YYDDDHH")) {
            remoteViews = new RemoteViews(packageName, R.layout.duration_yydddhh);
            //CHECKSTYLE:OFF
            DurationFieldType[] fields = {DurationFieldType.years(), DurationFieldType.days(), DurationFieldType.hours()};
            //CHECKSTYLE:ON
            Period durationPeriod = DateHelper.calculatePeriod(targetDate, now, fields);
            if (durationPeriod != null) {
                remoteViews.setTextViewText(R.id.txtYears, String.valueOf(durationPeriod.getYears()));
                remoteViews.setTextViewText(R.id.txtDays, String.valueOf(durationPeriod.getDays()));
                remoteViews.setTextViewText(R.id.txtHours, String.valueOf(durationPeriod.getHours()));
            }
        } else if (dateFormatId.equals("YYWWWDD")) {
            remoteViews = new RemoteViews(packageName, R.layout.duration_yywwdd);
            //CHECKSTYLE:OFF
            DurationFieldType[] fields = {DurationFieldType.years(), DurationFieldType.weeks(), DurationFieldType.days()};
            //CHECKSTYLE:ON
            Period durationPeriod = DateHelper.calculatePeriod(targetDate, now, fields);
            if (durationPeriod != null) {
                remoteViews.setTextViewText(R.id.txtYears, String.valueOf(durationPeriod.getYears()));
                remoteViews.setTextViewText(R.id.txtWeeks, String.valueOf(durationPeriod.getWeeks()));
                remoteViews.setTextViewText(R.id.txtDays, String.valueOf(durationPeriod.getDays()));
            }
        } else if (dateFormatId.equals("MMWWWDD")) {
            remoteViews = new RemoteViews(packageName, R.layout.duration_mmmddhh);
            //CHECKSTYLE:OFF
            DurationFieldType[] fields = {DurationFieldType.months(), DurationFieldType.days(), DurationFieldType.hours()};
            //CHECKSTYLE:ON
            Period durationPeriod = DateHelper.calculatePeriod(targetDate, now, fields);
            if (durationPeriod != null) {
                remoteViews.setTextViewText(R.id.txtMonths, String.valueOf(durationPeriod.getMonths()));
                remoteViews.setTextViewText(R.id.txtDays, String.valueOf(durationPeriod.getDays()));
                remoteViews.setTextViewText(R.id.txtHours, String.valueOf(durationPeriod.getHours()));
            }
        } else if (dateFormatId.equals("MMMWD")) {
            remoteViews = new RemoteViews(packageName, R.layout.duration_mmmwd);
            //CHECKSTYLE:OFF
            DurationFieldType[] fields = {DurationFieldType.months(), DurationFieldType.weeks(), DurationFieldType.days()};
            //CHECKSTYLE:ON
            Period durationPeriod = DateHelper.calculatePeriod(targetDate, now, fields);
            if (durationPeriod != null) {
                remoteViews.setTextViewText(R.id.txtMonths, String.valueOf(durationPeriod.getMonths()));
                remoteViews.setTextViewText(R.id.txtWeeks, String.valueOf(durationPeriod.getWeeks()));
                remoteViews.setTextViewText(R.id.txtDays, String.valueOf(durationPeriod.getDays()));
            }
        } else if (dateFormatId.equals("SECONDS")) {
            // 1000, 60000, 3600000, 86400000 and 604800000 in these five branches are the lengths
            // in milliseconds of a second, minute, hour, day and week.
            remoteViews = new RemoteViews(packageName, R.layout.duration_sssssss);
            //CHECKSTYLE:OFF
            remoteViews.setTextViewText(R.id.txtSeconds, DateHelper.formatElapsedUnits(targetDate, now, 1000, 0));
            //CHECKSTYLE:ON
        } else if (dateFormatId.equals("MINUTES")) {
            remoteViews = new RemoteViews(packageName, R.layout.duration_mmmmmmm);
            //CHECKSTYLE:OFF
            remoteViews.setTextViewText(R.id.txtMinutes, DateHelper.formatElapsedUnits(targetDate, now, 60000, 1));
            //CHECKSTYLE:ON
        } else if (dateFormatId.equals("HOURSSS")) {
            remoteViews = new RemoteViews(packageName, R.layout.duration_hhhhhhh);
            //CHECKSTYLE:OFF
            remoteViews.setTextViewText(R.id.txtHours, DateHelper.formatElapsedUnits(targetDate, now, 3600000, 2));
            //CHECKSTYLE:ON
        } else if (dateFormatId.equals("DAYSSSS")) {
            remoteViews = new RemoteViews(packageName, R.layout.duration_ddddddd);
            //CHECKSTYLE:OFF
            remoteViews.setTextViewText(R.id.txtDays, DateHelper.formatElapsedUnits(targetDate, now, 86400000, 3));
            //CHECKSTYLE:ON
        } else if (dateFormatId.equals("WEEKSSS")) {
            remoteViews = new RemoteViews(packageName, R.layout.duration_wwwwwww);
            //CHECKSTYLE:OFF
            remoteViews.setTextViewText(R.id.txtWeeks, DateHelper.formatElapsedUnits(targetDate, now, 604800000, 4));
            //CHECKSTYLE:ON
        } else if (dateFormatId.equals("MONTHSS")) {
            // Months through minutes are requested, but DateHelper.formatMonths turns the period
            // into the single string shown.
            remoteViews = new RemoteViews(packageName, R.layout.duration_monthss);
            //CHECKSTYLE:OFF
            DurationFieldType[] fields = {DurationFieldType.months(), DurationFieldType.days(), DurationFieldType.hours(), DurationFieldType.minutes()};
            //CHECKSTYLE:ON
            Period durationPeriod = DateHelper.calculatePeriod(targetDate, now, fields);
            if (durationPeriod != null) {
                remoteViews.setTextViewText(R.id.txtMonths, DateHelper.formatMonths(durationPeriod));
            }
        } else if (dateFormatId.equals("YEARSSS")) {
            // Years through minutes are requested, and the whole period is rendered by
            // DateHelper.formatYears into one view.
            remoteViews = new RemoteViews(packageName, R.layout.duration_yyyyyyy);
            //CHECKSTYLE:OFF
            DurationFieldType[] fields = {DurationFieldType.years(), DurationFieldType.months(), DurationFieldType.days(), DurationFieldType.hours(), DurationFieldType.minutes()};
            //CHECKSTYLE:ON
            Period durationPeriod = DateHelper.calculatePeriod(targetDate, now, fields);
            if (durationPeriod != null) {
                remoteViews.setTextViewText(R.id.txtYears, DateHelper.formatYears(durationPeriod));
            }
        } else if (dateFormatId.equals("DECADES")) {
            // The same field set as YEARSSS, rendered by DateHelper.formatDecades into txtDecade.
            remoteViews = new RemoteViews(packageName, R.layout.duration_dcdcdcd);
            //CHECKSTYLE:OFF
            DurationFieldType[] fields = {DurationFieldType.years(), DurationFieldType.months(), DurationFieldType.days(), DurationFieldType.hours(), DurationFieldType.minutes()};
            //CHECKSTYLE:ON
            Period durationPeriod = DateHelper.calculatePeriod(targetDate, now, fields);
            if (durationPeriod != null) {
                remoteViews.setTextViewText(R.id.txtDecade, DateHelper.formatDecades(durationPeriod));
            }
        } else {
            // Default
            remoteViews = new RemoteViews(packageName, R.layout.duration_yymmdd);
            //CHECKSTYLE:OFF
            DurationFieldType[] fields = {DurationFieldType.years(), DurationFieldType.months(), DurationFieldType.days()};
            //CHECKSTYLE:ON
            Period durationPeriod = DateHelper.calculatePeriod(targetDate, now, fields);
            if (durationPeriod != null) {
                remoteViews.setTextViewText(R.id.txtYears, String.valueOf(durationPeriod.getYears()));
                remoteViews.setTextViewText(R.id.txtMonths, String.valueOf(durationPeriod.getMonths()));
                remoteViews.setTextViewText(R.id.txtDays, String.valueOf(durationPeriod.getDays()));
            }
        }
        Log.d("setTexttoView durationText is: ", durationText);
        // Runs for every branch, so each layout is expected to contain a duration_text view.
        remoteViews.setTextViewText(R.id.duration_text, durationText);

        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        Log.d("ViewFlipperWidgetService", "getLoadingView(): ");
        return new RemoteViews(context.getPackageName(), R.layout.progress_bar);
    }

    @Override
    public int getViewTypeCount() {
        Log.d("ViewFlipperWidgetService", "getViewTypeCount returns: " + this.viewTypeCount);
        return this.viewTypeCount;
    }

    @Override
    public long getItemId(int position) {
        Log.d("ViewFlipperWidgetService", "getItemId (" + position + " returns (same): " + position);
        return position;
    }

    @Override
    public boolean hasStableIds() {
        Log.d("ViewFlipperWidgetService", "hasStableIds: We always return FALSE");
        return false;
    }

    @Override
    public void onDataSetChanged() {
        Log.d("ViewFlipperWidgetService", "onDataSetChanged is fired...");
        // Analyze the current settings for this widget's layout and create proper arrayList which are later used
        // for an overview in the getViewAt()
        this.selectionList = (ArrayList<String>) WidgetLayoutFragment.getEnabledFormats(context, context.getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE), widgetId);
        this.dateFormatIds = (ArrayList<String>) WidgetLayoutFragment.getAllFormats(context.getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE), widgetId);
        Log.d("ViewFlipperRemoteViewsFactory", "selectionList.size:" + this.selectionList.size() + ", dateFormatIds.size:" + this.dateFormatIds.size());

        this.selectedCount = countSelected(this.selectionList); // count all selected(visible) widgetformats
        this.viewTypeCount = this.selectionList.size(); //..and count all selectable widgetViewformats(visible OR NOT VISIBLE)
        this.now = DateHelper.getCurrentTime();
        // Must be assigned before buildTitle runs on the next line, because buildTitle builds its
        // past/future test from targetDate.
        this.targetDate = DateHelper.getStartDate(context, this.widgetId, LoveClockWidgetProvider.getStringPreference(context, this.widgetId, "DateToDisplay"));
        this.durationText = buildTitle();
        // Read on every load, so a color change takes effect on the next data refresh.
        this.textColor = LoveClockWidgetProvider.getStringPreference(context, this.widgetId, "TextColor");
    }

    /**
     * Starts from the NoDatesAreSet string and replaces it only when the stored DateToDisplay
     * value matches a known key. Named dates get a resource title; the three custom keys take
     * their title text straight from preferences.
     */
    private String buildTitle() {
        String title;
        String dateToDisplay = LoveClockWidgetProvider.getStringPreference(context, widgetId, "DateToDisplay");
        Log.d("********************* Test", "DateToDisplay: " + dateToDisplay);
        title = context.getString(R.string.NoDatesAreSet);
        DateTime dateTime = new DateTime(targetDate);
        // Compares with the clock at call time, not with the stored now field.
        if (dateTime.isBeforeNow()) {
            // this means the targetDate is in the past
            if (dateToDisplay.equals("RelationStart")) {
                title = context.getString(R.string.DurationTitleRelationStart) + " " + context.getString(R.string.since);
            } else if (dateToDisplay.equals("Engagement")) {
                title = context.getString(R.string.DurationTitleEngagement) + " " + context.getString(R.string.since);
            } else if (dateToDisplay.equals("Marriage")) {
                title = context.getString(R.string.DurationTitleMarriage) + " " + context.getString(R.string.since);
            } else if (dateToDisplay.equals("MyBirthday")) {
                title = context.getString(R.string.DurationTitleMyBirthday) + " " + context.getString(R.string.since);
            } else if (dateToDisplay.equals("PartnersBirthday")) {
                title = context.getString(R.string.DurationTitlePartnersBirthday) + " " + context.getString(R.string.since);
            } else if (dateToDisplay.equals("Custom1")) {
                title = LoveClockWidgetProvider.getStringPreference(context, widgetId, "Custom1WidgetTitle");
            } else if (dateToDisplay.equals("Custom2")) {
                title = LoveClockWidgetProvider.getStringPreference(context, widgetId, "Custom2WidgetTitle");
            } else if (dateToDisplay.equals("Custom3")) {
                title = LoveClockWidgetProvider.getStringPreference(context, widgetId, "Custom3WidgetTitle");
            }
        } else {
            // this means that the targetDate is in the future
            if (dateToDisplay.equals("RelationStart")) {
                title = context.getString(R.string.DurationTitleRelationStart) + " " + context.getString(R.string.since);
            } else if (dateToDisplay.equals("Engagement")) {
                title = context.getString(R.string.DurationTitleEngagementCountdown) + " in";
            } else if (dateToDisplay.equals("Marriage")) {
                title = context.getString(R.string.DurationTitleMarriageCountdown) + " in";
            } else if (dateToDisplay.equals("MyBirthday")) {
                title = context.getString(R.string.DurationTitleMyBirthday) + " " + context.getString(R.string.since);
            } else if (dateToDisplay.equals("PartnersBirthday")) {
                title = context.getString(R.string.DurationTitlePartnersBirthday) + " " + context.getString(R.string.since);
            } else if (dateToDisplay.equals("Custom1")) {
                title = LoveClockWidgetProvider.getStringPreference(context, widgetId, "Custom1WidgetTitle");
            } else if (dateToDisplay.equals("Custom2")) {
                title = LoveClockWidgetProvider.getStringPreference(context, widgetId, "Custom2WidgetTitle");
            } else if (dateToDisplay.equals("Custom3")) {
                title = LoveClockWidgetProvider.getStringPreference(context, widgetId, "Custom3WidgetTitle");
            }
        }
        return title;
    }

    /**
     * Acts only when a color is stored, so an unset color leaves each layout's own colors in
     * place; the string must be in a form Color.parseColor accepts, or it throws.
     */
    private void applyTextColor(RemoteViews remoteViews) {
        if (this.textColor != null && !this.textColor.equals("") && this.textColor.length() != 0) {
            if (remoteViews != null) {
                int color = Color.parseColor(this.textColor);
                // Sets the color on every text id any format layout may use, so one call covers
                // whichever layout buildRemoteViews chose.
                remoteViews.setTextColor(R.id.txtDecade, color);
                remoteViews.setTextColor(R.id.txtYears, color);
                remoteViews.setTextColor(R.id.txtDays, color);
                remoteViews.setTextColor(R.id.txtHours, color);
                remoteViews.setTextColor(R.id.txtWeeks, color);
                remoteViews.setTextColor(R.id.txtMonths, color);
                remoteViews.setTextColor(R.id.txtMinutes, color);
                remoteViews.setTextColor(R.id.txtSeconds, color);
                remoteViews.setTextColor(R.id.TextView01, color);
                remoteViews.setTextColor(R.id.TextView02, color);
                remoteViews.setTextColor(R.id.TextView03, color);
                remoteViews.setTextColor(R.id.TextView04, color);
                remoteViews.setTextColor(R.id.TextView05, color);
                remoteViews.setTextColor(R.id.TextView06, color);
                remoteViews.setTextColor(R.id.duration_text, color);
            }
        }
    }
}
