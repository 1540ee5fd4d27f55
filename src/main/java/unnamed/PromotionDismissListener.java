/*
 * Only logs the dismissal; no move is made or cancelled here, whatever the reason the dialog
 * closed.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

/**
 * The promotion dialog closed; a dialog closed without a choice makes no move.
 */
public final class PromotionDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
        Log.d("Board", "promotion dialog dismissed");
    }
}
