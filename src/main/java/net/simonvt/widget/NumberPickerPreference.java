/*
 * Provides an int preference edited in a dialog that holds a platform NumberPicker. The picker is
 * rebuilt each time the dialog opens, from minValue, maxValue and the current value. Confirming
 * the dialog commits the picker's value if the change listener accepts it.
 */
package net.simonvt.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.view.View;

/**
 * Preference that stores an int chosen with a number picker in a dialog, between minValue and
 * maxValue.
 */
public class NumberPickerPreference extends DialogPreference {
    public int minValue = 0;
    public int maxValue = 100;
    private int value;
    private android.widget.NumberPicker picker;

    public NumberPickerPreference(Context context) {
        super(context, null);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new android.widget.NumberPicker(getContext());
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
        // With wrapping off, scrolling stops at minValue and maxValue instead of cycling.
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && picker != null) {
            // Clearing focus first lets a number still being typed into the picker's field take
            // effect before getValue reads it.
            picker.clearFocus();
            int newValue = picker.getValue();
            if (callChangeListener(newValue)) {
                value = newValue;
                persistInt(newValue);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, minValue);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // On restore, or when there is no default, the persisted int is read, falling back to the
        // current field. Otherwise the default is taken without being persisted.
        value = restorePersistedValue || defaultValue == null ? getPersistedInt(value) : (Integer) defaultValue;
    }
}
