/*
 * Opens an electronic board settings dialog when clicked, and the type byte chosen at construction
 * decides which one. Type 0 builds a calibration dialog with a low-gain-tags switch, plus an LED
 * intensity slider only while the board is connected and has pending moves. Any other type builds
 * a dialog with a reversed-board switch, LED intensity and speed sliders and an enhanced position
 * check switch. Each control starts from the value stored in the shared EboardHelper's preferences
 * or fields. It writes changes back through a listener bound to that helper, whose byte picks the
 * setting.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.slider.Slider;
import com.talviro.pgnviewer.R;

public final class EboardSettingsClickListener implements View.OnClickListener {
    /**
     * Only 0 is handled specially; every other value falls through to the default dialog.
     */
    public final byte type;
    public final EboardHelper boardSettings;
    public final EboardController boardController;
    public final Activity activity;

    public EboardSettingsClickListener(EboardHelper boardSettings, Activity baseActivity, EboardController eboardController, byte b) {
        this.type = b;
        this.boardSettings = boardSettings;
        this.activity = baseActivity;
        this.boardController = eboardController;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                Activity activity = this.activity;
                EboardController eboardController = this.boardController;
                EboardHelper boardSettings = this.boardSettings;
                // Building a dialog for an activity that is already finishing would try to show a
                // window it can no longer host, so nothing is done then.
                if (!activity.isFinishing()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    View inflate = activity.getLayoutInflater().inflate(R.layout.eboard_dialog_certabo_settings, null);
                    dialogBuilder.setView(inflate);
                    dialogBuilder.setPositiveButton(R.string.calibrate, new CalibrateListener(boardSettings, eboardController, (byte) 0));
                    CancelListener cancelListener = new CancelListener((byte) 1);
                    dialogBuilder.setNegativeButton(android.R.string.cancel, cancelListener);
                    dialogBuilder.setTitle(R.string.calibrate);
                    dialogBuilder.setMessage(R.string.calibrate_information);
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.setOnShowListener(new DialogColorListener(dialog, activity, (byte) 3));
                    SwitchCompat switchCompat = (SwitchCompat) inflate.findViewById(R.id.lowGainTags);
                    // The listener is attached before the stored value is applied. If that value
                    // differs from the switch's initial state, the listener fires once with it.
                    switchCompat.setOnCheckedChangeListener(new PreferenceToggleListener(boardSettings, (byte) 3));
                    switchCompat.setChecked(boardSettings.preferences.getBoolean("useLowGainTags", false));
                    Slider slider = (Slider) inflate.findViewById(R.id.ledIntensity);
                    // The LED slider is offered only when both conditions hold. Otherwise it and
                    // its label are hidden.
                    if (eboardController.isConnected() && ((EngineCallbacks) eboardController.boardConnection.get()).hasPendingMoves()) {
                        slider.addOnChangeListener(new LedSettingListener(boardSettings, (byte) 3));
                        slider.setValue(boardSettings.preferences.getInt("certaboLedIntensity", 4));
                    } else {
                        // 4 is View.INVISIBLE, so the hidden controls still take up their space in
                        // the layout.
                        slider.setVisibility(4);
                        ((TextView) inflate.findViewById(R.id.labelLedIntensity)).setVisibility(4);
                    }
                    dialog.show();
                }
                return;
            default:
                Activity activity2 = this.activity;
                EboardController eboardController2 = this.boardController;
                EboardHelper boardSettings2 = this.boardSettings;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity2);
                View inflate = activity2.getLayoutInflater().inflate(R.layout.eboard_dialog_dgt_pegasus_settings, null);
                dialogBuilder.setView(inflate);
                // A null listener means OK simply dismisses the dialog.
                dialogBuilder.setPositiveButton(android.R.string.ok, null);
                AlertDialog dialog = dialogBuilder.create();
                dialog.setOnShowListener(new DialogColorListener(dialog, activity2, (byte) 2));
                SwitchCompat switchCompat = (SwitchCompat) inflate.findViewById(R.id.eBoardReversed);
                // 0 is View.VISIBLE, forcing the switch on whatever the layout declares.
                switchCompat.setVisibility(0);
                // This value comes from the helper's field rather than from preferences.
                switchCompat.setChecked(boardSettings2.reversed);
                // A click listener rather than a checked-change listener, so the setChecked call
                // above does not fire it; only user taps do.
                switchCompat.setOnClickListener(new ReversedClickListener(boardSettings2, eboardController2, (byte) 0));
                Slider slider = (Slider) inflate.findViewById(R.id.ledIntensity);
                // Bytes 1 and 2 given to LedSettingListener select intensity and speed
                // respectively; both default to 2 when nothing is stored.
                slider.addOnChangeListener(new LedSettingListener(boardSettings2, (byte) 1));
                slider.setValue(boardSettings2.preferences.getInt("dgtPegasusLedIntensity", 2));
                Slider slider2 = (Slider) inflate.findViewById(R.id.ledSpeed);
                slider2.addOnChangeListener(new LedSettingListener(boardSettings2, (byte) 2));
                slider2.setValue(boardSettings2.preferences.getInt("dgtPegasusLedSpeed", 2));
                SwitchCompat switchCompat2 = (SwitchCompat) inflate.findViewById(R.id.enhancedPositionCheck);
                switchCompat2.setOnCheckedChangeListener(new PreferenceToggleListener(boardSettings2, (byte) 2));
                // Unlike the other switches, this one defaults to on.
                switchCompat2.setChecked(boardSettings2.preferences.getBoolean("dgtPegasusEnhancedPositionCheck", true));
                dialog.show();
                return;
        }
    }
}
