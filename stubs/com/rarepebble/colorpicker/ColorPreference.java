// Stand-in for the rarepebble colorpicker library (com.rarepebble:colorpicker), which no registry here
// serves: only the members the app uses. A DialogPreference storing an int colour; its dialog shows a
// ColorPickerView and OK goes to the app's DialogClickHandler kind 1 (callChangeListener, setColor).
package com.rarepebble.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import unnamed.DialogClickHandler;

public class ColorPreference extends DialogPreference {
    private Integer color;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return Color.parseColor(a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            this.color = getPersistedInt(Color.BLACK);
        } else {
            setColor((Integer) defaultValue);
        }
    }

    @Override
    public boolean callChangeListener(Object newValue) {
        return super.callChangeListener(newValue);
    }

    public void setColor(Integer color) {
        this.color = color;
        persistInt(color);
        notifyChanged();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        ColorPickerView picker = new ColorPickerView(getContext());
        picker.setColor(this.color != null ? this.color : Color.BLACK);
        builder.setView(picker);
        builder.setPositiveButton(android.R.string.ok, new DialogClickHandler(this, picker, (byte) 1));
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // A swatch of the current colour in the widget frame.
        ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
        if (frame != null && this.color != null) {
            frame.removeAllViews();
            View swatch = new View(getContext());
            swatch.setBackgroundColor(this.color);
            int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
            frame.addView(swatch, size, size);
            frame.setVisibility(View.VISIBLE);
        }
    }
}
