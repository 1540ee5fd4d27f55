/*
 * Applies the switch in three places: the helper's flag, the stored preference and the connected
 * board's setMuted.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;

/**
 * The "board reversed" switch of the e-board settings: stores eBoardReversed and turns the
 * connected driver.
 */
public final class ReversedClickListener implements View.OnClickListener {
    public final EboardHelper helper;
    public final EboardController controller;
    public final byte kind;

    public ReversedClickListener(EboardHelper helper, EboardController controller, byte kind) {
        this.helper = helper;
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        boolean reversed = ((CompoundButton) view).isChecked();
        helper.reversed = reversed;
        // apply writes the preference in the background and returns at once.
        controller.preferences.edit().putBoolean("eBoardReversed", reversed).apply();
        // Without a connection the setting is only stored; the kind is not consulted.
        if (controller.boardConnection.isPresent()) {
            ((EngineCallbacks) controller.boardConnection.get()).setMuted(reversed);
        }
    }
}
