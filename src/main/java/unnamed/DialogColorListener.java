/*
 * Recolors an AlertDialog's buttons with the secondaryColor resource, resolved against the
 * activity, once the dialog is shown; type decides which buttons change.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.talviro.pgnviewer.R;

public final class DialogColorListener implements DialogInterface.OnShowListener {
    /**
     * 1 and 3 recolor the positive, negative and neutral buttons; 0, 2 and any other value recolor
     * only the positive one.
     */
    public final byte type;
    public final AlertDialog dialog;
    public final Activity activity;

    public DialogColorListener(AlertDialog dialog, Activity activity, byte type) {
        this.type = type;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        byte type = this.type;
        Activity activity = this.activity;
        AlertDialog dialog = this.dialog;
        switch (type) {
            case 0:
                // -1, -2 and -3 are DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and
                // BUTTON_NEUTRAL; AlertDialog hands out its buttons through getButton once the
                // dialog has been created, which onShow guarantees.
                dialog.getButton(-1).setTextColor(ContextDrawables.getColor(activity, R.color.secondaryColor));
                break;
            case 1:
                dialog.getButton(-1).setTextColor(ContextDrawables.getColor(activity, R.color.secondaryColor));
                dialog.getButton(-2).setTextColor(ContextDrawables.getColor(activity, R.color.secondaryColor));
                dialog.getButton(-3).setTextColor(ContextDrawables.getColor(activity, R.color.secondaryColor));
                break;
            case 2:
                dialog.getButton(-1).setTextColor(ContextDrawables.getColor(activity, R.color.secondaryColor));
                break;
            case 3:
                dialog.getButton(-1).setTextColor(ContextDrawables.getColor(activity, R.color.secondaryColor));
                dialog.getButton(-2).setTextColor(ContextDrawables.getColor(activity, R.color.secondaryColor));
                dialog.getButton(-3).setTextColor(ContextDrawables.getColor(activity, R.color.secondaryColor));
                dialog.show();
                break;
            default:
                dialog.getButton(-1).setTextColor(ContextDrawables.getColor(activity, R.color.secondaryColor));
                break;
        }

    }
}
