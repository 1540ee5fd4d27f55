/*
 * Edits an int preference inline with a seek bar. Each time the row is bound, onBindView points
 * the bar at the stored value. onProgressChanged updates the value label while the finger drags.
 * onStopTrackingTouch commits: it asks the change listener, then either stores the new progress or
 * snaps the bar back to the stored value.
 */
package com.talviro.chess.view.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talviro.pgnviewer.R;

/**
 * An int preference set with a seek bar from 0 to android:max, shown below title and summary.
 * The value is stored when the finger leaves the bar. containerView is the row holding the bar
 * and its value; with seekBarEnabled false the bar is disabled and the row left invisible.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    public boolean seekBarEnabled = true;
    public View containerView;
    private final int max;
    private int value;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // android:max is read from the raw attributes and falls back to 100 when it is absent.
        this.max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        setLayoutResource(R.layout.seekbar_preference);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        this.containerView = view.findViewById(R.id.seekbar_preference_container);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar_preference_seekbar);
        // The listener is detached while the restored progress is set, so that setting it does not
        // trigger onProgressChanged.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(this.max);
        seekBar.setProgress(this.value);
        // The bar takes input only when both this flag and the preference itself are enabled.
        seekBar.setEnabled(this.seekBarEnabled && isEnabled());
        seekBar.setOnSeekBarChangeListener(this);
        ((TextView) view.findViewById(R.id.seekbar_preference_value)).setText(String.valueOf(this.value));
        // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when the
        // bar is switched off.
        this.containerView.setVisibility(this.seekBarEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            // getPersistedInt falls back to the current field, which is 0 before any value was
            // set.
            this.value = getPersistedInt(this.value);
        } else {
            // A default value is written to storage at once, so later reads of the persisted value
            // find it.
            this.value = (Integer) defaultValue;
            persistInt(this.value);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((TextView) ((View) seekBar.getParent()).findViewById(R.id.seekbar_preference_value)).setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // When the change listener vetoes, the bar returns to the last stored value, and the label
        // follows through onProgressChanged.
        int progress = seekBar.getProgress();
        if (callChangeListener(progress)) {
            this.value = progress;
            persistInt(progress);
        } else {
            seekBar.setProgress(this.value);
        }
    }
}
