/*
 * Adapts the platform's back-invoked callback to one of three handlers, chosen by kind: 0 calls a
 * BackPressDelegate, 1 a BackCallbackHost, and any other value runs target as a Runnable.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackInvokeAdapter implements OnBackInvokedCallback {

    public final byte kind;
    public final Object target;

    public BackInvokeAdapter(Object adapter, byte kind){
        this.kind = kind;
        target = adapter;
    }

    @Override
    public final void onBackInvoked() {
        // target must have the type that matches kind, or the cast throws ClassCastException.
        if(kind == 0){
            BackPressDelegate delegate = (BackPressDelegate) target;
            delegate.handleBackPressed();
        } else if(kind == 1){
            BackCallbackHost host = (BackCallbackHost) target;
            host.handleBack();
        } else {
            Runnable runnable = (Runnable) target;
            runnable.run();
        }
    }
}
