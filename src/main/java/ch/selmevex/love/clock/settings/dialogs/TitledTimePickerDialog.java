/*
 * Subclass of a_2 that remembers a title given through updateTitle and sets it again each time its
 * override of a runs, after the superclass's a.
 */
package ch.selmevex.love.clock.settings.dialogs;

import android.content.Context;

import com.ikovac.timepickerwithseconds.TimePicker;

/**
 * Keeps its title when the time gets changed.
 */
public class TitledTimePickerDialog extends com.ikovac.timepickerwithseconds.a_2 {

    /**
     * The current title of the dialog
     */
    private String title;

    public TitledTimePickerDialog(Context context, com.ikovac.timepickerwithseconds.a_2.a_3 callBack, int hourOfDay, int minute, int seconds, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, seconds, is24HourView);
    }

    public void updateTitle(String title) {
        this.title = title;
        setTitle(title);
    }

    @Override
    public void a(TimePicker view, int hour, int minute, int seconds) {
        super.a(view, hour, minute, seconds);
        // Called after super.a so the stored title replaces any title set there; it is null until
        // updateTitle runs.
        setTitle(title);
    }
}
