/*
 * Runs submitted tasks one at a time through a delegate executor. Tasks wait in a FIFO queue under
 * a lock, and active holds the task that was last handed to the delegate.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SerialExecutor implements Executor {
    public final Executor executor;
    public final ArrayDeque tasks; // pending Runnables
    public final Object lock = new Object();
    public Runnable active;
    
    public final void scheduleNext() {
        synchronized (lock) {
            active = (Runnable)tasks.poll();
             
            // A null result means the queue was empty, so the next execute call starts its task at
            // once.
            if (active != null)
                executor.execute(active);
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        synchronized (lock) {
            // Queued in wrapped form; it starts directly only when no task is active.
            tasks.add(new MultiTaskRunnable(this, runnable, (byte) 0));
            if (active == null)
                scheduleNext();
        }
    }
    public SerialExecutor(Executor taskexecutor) {
        tasks = new ArrayDeque();
        executor = taskexecutor;
    }
}
