// Stand-in for the unserved timepickerwithseconds library (com.ikovac): the time picker dialog.
package com.ikovac.timepickerwithseconds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Locale;

/**
 * A dialog holding a {@link TimePicker}. Its title shows the picked time; OK reports the time to
 * the listener given to the constructor, Cancel closes the dialog.
 */
public class a_2 extends AlertDialog {

    /** Receives the time confirmed with OK. */
    public interface a_3 {
        void a(TimePicker view, int hour, int minute, int seconds);
    }

    private final TimePicker picker;

    /**
     * The pickers always range over 0-23 hours; is24HourView is accepted and not used.
     */
    public a_2(Context context, final a_3 callBack, int hourOfDay, int minute, int seconds, boolean is24HourView) {
        super(context);
        picker = new TimePicker(context);
        picker.setTime(hourOfDay, minute, seconds);
        picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute, int seconds) {
                a(view, hour, minute, seconds);
            }
        });
        setView(picker);
        setTitle(format(hourOfDay, minute, seconds));
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                picker.clearFocus();
                if (callBack != null) {
                    callBack.a(picker, picker.getHour(), picker.getMinute(), picker.getSeconds());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
    }

    /** Called when the picked time changes: shows it in the title. */
    public void a(TimePicker view, int hour, int minute, int seconds) {
        setTitle(format(hour, minute, seconds));
    }

    private static String format(int hour, int minute, int seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", hour, minute, seconds);
    }
}
