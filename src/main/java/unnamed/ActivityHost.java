/*
 * Wraps one BaseActivity and forwards view lookup, the view-model store, the result registry and
 * helper access to it. The same activity fills three fields. The constructor builds a Handler and
 * an OnBackDispatcher once, and they live as long as the host.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.view.Window;

public final class ActivityHost
        extends AndroidHelpers
        implements ViewModelStoreOwner, sx, SavedStateOwner, OnBackPressedOwner {

    public final BaseActivity hostContext;
    public final BaseActivity hostActivity;
    public final BaseActivity hostCallbacks;
    public final Handler mainThreadHandler;
    public final OnBackDispatcher urlMap;

    public ActivityHost(BaseActivity activity) {
        this.hostActivity = activity;
        // The no-argument Handler binds to the Looper of the constructing thread, so the host has
        // to be built on a thread that has one.
        Handler handler = new Handler();
        this.hostContext = activity;
        this.hostCallbacks = activity;
        this.mainThreadHandler = handler;
        this.urlMap = new OnBackDispatcher();
    }

    @Override
    public final void a() {
    }

    @Override
    public final ViewModelStore n() {
        return hostActivity.n();
    }

    @Override
    public final ChessUiHelper b() {
        // The cast succeeds only if registryHolder.helper holds a ChessUiHelper; any other type
        // throws ClassCastException here.
        return (ChessUiHelper) hostActivity.registryHolder.helper;
    }

    @Override
    public final ActivityResultRegistry q() {
        return hostActivity.activityResultRegistry;
    }

    @Override
    public final View findViewById(int i) {
        return hostActivity.findViewById(i);
    }

    @Override
    public final boolean canNavigate() {
        Window window = hostActivity.getWindow();
        // True only when the activity has a window and that window has already made its decor
        // view; peekDecorView does not create one.
        return (window == null || window.peekDecorView() == null) ? false : true;
    }
}
