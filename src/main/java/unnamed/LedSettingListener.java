/*
 * Saves a Material slider's value into the settings helper's shared preferences. The preference
 * key is chosen by the kind byte given at construction: kinds 0, 1 and 2 each pick a fixed key,
 * and any other kind picks a fourth.
 */
package unnamed;

import com.google.android.material.slider.Slider;

import android.content.SharedPreferences;

public final class LedSettingListener implements Slider.OnChangeListener {
    public final EboardHelper settings;
    public final byte kind;

    public LedSettingListener(EboardHelper settings, byte kind) {
        this.kind = kind;
        this.settings = settings;
    }


    public final void saveSliderValue(float value) {
        byte kind = this.kind;
        EboardHelper settings = this.settings;
        SharedPreferences.Editor editor;
        switch(kind) {
            case 0:
                editor = settings.preferences.edit();
                // The cast truncates toward zero, so a slider value of 37.9 is stored as 37.
                editor.putInt("iChessOneLedIntensity", (int)value);
                // apply commits the edit to memory at once and writes it to disk in the
                // background.
                editor.apply();
                break;
            case 1:
                editor = settings.preferences.edit();
                editor.putInt("dgtPegasusLedIntensity", (int)value);
                editor.apply();
                break;
            case 2:
                editor = settings.preferences.edit();
                editor.putInt("dgtPegasusLedSpeed", (int)value);
                editor.apply();
                break;

            default:
                editor = settings.preferences.edit();
                editor.putInt("certaboLedIntensity", (int)value);
                editor.apply();
        }

    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        // Every change is saved, whether it came from the user or from code, because fromUser is
        // ignored and the switch has only a default branch.
        switch (kind) {
            default:
                saveSliderValue(value);
        }
    }

}
