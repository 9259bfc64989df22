// Stand-in for the unserved timepickerwithseconds library (com.ikovac): the time picker view.
package com.ikovac.timepickerwithseconds;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Three number pickers in a row: hour (0-23), minute (0-59), second (0-59).
 */
public class TimePicker extends LinearLayout {

    /** Told about every change of hour, minute or second. */
    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hour, int minute, int seconds);
    }

    private final NumberPicker hour;
    private final NumberPicker minute;
    private final NumberPicker seconds;
    private OnTimeChangedListener listener;

    public TimePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        hour = addPicker(context, 23);
        minute = addPicker(context, 59);
        seconds = addPicker(context, 59);
    }

    private NumberPicker addPicker(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                if (listener != null) {
                    listener.onTimeChanged(TimePicker.this, getHour(), getMinute(), getSeconds());
                }
            }
        });
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setTime(int hourOfDay, int minuteOfHour, int secondOfMinute) {
        hour.setValue(hourOfDay);
        minute.setValue(minuteOfHour);
        seconds.setValue(secondOfMinute);
    }

    public int getHour() {
        return hour.getValue();
    }

    public int getMinute() {
        return minute.getValue();
    }

    public int getSeconds() {
        return seconds.getValue();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }
}
