/*
 * Computes, off the main thread, a list of text labels giving the time elapsed from a fixed start
 * date to now in several unit breakdowns, and caches that list across loader restarts.
 * loadInBackground builds the labels through buildLabels. Normal results pass through
 * publishResult and cancelled ones through deliverList, and both hand the list to the framework
 * and then to the onDeliver hook. The items field holds the last delivered list, so onStartLoading
 * can hand it back at once and only reloads when content changed or nothing is cached; onReset
 * drops it.
 */
package ch.selmevex.love.clock.settings.date;

import android.content.Context;

import ch.selmevex.love.clock.R;
import ch.selmevex.love.clock.helper.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DurationFieldType;
import org.joda.time.Period;

public class DurationLoader extends androidx.loader.content.AsyncTaskLoader<List<String>> {

    /**
     * Last delivered list; null means nothing is cached, which makes the next start trigger a
     * load.
     */
    List<String> items;

    DurationFieldType[] shortUnits = {
            DurationFieldType.years(),
            DurationFieldType.months(),
            DurationFieldType.days()
    };
    DurationFieldType[] allUnits = {
            DurationFieldType.years(),
            DurationFieldType.months(),
            DurationFieldType.days(),
            DurationFieldType.hours(),
            DurationFieldType.minutes(),
            DurationFieldType.seconds()
    };
    DurationFieldType[] compactUnits = {
            DurationFieldType.years(),
            DurationFieldType.days(),
            DurationFieldType.hours()
    };
    DurationFieldType[] yearUnits = {
            DurationFieldType.years(),
            DurationFieldType.months(),
            DurationFieldType.days(),
            DurationFieldType.hours(),
            DurationFieldType.minutes()
    };
    DurationFieldType[] monthUnits = {
            DurationFieldType.months(),
            DurationFieldType.days(),
            DurationFieldType.hours(),
            DurationFieldType.minutes()
    };

    Context context;

    /**
     * Start of the measured span; every label counts from this instant to the current time.
     */
    Calendar startDate;

    @Override
    public void onCanceled(List<String> data) {
        // Cancelled results skip the cache and go straight to the release hook.
        deliverList(data);

    }

    @Override
    public void deliverResult(List<String> data) {
        // Routed through publishResult so delivered lists are cached and respect the started and
        // reset state.
        publishResult(data);
    }

    public DurationLoader(Context context, Calendar startDate) {
        super(context);
        this.context = context;
        this.startDate = startDate;
    }

    @Override
    public List<String> loadInBackground() {

        return buildLabels();
    }

    public List<String> buildLabels() {
        List<String> labels = new ArrayList<String>(5);

        // Taken once so every label measures up to the same instant instead of drifting between
        // calls.
        Calendar endTime = DateHelper.getCurrentTime();

        // First label: a period of 1 year, 2 months, 3 days, 4 h, 5 min, 6 s prints the three date
        // parts, a platform line separator, then the three time parts, each followed by its
        // localized unit name.
        Period periodAll = DateHelper.calculatePeriod(startDate,endTime, allUnits);
        labels.add(periodAll.getYears()
                + " " + context.getResources().getString(R.string.widgetLabelYear)
                +", " + periodAll.getMonths()
                + " " + context.getResources().getString(R.string.widgetLabelMonth)
                +", " + periodAll.getDays()
                + " " + context.getResources().getString(R.string.widgetLabelDay)
                +", " + System.getProperty("line.separator")
                + periodAll.getHours()
                + " " + context.getResources().getString(R.string.widgetLabelHour)
                +", " + periodAll.getMinutes()
                + " " + context.getResources().getString(R.string.widgetLabelMinute)
                +", " + periodAll.getSeconds()
                + " " + context.getResources().getString(R.string.widgetLabelSecond)
        );


        Period period = DateHelper.calculatePeriod(startDate,endTime, yearUnits);
        labels.add(DateHelper.formatYears(period) + " "+ context.getResources().getString(R.string.widgetLabelYear));

        period = DateHelper.calculatePeriod(startDate,endTime, monthUnits);
        labels.add(DateHelper.formatMonths(period) + " "+ context.getResources().getString(R.string.widgetLabelMonth));

        // The remaining labels pass a fixed unit length in milliseconds: 7 * 24 * 3600000 =
        // 604800000 per week, then 86400000 per day, 3600000 per hour, 60000 per minute and 1000
        // per second.
        labels.add(DateHelper.formatElapsedUnits(startDate, endTime, 7 * 24 * 3600000, 4) + " "+ context.getResources().getString(R.string.widgetLabelWeek));
        labels.add(DateHelper.formatElapsedUnits(startDate, endTime,  24 * 3600000, 3) + " "+ context.getResources().getString(R.string.widgetLabelDay));
        labels.add(DateHelper.formatElapsedUnits(startDate, endTime,  3600000, 2) + " "+ context.getResources().getString(R.string.widgetLabelHour));
        labels.add(DateHelper.formatElapsedUnits(startDate, endTime,  60000, 1) + " "+ context.getResources().getString(R.string.widgetLabelMinute));
        labels.add(DateHelper.formatElapsedUnits(startDate, endTime,  1000, 0) + " "+ context.getResources().getString(R.string.widgetLabelSecond));

        return labels;
    }

    public void publishResult(List<String> results){
        if (isReset()) {
            if (results != null) onDeliver(results);
        }
        // Cached even while stopped, so the next onStartLoading can publish it again.
        this.items=results;
        // Must call the superclass method, because calling this.deliverResult would route back
        // into publishResult and recurse without end.
        if (isStarted()) super.deliverResult(results);
        if (results != null) onDeliver(results);
    }


    @Override
    protected void onStartLoading() {
        if (this.items != null) {
            publishResult(this.items);
        }
        // takeContentChanged is evaluated first, so a pending change flag is consumed on every
        // start, even when the cache is empty.
        if (takeContentChanged() || items==null) {
            forceLoad();
        }

    }

    /** Handles a request to stop the Loader. */
    @Override protected void onStopLoading() {
        cancelLoad();
    }

    public void deliverList(List<String> results) {
        super.onCanceled(results);
        onDeliver(results);
    }

    /** Hook for releasing resources held by a result list; nothing to release here. */
    protected void onDeliver(List<String> data){}

    @Override
    protected void onReset(){
        super.onReset();
        // Cancels any running load before the cache is released, then clears it so a later start
        // reloads from scratch.
        onStopLoading();
        if (this.items != null) {
            onDeliver(items);
            items = null;
        }
    }
}
