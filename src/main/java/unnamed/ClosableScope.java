/*
 * Base class that owns a registry of closeables, shuts them all down in one call, then runs an
 * onClosed hook that subclasses may override.
 */
package unnamed;

import java.util.Collection;

public abstract class ClosableScope {
    public final CloseableRegistry closeables = new CloseableRegistry();

    public final void closeAll() {
        CloseableRegistry registry = this.closeables;
        // The closed flag is set before the lock is taken, so only the first call closes anything;
        // later calls go straight to onClosed.
        if (!registry.closed) {
            registry.closed = true;
            Object obj = registry.lock;
            synchronized (obj) {
                for (AutoCloseable c : (Collection<AutoCloseable>) registry.keyedCloseables.values()) {
                    CloseableRegistry.closeQuietly(c);
                }
                for (AutoCloseable closeable : (Collection<AutoCloseable>) registry.closeables) {
                    CloseableRegistry.closeQuietly(closeable);
                }
                // Only the plain list is cleared; the keyed map keeps its entries.
                registry.closeables.clear();
            }
        }
        onClosed();
    }

    /**
     * Runs on every closeAll call, including repeated ones.
     */
    public void onClosed() {
    }
}
