/*
 * Dialog click listener whose kind chooses which controller listener call a button press makes:
 * kind 0 reports a confirmation, kind 1 a decline, and any other kind does nothing. Both cases
 * first ask the controller whether the board is still connected.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Kinds 0 and 1 of DialogClickHandler2, moved here as they stood. They are lambdas of the EboardController of the
 * first commit, which is missing: nothing in the app creates these kinds, and the listener members they call
 * (onConfirmed, onDeclined) exist on no written type. This file stays outside the build (README, "Outside the
 * build"); DialogClickHandler2 keeps the kind the app creates (delete a game).
 */
final class DialogClickHandler2Library implements DialogInterface.OnClickListener {

    public final byte kind;
    public final Object target;

    DialogClickHandler2Library(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The pressed button (which) is not consulted; the kind alone decides what happens.
        switch (this.kind) {
            case 0: {
                var controller = (EboardController) this.target;
                // The listener is told only while the board is still connected; otherwise the
                // click is ignored.
                if (controller.isConnected()) {
                    controller.listener.onConfirmed();
                }
                break;
            }
            case 1: {
                EboardController controller = (EboardController) this.target;
                // Same connection check as kind 0, so a press after the board disconnects is
                // ignored.
                if (controller.isConnected()) {
                    controller.listener.onDeclined();
                }
                break;
            }
        }
    }
}
