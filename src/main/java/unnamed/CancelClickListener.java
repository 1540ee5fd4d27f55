/*
 * Closes its dialog with dismiss, which, unlike cancel, does not trigger the dialog's cancel
 * listener.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * A dialog button that only closes the dialog.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final byte kind;

    public CancelClickListener(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
