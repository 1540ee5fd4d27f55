/*
 * A plain Dialog subclass that only hands its context to the platform Dialog constructor.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog of the stored-games import (Chessnut), dismissed when the upload finishes.
 */
public final class UriHolder extends Dialog {
    public UriHolder(Context context) {
        super(context);
    }
}
