/*
 * Shows a time picker dialog with hour, minute and second fields, taking its initial values and
 * title from the arguments that newInstance writes. onCreateDialog builds a TitledTimePickerDialog
 * and chooses 12- or 24-hour display from the device setting. The listener sits in a static field,
 * so each newInstance call replaces it for every fragment of this class.
 */
package ch.selmevex.love.clock.settings.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import java.util.Calendar;

public class TimePickerFragment extends androidx.fragment.app.DialogFragment {

    private static com.ikovac.timepickerwithseconds.a_2.a_3 listener;

    public static TimePickerFragment newInstance(com.ikovac.timepickerwithseconds.a_2.a_3 listener,int hour, int minute, int seconds, String title) {
        TimePickerFragment f = new TimePickerFragment();
        // Not stored in the arguments, so it must be set by newInstance before onCreateDialog
        // runs.
        TimePickerFragment.listener = listener;
        Bundle args = new Bundle();
        args.putInt("hour", hour);
        args.putInt("minute", minute);
        args.putInt("seconds", seconds);
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour value 0–11, so at 15:30 this fallback is 3; it is used only
        // when "hour" is missing from the arguments.
        int hour = c.get(Calendar.HOUR);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        // Create a new instance of TitledTimePickerDialog and return it
        TitledTimePickerDialog titledTimePickerDialog = new TitledTimePickerDialog(this.getActivity(), listener,
                this.getArguments().getInt("hour", hour),
                this.getArguments().getInt("minute", minute),
                this.getArguments().getInt("seconds", second),
                DateFormat.is24HourFormat(this.getActivity().getApplicationContext()));
        titledTimePickerDialog.updateTitle(this.getArguments().getString("title"));
        return titledTimePickerDialog;
    }
}
