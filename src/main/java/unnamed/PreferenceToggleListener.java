/*
 * Writes a switch's checked state into an EboardHelper's SharedPreferences, with kind choosing one
 * of four boolean keys. A write happens only when the new state differs from the stored value,
 * read with that key's default, and apply() saves it in the background. Any kind outside 0 to 3
 * does nothing.
 */
package unnamed;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

public final class PreferenceToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Chooses the preference key. For kinds 0 to 3, target must be an EboardHelper, or the cast
     * throws ClassCastException.
     */
    public final byte kind;
    public final Object target;

    public PreferenceToggleListener(Object o, byte t) {
        kind = t;
        target = o;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        byte kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                EboardHelper callback = (EboardHelper) target;
                // With a default of true, a first toggle to on writes nothing, since the key
                // already reads as on.
                if (isChecked != callback.preferences.getBoolean("chessLinkIndicatorLedsForErrors", true)) {
                    SharedPreferences.Editor editor = callback.preferences.edit();
                    editor.putBoolean("chessLinkIndicatorLedsForErrors", isChecked);
                    editor.apply();
                }

                break;
            case 1:
                callback = (EboardHelper) target;
                if (isChecked != callback.preferences.getBoolean("chessLinkIndicatorLedsForOwnMove", true)) {
                    SharedPreferences.Editor editor = callback.preferences.edit();
                    editor.putBoolean("chessLinkIndicatorLedsForOwnMove", isChecked);
                    editor.apply();
                }

                break;
            case 2:
                callback = (EboardHelper) target;
                // This default of true matches the one PegasusEngine uses when reading the key.
                if (isChecked != callback.preferences.getBoolean("dgtPegasusEnhancedPositionCheck", true)) {
                    SharedPreferences.Editor editor = callback.preferences.edit();
                    editor.putBoolean("dgtPegasusEnhancedPositionCheck", isChecked);
                    editor.apply();
                }

                break;
            case 3:
                callback = (EboardHelper) target;
                // Unlike the others, this key defaults to false, so only turning it on causes the
                // first write.
                if (isChecked != callback.preferences.getBoolean("useLowGainTags", false)) {
                    SharedPreferences.Editor editor = callback.preferences.edit();
                    editor.putBoolean("useLowGainTags", isChecked);
                    editor.apply();
                }

                break;
            default:
                break;
        }
    }
}
