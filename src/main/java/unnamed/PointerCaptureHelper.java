package unnamed;

import android.view.Window;

public abstract class PointerCaptureHelper {
    /**
     * Forwards the change directly; cb must be non-null.
     */
    public static void dispatchPointerCaptureChanged(Window.Callback cb, boolean hasCapture) {
        cb.onPointerCaptureChanged(hasCapture);
    }
}
