/*
 * Date picker dialog that remembers a title given through updateTitle and sets it again after
 * every onDateChanged, once the superclass has handled the change.
 */
package ch.selmevex.love.clock.settings.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * Keeps it's title when the date gets changed.
 */
public class TitledDatePickerDialog extends DatePickerDialog {

    /**
     * The current title of the dialog
     */
    private String title;

    public TitledDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    public void updateTitle(String title) {
        this.title = title;
        setTitle(title);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        // Runs after super so that any title the superclass sets is replaced by the stored one;
        // until updateTitle is called the stored title is null.
        setTitle(title);
    }
}
