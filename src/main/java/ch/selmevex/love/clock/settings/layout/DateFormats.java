/*
 * Holds a fixed catalogue of fourteen date formats, each with a name, id, enabled flag and order
 * value, all starting disabled. Callers toggle flags by name or by id and read them back as a
 * string for one name, as strings for all, or as a boolean array. Every list-producing method
 * walks formats in insertion order, so index i refers to the same format in getNames, getLabels,
 * getEnabledValues and getEnabledFlags. Labels are built on demand from localized widget strings
 * through a Context.
 */
package ch.selmevex.love.clock.settings.layout;

import android.content.Context;

import ch.selmevex.love.clock.R;

import java.util.ArrayList;
import java.util.List;

public class DateFormats {

    /**
     * Package-private and mutated in place; insertion order here is the order every list accessor
     * returns.
     */
    List<DateFormatItem> formats;

    public DateFormats(){
        formats = new ArrayList<>();
        // Ids run 0 to 13 in list order, so each id equals its index; the fourth argument, order,
        // departs from this, placing MMMWD last at 13 and moving SECONDS through DECADES down by
        // one.
        formats.add(new DateFormatItem("YYMMDD", 0, false, 0));
        formats.add(new DateFormatItem("YYMMMDDHHMMSS", 1, false, 1));
        formats.add(new DateFormatItem("YYDDDHH", 2, false, 2));
        formats.add(new DateFormatItem("YYWWWDD", 3, false, 3));
        formats.add(new DateFormatItem("MMWWWDD", 4, false, 4));
        formats.add(new DateFormatItem("MMMWD", 5, false, 13));
        formats.add(new DateFormatItem("SECONDS", 6, false, 5));
        formats.add(new DateFormatItem("MINUTES", 7, false, 6));
        formats.add(new DateFormatItem("HOURSSS", 8, false, 7));
        formats.add(new DateFormatItem("DAYSSSS", 9, false, 8));
        formats.add(new DateFormatItem("WEEKSSS", 10, false, 9));
        formats.add(new DateFormatItem("MONTHSS", 11, false, 10));
        formats.add(new DateFormatItem("YEARSSS", 12, false, 11));
        formats.add(new DateFormatItem("DECADES", 13, false, 12));
    }

    public void setEnabled(String name, boolean state){
        // Names are unique, so stopping at the first match changes one item; an unknown name
        // changes nothing and reports nothing.
        for (DateFormatItem item : formats) {
            if(item.getName().equals(name)){
                item.setEnabled(state);
                break;
            }
        }
    }

    /**
     * Matches the id field, which here equals the list index; for example setEnabledById(6, true)
     * enables SECONDS.
     */
    public void setEnabledById(int id, boolean state){
        for (DateFormatItem item : formats) {
            if(item.getId() == id){
                item.setEnabled(state);
                break;
            }
        }
    }

    public String getEnabledValue(String name){
        // Returns "true" or "false" for a known name and the empty string when no item matches;
        // the loop has no break, but unique names mean at most one assignment.
        String result = "";
        for (DateFormatItem item : formats) {
            if(item.getName().equals(name)){
                result = String.valueOf(item.isEnabled());
            }
        }
        return result;
    }

    public List<String> getNames(){
        List<String> result = new ArrayList<>();
        for (DateFormatItem item : formats) {
            result.add(item.getName());
        }
        return result;
    }

    /**
     * Resolved through the Context on every call with nothing cached, one label per format in list
     * order.
     */
    public List<String> getLabels(Context context){
        List<String> result = new ArrayList<>();
        for (DateFormatItem item : formats) {
            result.add(getLabel(item.getName(), context));
        }
        return result;
    }

    /**
     * Joins widget label strings with " | ", e.g. YYDDDHH gives the year, day and hour labels in
     * that order; single-unit names map to one label, and any other name yields the empty string.
     */
    private String getLabel(String name, Context context){
        if(name.equals("YYMMDD")){
            return context.getString(R.string.widgetLabelYear) + " | " +
                   context.getString(R.string.widgetLabelMonth) + " | " +
                   context.getString(R.string.widgetLabelDay);
        }
        if(name.equals("YYMMMDDHHMMSS")){
            return context.getString(R.string.widgetLabelYear) + " | " +
                    context.getString(R.string.widgetLabelMonth) + " | " +
                    context.getString(R.string.widgetLabelDay) + " | " +
                    context.getString(R.string.widgetLabelHour) + " | " +
                    context.getString(R.string.widgetLabelMinute) + " | " +
                    context.getString(R.string.widgetLabelSecond);
        }
        if(name.equals("YYDDDHH")){
            return context.getString(R.string.widgetLabelYear) + " | " +
                    context.getString(R.string.widgetLabelDay) + " | " +
                    context.getString(R.string.widgetLabelHour);
        }
        if(name.equals("YYWWWDD")){
            return context.getString(R.string.widgetLabelYear) + " | " +
                    context.getString(R.string.widgetLabelWeek) + " | " +
                    context.getString(R.string.widgetLabelDay);
        }
        if(name.equals("MMWWWDD")){
            return context.getString(R.string.widgetLabelMonth) + " | " +
                    context.getString(R.string.widgetLabelDay) + " | " +
                    context.getString(R.string.widgetLabelHour);
        }
        if(name.equals("MMMWD")){
            return context.getString(R.string.widgetLabelMonth) + " | " +
                    context.getString(R.string.widgetLabelWeek) + " | " +
                    context.getString(R.string.widgetLabelDay);
        }
        if(name.equals("SECONDS")){
            return context.getString(R.string.widgetLabelSecond);
        }
        if(name.equals("MINUTES")){
            return context.getString(R.string.widgetLabelMinute);
        }
        if(name.equals("HOURSSS")){
            return context.getString(R.string.widgetLabelHour);
        }
        if(name.equals("DAYSSSS")){
            return context.getString(R.string.widgetLabelDay);
        }
        if(name.equals("WEEKSSS")){
            return context.getString(R.string.widgetLabelWeek);
        }
        if(name.equals("MONTHSS")){
            return context.getString(R.string.widgetLabelMonth);
        }
        if(name.equals("YEARSSS")){
            return context.getString(R.string.widgetLabelYear);
        }
        if(name.equals("DECADES")){
            return context.getString(R.string.widgetLabelDecade);
        }
        return "";
    }

    /**
     * Same values as getEnabledFlags, but as the strings "true" and "false".
     */
    public List<String> getEnabledValues(){
        List<String> result = new ArrayList<>();
        for (DateFormatItem item : formats) {
            result.add(String.valueOf(item.isEnabled()));
        }
        return result;
    }

    /**
     * Sized from formats, so a format added in the constructor extends the array without further
     * changes.
     */
    public boolean[] getEnabledFlags(){
        boolean[] result = new boolean[formats.size()];
        for (int i = 0; i < formats.size(); i++) {
            result[i] = formats.get(i).isEnabled();
        }
        return result;
    }

    /**
     * Inner, non-static class, so each item keeps a reference to its enclosing DateFormats; order
     * has a setter but no getter.
     */
    public class DateFormatItem{

        private String name;
        private int id;
        private boolean enabled;
        private int order;

        /**
         * Routes every field through its setter.
         */
        public DateFormatItem(String name, int id, boolean enabled, int order){
            setName(name);
            setId(id);
            setEnabled(enabled);
            setOrder(order);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setOrder(int order) {
            this.order = order;
        }
    }
}
