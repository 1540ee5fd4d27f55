/*
 * Closes its dialog with cancel, so the dialog's cancel listener, if it has one, runs as it
 * closes.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Negative dialog buttons: the dialog is cancelled.
 */
public final class CancelListener implements DialogInterface.OnClickListener {
    public final byte kind;

    public CancelListener(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
