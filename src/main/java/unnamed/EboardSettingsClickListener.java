package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.slider.Slider;
import com.talviro.pgnviewer.R;

/**
 * One listener for two settings dialogs. Type 0 opens the calibration dialog and any other value
 * opens the LED and orientation dialog.
 */
public final class EboardSettingsClickListener implements View.OnClickListener {
    public final byte type;
    public final EboardHelper boardSettings;
    public final EboardController boardController;
    public final BaseActivity activity;

    public EboardSettingsClickListener(EboardHelper boardSettings, BaseActivity baseActivity, EboardController eboardController, byte b) {
        this.type = b;
        this.boardSettings = boardSettings;
        this.activity = baseActivity;
        this.boardController = eboardController;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                BaseActivity activity = this.activity;
                EboardController eboardController = this.boardController;
                EboardHelper boardSettings = this.boardSettings;
                // No dialog is built for an activity that is finishing.
                if (!activity.isFinishing()) {
                    DialogBuilder dialogBuilder = new DialogBuilder(activity);
                    DialogParams dialogParams = (DialogParams) dialogBuilder.params;
                    View inflate = activity.getLayoutInflater().inflate(R.layout.eboard_dialog_certabo_settings, null);
                    dialogParams.view = inflate;
                    dialogBuilder.setPositiveButton(R.string.calibrate, new CalibrateListener(boardSettings, eboardController, (byte) 0));
                    CancelListener cancelListener = new CancelListener((byte) 1);
                    dialogParams.negativeButtonText = dialogParams.context.getText(android.R.string.cancel);
                    dialogParams.negativeButtonListener = cancelListener;
                    dialogParams.title = dialogParams.context.getText(R.string.calibrate);
                    dialogParams.message = dialogParams.context.getText(R.string.calibrate_information);
                    AlertDialog2 dialog = dialogBuilder.create();
                    dialog.setOnShowListener(new DialogColorListener(dialog, activity, (byte) 3));
                    SwitchCompat switchCompat = (SwitchCompat) inflate.findViewById(R.id.lowGainTags);
                    // The listener is attached before setChecked, so restoring the stored value
                    // may fire it and write back that same value.
                    switchCompat.setOnCheckedChangeListener(new PreferenceToggleListener(boardSettings, (byte) 3));
                    switchCompat.setChecked(boardSettings.preferences.getBoolean("useLowGainTags", false));
                    Slider slider = (Slider) inflate.findViewById(R.id.ledIntensity);
                    // The LED slider is offered only when the connected board supports intensity.
                    // Otherwise the slider and its label are made invisible, which keeps their
                    // layout space.
                    if (eboardController.isConnected() && ((BoardEventListener) eboardController.board.get()).supportsLedIntensity()) {
                        slider.m.add(new LedSettingListener(boardSettings, (byte) 3));
                        // 4 is the intensity used when nothing is stored. The listener was added
                        // first, so it also sees this initial value.
                        slider.setValue(boardSettings.preferences.getInt("certaboLedIntensity", 4));
                    } else {
                        slider.setVisibility(4);
                        ((TextView) inflate.findViewById(R.id.labelLedIntensity)).setVisibility(4);
                    }
                    dialog.show();
                }
                return;
            default:
                BaseActivity activity2 = this.activity;
                EboardController eboardController2 = this.boardController;
                EboardHelper boardSettings2 = this.boardSettings;
                DialogBuilder dialogBuilder = new DialogBuilder(activity2);
                View inflate = activity2.getLayoutInflater().inflate(R.layout.eboard_dialog_dgt_pegasus_settings, null);
                ((DialogParams) dialogBuilder.params).view = inflate;
                // OK has no listener because each control applies its own change as it happens.
                dialogBuilder.setPositiveButton(android.R.string.ok, null);
                AlertDialog2 dialog = dialogBuilder.create();
                dialog.setOnShowListener(new DialogColorListener(dialog, activity2, (byte) 2));
                SwitchCompat switchCompat = (SwitchCompat) inflate.findViewById(R.id.eBoardReversed);
                switchCompat.setVisibility(0);
                switchCompat.setChecked(boardSettings2.reversed);
                // A click listener is not fired by setChecked, and it is registered after the
                // state is restored.
                switchCompat.setOnClickListener(new ReversedClickListener(boardSettings2, eboardController2, (byte) 0));
                Slider slider = (Slider) inflate.findViewById(R.id.ledIntensity);
                slider.m.add(new LedSettingListener(boardSettings2, (byte) 1));
                // Intensity and speed both default to 2 when nothing is stored.
                slider.setValue(boardSettings2.preferences.getInt("dgtPegasusLedIntensity", 2));
                Slider slider2 = (Slider) inflate.findViewById(R.id.ledSpeed);
                slider2.m.add(new LedSettingListener(boardSettings2, (byte) 2));
                slider2.setValue(boardSettings2.preferences.getInt("dgtPegasusLedSpeed", 2));
                SwitchCompat switchCompat2 = (SwitchCompat) inflate.findViewById(R.id.enhancedPositionCheck);
                // The listener is attached before setChecked, so restoring the stored value
                // (default true) may fire it.
                switchCompat2.setOnCheckedChangeListener(new PreferenceToggleListener(boardSettings2, (byte) 2));
                switchCompat2.setChecked(boardSettings2.preferences.getBoolean("dgtPegasusEnhancedPositionCheck", true));
                dialog.show();
                return;
        }
    }
}
