/*
 * Builds a dialog body with a swatch above three bars seeded from the given colour. Any bar move
 * repaints the swatch from getColor, which rebuilds the colour from the bar positions. Callers add
 * buttons to builder, show the dialog, and read getColor once the choice is confirmed.
 */
package widget.render.core;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Red, green and blue bars (0 to 255) over a swatch of the colour they make. The caller sets the
 * buttons on builder and shows it.
 */
public class ColorPickerDialog {

    public AlertDialog.Builder builder;

    private final SeekBar[] bars = new SeekBar[3];

    public ColorPickerDialog(Context context, int color, String title) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final View swatch = new View(context);
        layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 100);

        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                swatch.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        // bars[0] is red (bits 16 to 23), bars[1] green, bars[2] blue
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            // Shifts of 16, 8 and 0 pick out red, green and blue, so 0xff12ff34 seeds 0x12, 0xff
            // and 0x34, and the alpha byte is dropped.
            bars[i].setProgress((color >> (16 - 8 * i)) & 0xff);
            bars[i].setOnSeekBarChangeListener(listener);
            layout.addView(bars[i]);
        }
        // Progress is set before the listener is attached, so nothing has painted the swatch yet;
        // its first paint happens here.
        swatch.setBackgroundColor(getColor());

        builder = new AlertDialog.Builder(context).setTitle(title).setView(layout);
    }

    public int getColor() {
        // Color.rgb always gives full alpha, whatever alpha the starting colour had.
        return Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
    }
}
