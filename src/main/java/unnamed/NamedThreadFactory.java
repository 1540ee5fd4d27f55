/*
 * Creates threads named by a scheme chosen by kind. Kind 0 yields arch_disk_io_0, arch_disk_io_1
 * and so on, while any other kind yields ModernAsyncTask #N.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final AtomicInteger counter;
    public final byte kind;

    public NamedThreadFactory(byte kind) {
        this.kind = kind;
        switch(kind) {
            case 1:
                // Only kind 1 counts from 1; kind 0 and every other value start at 0.
                this.counter = new AtomicInteger(1);
                break;
            default:
                this.counter = new AtomicInteger(0);
        }

    }

    @Override
    public final Thread newThread(Runnable runnable) {
        byte kind = this.kind;
        AtomicInteger counter = this.counter;
        switch(kind) {
            case 0:
                Thread thread = new Thread(runnable);
                // getAndIncrement keeps the numbers distinct when threads are requested
                // concurrently.
                StringBuilder name = (new StringBuilder("arch_disk_io_")).append(counter.getAndIncrement());
                thread.setName(name.toString());
                return thread;
            default:
                return new Thread(runnable, "ModernAsyncTask #" + counter.getAndIncrement());
        }
    }
}
