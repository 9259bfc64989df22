/*
 * Shows a date picker dialog whose initial date and title come from the arguments that newInstance
 * writes, and onCreateDialog turns them into a TitledDatePickerDialog. The date-set listener is
 * kept in a static field rather than in the arguments. So newInstance must run before the dialog
 * is created, and the last listener passed in is used by every instance.
 */
package ch.selmevex.love.clock.settings.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import java.util.Calendar;

public class DatePickerFragment extends androidx.fragment.app.DialogFragment  {

    /**
     * Static, so it is shared by all instances: each newInstance call replaces it for every
     * fragment of this class.
     */
    private static DatePickerDialog.OnDateSetListener listener;

    public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener, int year, int month, int day, String title) {
        DatePickerFragment fragment = new DatePickerFragment();
        DatePickerFragment.listener = listener;
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), and the month stored by newInstance is
        // passed on in the same range.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of TitledDatePickerDialog and return it
        TitledDatePickerDialog titledDatePickerDialog = new TitledDatePickerDialog(this.getActivity(), listener,
                this.getArguments().getInt("year", year),
                this.getArguments().getInt("month", month),
                this.getArguments().getInt("day", day));
        // Sets the title after construction; updateTitle also stores it so the dialog can reapply
        // it when the date changes.
        titledDatePickerDialog.updateTitle(this.getArguments().getString("title"));    // Set the latest title
        return titledDatePickerDialog;
    }
}
