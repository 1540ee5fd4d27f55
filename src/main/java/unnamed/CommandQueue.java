/*
 * Shared holder for two timer-driven roles. Each constructor fills only the fields its role needs
 * and leaves the others null or zero; CommandTask reads them from its timer thread.
 */
package unnamed;

import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Two roles. As the Square Off LED queue it holds the commands drained every 10 ms to writer
 * (CommandTask kind 11). As the move matcher's delay it holds the move played after delay ms to
 * listener (CommandTask kind 10).
 */
public final class CommandQueue {
    public final ConcurrentLinkedDeque commands = new ConcurrentLinkedDeque();
    public final ByteSink writer;
    public Timer timer;
    public Command lastCommand;
    public long delay;
    public Object move;
    public Object listener;

    public CommandQueue(ByteSink writer) {
        this.writer = writer;
    }

    public CommandQueue(Object listener, long delay) {
        // This role has no writer, so CommandTask kind 11 never writes for it.
        this.writer = null;
        this.listener = listener;
        this.delay = delay;
    }

    /**
     * A command equal to the last queued one is dropped.
     */
    public final synchronized void send(Command command) {
        // peekLast is null on an empty queue, so the first command is always added.
        if (!command.equals(commands.peekLast())) {
            commands.add(command);
        }
    }
}
