package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

// Forwards dismiss events to the owner of the dialog.
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final DialogOwner owner;

    public DialogDismissListener(DialogOwner owner) {
        this.owner = owner;
    }

    /**
     * Forwards the owner's own dialog, not the argument, and nothing while the owner holds no
     * dialog.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        DialogOwner param = this.owner;
        Dialog ownerDialog = param.dialog;
        if (ownerDialog != null) {
            param.onDismiss(ownerDialog);
        }
    }
}
