/*
 * Relays a dialog's dismissal to the DialogFragment given at construction, passing it the
 * fragment's own current dialog rather than the one dismissed; nothing is forwarded while the
 * fragment has no dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

// Forwards dismiss events to the owner of the dialog.
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final DialogFragment owner;

    public DialogDismissListener(DialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        DialogFragment param = this.owner;
        Dialog ownerDialog = param.getDialog();
        if (ownerDialog != null) {
            param.onDismiss(ownerDialog);
        }
    }
}
