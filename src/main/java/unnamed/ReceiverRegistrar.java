/*
 * Manages one broadcast receiver for a subclass, registering it with the filter the subclass
 * builds and removing it again, and separately caches wrappers for internal menu items. Both jobs
 * share two Object fields whose meaning depends on which constructor ran: the owner constructor
 * goes with register and unregister, the context constructor with wrapMenuItem. register calls
 * unregister before anything else, so calling it again never leaves an earlier registration in
 * place.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.view.MenuItem;

public abstract class ReceiverRegistrar {
    // The context when wrapping menu items, otherwise the registered receiver.
    public Object contextOrReceiver;
    // The receiver owner, otherwise the cache of wrapped menu items.
    public Object ownerOrItems;

    public ReceiverRegistrar(Context context) {
        this.contextOrReceiver = context;
    }

    public ReceiverRegistrar(ReceiverOwner owner) {
        this.ownerOrItems = owner;
    }

    public abstract int getId();

    public abstract IntentFilter createIntentFilter();

    public abstract void onEvent();

    /**
     * Unregistering a receiver the context does not hold throws IllegalArgumentException, which is
     * swallowed so a repeated call is harmless; the field is then cleared, so the next register
     * creates a fresh receiver.
     */
    public void unregister() {
        ReceiverImpl receiver = (ReceiverImpl) this.contextOrReceiver;
        if(receiver != null) {
            try {
                ((ReceiverOwner) ownerOrItems).context.unregisterReceiver(receiver);
            } catch(IllegalArgumentException ignore) {
            }

            this.contextOrReceiver = null;
        }
    }

    /**
     * Returns the same wrapper for a given internal item on every call by caching it in a lazily
     * created map; items of any other type are returned unchanged.
     */
    public MenuItem wrapMenuItem(MenuItem item) {
        if(item instanceof InternalMenuItem) {
            InternalMenuItem supportItem = (InternalMenuItem)item;
            CompactMap menuRegistry = (CompactMap) this.ownerOrItems;
            if(menuRegistry == null) {
                menuRegistry = new CompactMap(0);
                this.ownerOrItems = menuRegistry;
            }

            item = (MenuItem)menuRegistry.get(supportItem);
            if(item == null) {
                item = new MenuItemWrapper((Context) contextOrReceiver, supportItem);
                ((CompactMap) this.ownerOrItems).put(supportItem, item);
            }
        }

        return item;
    }

    public void register() {
        unregister();
        IntentFilter filter = createIntentFilter();
        // An empty filter skips registration, and because unregister already ran, no receiver is
        // left registered.
        if(filter.countActions() != 0) {
            ReceiverImpl receiver = (ReceiverImpl) this.contextOrReceiver;
            if(receiver == null) {
                receiver = new ReceiverImpl(this, (byte)2);
                this.contextOrReceiver = receiver;
            }

            ((ReceiverOwner) ownerOrItems).context.registerReceiver(receiver, filter);
        }
    }
}
