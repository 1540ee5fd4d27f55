// Stand-in for the rarepebble colorpicker library's ColorPickerView (com.rarepebble:colorpicker), which no
// registry here serves: a plain picker with one seek bar (0..255) for each of alpha, red, green and blue
// over a preview of the chosen colour.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Unlike the library's picker, which offers a hue and saturation area, a value slider and a hex
 * entry field, this stub builds only four 0..255 seek bars, in A, R, G, B order, over a preview.
 */
public class ColorPickerView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private final SeekBar[] bars = new SeekBar[4];
    private final View preview;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        this.preview = new View(context);
        addView(this.preview, LayoutParams.MATCH_PARENT, 3 * pad);
        String[] labels = {"A", "R", "G", "B"};
        for (int i = 0; i < 4; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            TextView label = new TextView(context);
            label.setText(labels[i]);
            row.addView(label, 2 * pad, LayoutParams.WRAP_CONTENT);
            this.bars[i] = new SeekBar(context);
            this.bars[i].setMax(255);
            this.bars[i].setOnSeekBarChangeListener(this);
            row.addView(this.bars[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        setColor(Color.BLACK);
    }

    public int getColor() {
        return Color.argb(this.bars[0].getProgress(), this.bars[1].getProgress(),
                this.bars[2].getProgress(), this.bars[3].getProgress());
    }

    public void setColor(int color) {
        this.bars[0].setProgress(Color.alpha(color));
        this.bars[1].setProgress(Color.red(color));
        this.bars[2].setProgress(Color.green(color));
        this.bars[3].setProgress(Color.blue(color));
        this.preview.setBackgroundColor(color);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.preview.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
