/*
 * Turns a Spinner into a multi-select control: a tap opens a dialog of checkboxes, and the spinner
 * itself shows a one-entry summary of the choices. setOptions must run first, since it supplies
 * the item labels, the boolean array the dialog reads and writes in place, the text shown when
 * everything is checked, and the listener. Each dismissal of the dialog, by the OK button or by
 * cancelling, goes through onCancel, which refreshes the summary and hands the array to the
 * listener.
 */
package ch.selmevex.love.clock.settings.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import ch.selmevex.love.clock.R;

import java.util.List;

public class MultiSpinner extends Spinner implements
        DialogInterface.OnCancelListener, DialogInterface.OnMultiChoiceClickListener {

    public interface SelectionListener {
        void onSelectionMade(boolean[] selected);
    }

    private List<String> items;
    private boolean[] selected;
    private String defaultText;
    private SelectionListener listener;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the item index, so selected must be at least as long as items.
        if(isChecked){
            selected[which] = true;
        }else{
            selected[which] = false;
            // Unchecking the last item only shows a toast; the empty selection stands and is
            // reported when the dialog closes.
            int countSelected = countSelected();
            if(countSelected == 0){
                Toast toast = Toast.makeText(getContext(), getContext().getString(R.string.preferencesNotAnyDateformatsSelecetd), Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    private int countSelected() {
        int countSelected = 0;
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) {
                countSelected++;
            }
        }
        return countSelected;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // refresh text on spinner
        updateSummary();
        // Passes the same array object the dialog edits; listener must be non-null here.
        listener.onSelectionMade(selected);
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if(items == null){
            Log.d("MultiSpinner", "Why our items are NULL???");
        }
        // Passing selected as the checked-state array makes the dialog open with the current
        // choices ticked.
        builder.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, this);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling rather than dismissing routes the OK button through onCancel
                        // too.
                        dialog.cancel();
                    }
                });
        builder.setOnCancelListener(this);
        builder.show();
        return true;
    }

    private void updateSummary() {
        StringBuffer spinnerBuffer = new StringBuffer();
        boolean someUnselected = false;
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) {
                spinnerBuffer.append(items.get(i));
                spinnerBuffer.append(", ");
            } else {
                someUnselected = true;
            }
        }
        String spinnerText;
        // Example: items A, B, C with A and C checked give "A, C, " trimmed to "A, C"; nothing
        // checked leaves an empty string; all checked shows defaultText instead.
        if (someUnselected) {
            spinnerText = spinnerBuffer.toString();
            if (spinnerText.length() > 2){
                spinnerText = spinnerText.substring(0, spinnerText.length() - 2);
            }
        } else {
            spinnerText = defaultText;
        }
        // the summary is shown as the spinner's only entry
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item,
                new String[] { spinnerText });
        setAdapter(adapter);
    }

    public void setOptions(List<String> items,
                                String defaultText, SelectionListener listener, boolean[] selected) {
        this.items = items;
        this.defaultText = defaultText;
        this.listener = listener;
        // The caller's array is kept by reference, so later checkbox changes show up in it as well
        // as through getSelectedList.
        this.selected = selected;
        updateSummary();
    }

    public boolean[] getSelectedList(){
        return selected;
    }
}
