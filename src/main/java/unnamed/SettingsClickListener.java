/*
 * Shows an e-board settings dialog when a view is clicked, with the layout chosen by the kind byte
 * fixed at construction. Each control is bound to a listener that writes through controller, then
 * seeded from controller.preferences before the dialog is shown, and a DialogColorListener handles
 * the dialog when it appears.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.slider.Slider;
import com.talviro.pgnviewer.R;

// Opens the settings dialog of the selected e-board.
public final class SettingsClickListener
  implements View.OnClickListener {
    /**
     * 0 selects the dialog with two LED switches; every other value selects the dialog with the
     * LED intensity slider.
     */
    public final byte kind;
    public final EboardHelper controller;
    public final Activity activity;

    public SettingsClickListener(EboardHelper controller, Activity activity, byte kind) {
        this.kind = kind;
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        byte kind = this.kind;
        final Activity activity = this.activity;
        final EboardHelper controller = this.controller;
        switch (kind) {
            case 0: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialogView = activity.getLayoutInflater().inflate(R.layout.eboard_dialog_chesslink_settings, null);
                builder.setView(dialogView);
                builder.setPositiveButton(android.R.string.ok, null);
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogColorListener(dialog, activity, (byte) 0));
                // The listener is attached before setChecked, so seeding a switch with its stored
                // value (default true) notifies the listener whenever that value differs from the
                // switch's initial state.
                SwitchCompat errorLeds = (SwitchCompat) dialogView.findViewById(R.id.indicatorLedsForErrors);
                errorLeds.setOnCheckedChangeListener(new PreferenceToggleListener(controller, (byte) 0));
                errorLeds.setChecked(controller.preferences.getBoolean("chessLinkIndicatorLedsForErrors", true));
                SwitchCompat ownMoveLeds = (SwitchCompat) dialogView.findViewById(R.id.indicatorLedsForOwnMove);
                ownMoveLeds.setOnCheckedChangeListener(new PreferenceToggleListener(controller, (byte) 1));
                ownMoveLeds.setChecked(controller.preferences.getBoolean("chessLinkIndicatorLedsForOwnMove", true));
                dialog.show();
                return;
            }
            default: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialogView = activity.getLayoutInflater().inflate(R.layout.eboard_dialog_ichessone_settings, null);
                builder.setView(dialogView);
                builder.setPositiveButton(android.R.string.ok, null);
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogColorListener(dialog, activity, (byte) 4));
                // The slider keeps the same order: setValue with the stored intensity, default 8,
                // reaches the listener added just before it, so the listener has to accept a value
                // that is already stored.
                Slider slider = (Slider) dialogView.findViewById(R.id.ledIntensity);
                LedSettingListener listener = new LedSettingListener(controller, (byte) 0);
                slider.addOnChangeListener(listener);
                slider.setValue(controller.preferences.getInt("iChessOneLedIntensity", 8));
                dialog.show();
                return;
            }
        }
    }
}
