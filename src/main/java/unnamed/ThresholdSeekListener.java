/*
 * Seek bar callback that turns a slider position into a stored preference and shows the same value
 * in the matching label, with the formula, key and label chosen by kind. fromUser is not checked,
 * so changes made in code are saved and shown just like drags by the user.
 */
package unnamed;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talviro.pgnviewer.R;

import java.util.Locale;

/**
 * The four sliders of the blunder analysis dialog: kinds 0 and 1 set the thresholds
 * "analysisThreshold1/2" (0.5 plus a tenth per step), kinds 2 and 3 the times "analysisTime1"
 * (from 1 s) and "analysisTime2" (from 3 s). The value is shown next to the slider.
 */
public final class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final View view;
    public final AppPreferences prefs;
    public final byte kind;

    public ThresholdSeekListener(View view, AppPreferences prefs, byte kind) {
        this.view = view;
        this.prefs = prefs;
        this.kind = kind;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (kind) {
            case 0:
            case 1: {
                // Float arithmetic: progress 12 gives 0.5 + 1.2 = 1.7, which is stored as is and
                // shown as "1.7".
                float value = 0.5f + progress / 10.0f;
                // apply writes the change asynchronously, so the label is updated without waiting
                // for the write to finish.
                prefs.preferences.edit().putFloat(kind == 0 ? "analysisThreshold1" : "analysisThreshold2", value).apply();
                ((TextView) view.findViewById(kind == 0 ? R.id.seekBar1PrefValue : R.id.seekBar2PrefValue))
                        .setText(String.format(Locale.US, "%.1f", value));
                break;
            }
            case 2:
                // An offset of 1: progress 0 stores 1, and the label shows that same number.
                prefs.setInt("analysisTime1", progress + 1);
                ((TextView) view.findViewById(R.id.seekBar3PrefValue)).setText("" + (progress + 1));
                break;
            // Covers kind 3 and any other kind value that is not 0, 1 or 2.
            default:
                // An offset of 3: progress 7 stores 10.
                prefs.setInt("analysisTime2", progress + 3);
                ((TextView) view.findViewById(R.id.seekBar4PrefValue)).setText("" + (progress + 3));
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
