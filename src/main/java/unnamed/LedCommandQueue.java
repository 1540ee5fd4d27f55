/*
 * Sends queued LED frames to the connection from a timer thread, one frame per 10 ms tick, while
 * enqueue runs on the caller's thread. enqueue and the timer task share commands and timer under
 * the queue's monitor. The task cancels its own timer once the queue drains, and the next enqueue
 * starts a fresh timer.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * iChessOne LED queue: frames are written every 10 ms; a frame equal to the last queued is dropped.
 */
public final class LedCommandQueue {
    public final ByteSink connection;
    public final ConcurrentLinkedDeque commands = new ConcurrentLinkedDeque();
    public Timer timer;
    public boolean flipped;
    /**
     * Set on every tick. A gap of more than one second means no timer task is running.
     */
    public volatile long lastRun;

    public LedCommandQueue(ByteSink connection) {
        this.connection = connection;
    }

    public final synchronized void enqueue(LedCommand command) {
        // Only back-to-back repeats are skipped: queuing A, B, A keeps all three frames.
        if (!command.equals(commands.peekLast())) {
            commands.add(command);
        }
        // a timer stopped when the queue is empty no longer runs; a new one is started
        if (timer == null || System.currentTimeMillis() - lastRun > 1000L) {
            lastRun = System.currentTimeMillis();
            if (timer != null) {
                timer.cancel();
            }
            // Held in a local variable so that the task cancels its own timer and clears the field
            // only if no newer timer has replaced it.
            final Timer current = new Timer();
            timer = current;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    lastRun = System.currentTimeMillis();
                    LedCommand next;
                    synchronized (LedCommandQueue.this) {
                        next = (LedCommand) commands.poll();
                        if (next == null) {
                            current.cancel();
                            if (timer == current) {
                                timer = null;
                            }
                            return;
                        }
                    }
                    // The write happens outside the lock, so a slow connection does not block
                    // enqueue.
                    if (next != null && connection != null) {
                        connection.write(next.data);
                    }
                }
            }, 0L, 10L);
        }
    }
}
