/*
 * Gives a fragment's view one object that acts as its lifecycle owner, saved-state source and
 * view-model store owner. The lifecycle tracker and state helper are created lazily. getSource,
 * getViewModelStore and getLifecycle each call ensureInitialized first. That method builds both
 * objects once, calls performSave on the helper and then runs the onInitialized callback.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import java.util.Map;

public final class ViewOwnerDelegate implements OwnerLifecycle, ItemSource, ViewModelStoreOwner {

    public final BaseFragment owner;

    public final ViewModelStore viewModelStore;
    public final TaskRunnable onInitialized;
    public LifecycleStateTracker lifecycleRegistry = null;
    public ChessUiHelper savedStateRegistryController = null;

    public ViewOwnerDelegate(
            BaseFragment owner,
            ViewModelStore viewModelStore,
            TaskRunnable onInitialized) {
        this.owner = owner;
        this.viewModelStore = viewModelStore;
        this.onInitialized = onInitialized;
    }


    /**
     * Requires ensureInitialized to have run already; until then the tracker field is null.
     */
    public final void handleLifecycleEvent(Lifecycle.Event event) {
        lifecycleRegistry.handleEvent(event);
    }

    @Override
    public final ChessUiHelper getSource() {
        ensureInitialized();
        return (ChessUiHelper) savedStateRegistryController.state;
    }


    public final void ensureInitialized() {
        // The null check on the tracker makes this block run only once. Both fields are set before
        // onInitialized runs, so a callback that calls the getters does not enter the block again.
        if (lifecycleRegistry == null) {
            lifecycleRegistry = new LifecycleStateTracker(this);
            StateRegistryBinding binding = new StateRegistryBinding(this,
                    new OwnerCallback(this, (byte) 2));

            savedStateRegistryController = new ChessUiHelper(binding);
            savedStateRegistryController.performSave();
            onInitialized.run();
        }
    }

    @Override
    public final LinkedHashMapCopy getDefaultViewModelCreationExtras() {
        BaseFragment baseFragment = owner;
        // Stays null when the context chain ends without reaching an Application; the map then
        // gets no application entry.
        Application application = null;
        Context appContext = baseFragment.requireContext().getApplicationContext();
        // walk the context wrappers down to the application, if any
        while (appContext instanceof ContextWrapper) {
            if (appContext instanceof Application) {
                application = (Application) appContext;
                break;
            }
            appContext = ((ContextWrapper) appContext).getBaseContext();
        }
        LinkedHashMapCopy extras =
                new LinkedHashMapCopy();
        Map map = extras.map;
        if (application != null) {
            map.put(ContextDrawables.APPLICATION_KEY, application);
        }
        map.put(ContextDrawables.FRAGMENT_KEY, baseFragment);
        map.put(ContextDrawables.VIEW_OWNER_KEY, this);
        // The fragment and this owner are always added, but the arguments only when the bundle is
        // non-null.
        Bundle args = baseFragment.arguments;
        if (args != null) {
            map.put(ContextDrawables.ARGUMENTS_KEY, args);
        }
        return extras;
    }

    @Override
    public final ViewModelStore getViewModelStore() {
        ensureInitialized();
        return viewModelStore;
    }

    @Override
    public final LifecycleStateTracker getLifecycle() {
        ensureInitialized();
        return lifecycleRegistry;
    }
}
