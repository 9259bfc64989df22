// Stand-in for the unserved colorpickerdialog library (me.jfenn): the colour picker dialog.
package me.jfenn.colorpickerdialog.b;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A dialog with a colour preview and four bars (alpha, red, green, blue, 0-255). OK reports the
 * colour (ARGB) to the listener, Cancel closes the dialog.
 */
public class a_2 extends AlertDialog {

    /** Receives the colour confirmed with OK. */
    public interface a_3 {
        void a(a_2 dialog, int color);
    }

    private static final String[] LABELS = {"Alpha", "Red", "Green", "Blue"};

    private final SeekBar[] bars = new SeekBar[4];
    private final View preview;
    private a_3 listener;

    public a_2(Context context, int themeResId) {
        super(context, themeResId);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * pad));
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preview.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        // The library's dialog offers several picker views, such as RGB and HSV sliders and
        // presets, but this stub has only these four ARGB bars.
        for (int i = 0; i < 4; i++) {
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            layout.addView(label);
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setOnSeekBarChangeListener(update);
            layout.addView(bars[i]);
        }
        b(Color.BLACK);
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.a(a_2.this, getColor());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
    }

    /** Sets the colour the bars start at. */
    public a_2 b(int color) {
        bars[0].setProgress(Color.alpha(color));
        bars[1].setProgress(Color.red(color));
        bars[2].setProgress(Color.green(color));
        bars[3].setProgress(Color.blue(color));
        preview.setBackgroundColor(color);
        return this;
    }

    /** Sets the listener told about the confirmed colour. */
    public a_2 a(a_3 listener) {
        this.listener = listener;
        return this;
    }

    private int getColor() {
        return Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(),
                bars[3].getProgress());
    }
}
