/*
 * Holds a deque of messages for a byte sink, and starts a timer that runs a task on this queue
 * right away and then every 10 ms. Callers add messages through enqueue.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedDeque;

public final class EngineMessageQueue {
    public static final int DEFAULT_FLAGS = 0;

    public final ByteSink engine;
    public final ConcurrentLinkedDeque<EngineMessage> pending = new ConcurrentLinkedDeque<>();
    public Timer timer = null;
    public long lastTimeMillis = System.currentTimeMillis();
    public EngineMessage lastMessage = null;
    public boolean closed = false;
    public boolean flipped = false;
    public ChessLogger listener;

    public EngineMessageQueue(ByteSink engine) {
        this.engine = engine;
        this.timer = new Timer();
        this.timer.schedule(new CommandTask(this, (byte) 7), 0L, 10L);
    }

    public static EngineMessage createDefaultMessage() {
        byte[] op = new byte[]{96, 4, 0, 0, 63, 0};
        Set flags = Collections.emptySet();
        return new EngineMessage(op, true, flags);
    }

    public final synchronized void enqueue(EngineMessage engineMessage) {
        // Only the tail is compared, so A, A becomes A, but A, B, A is kept in full.
        if (!engineMessage.equals(pending.peekLast())) {
            pending.add(engineMessage);
        }

    }
}
