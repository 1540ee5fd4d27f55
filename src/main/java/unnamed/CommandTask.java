/*
 * One TimerTask class covers several periodic jobs, selected by kind. Queue-draining kinds poll at
 * most one item per run and write it. Polling kinds only post a TaskRunnable, so their work runs
 * on that handler's thread instead of the timer thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Timer tasks of the e-board drivers. Kind 5 drains the Chessnut LED queue, 7 the DGT LED queue, 6 polls the Chessnut
 * battery, 9 polls the iChessOne battery, 10 plays a delayed move, 11 drains the Square Off queue.
 */
public final class CommandTask extends TimerTask {
    public final Object owner;
    public final byte kind;

    public CommandTask(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                // e-one follow-up: the chess rules (address 6) and all LEDs off
                ((ChessLinkBoard) owner).reset();
                return;
            case 5: {
                ChessnutCommandQueue queue = (ChessnutCommandQueue) owner;
                Command command = (Command) queue.commandQueue.poll();
                // An empty queue makes the run a no-op.
                if (command != null) {
                    queue.writer.write(command.data);
                }
                return;
            }
            case 6:
                ((EBoardController) owner).handler.post(new TaskRunnable(this, (byte) 4));
                return;
            case 7: {
                EngineMessageQueue queue = (EngineMessageQueue) owner;
                EngineMessage message = queue.pending.poll();
                if (message != null && queue.engine != null) {
                    queue.engine.write(message.data);
                    // Records the sent message and its send time on the queue.
                    queue.lastMessage = message;
                    queue.lastTimeMillis = System.currentTimeMillis();
                }
                return;
            }
            case 9:
                ((IChessOneController) owner).handler.post(new TaskRunnable(this, (byte) 18));
                return;
            case 10:
                // Posts to the main looper, so the delayed move is delivered on the UI thread.
                new Handler(Looper.getMainLooper()).post(new TaskRunnable(this, (byte) 19));
                return;
            case 11: {
                CommandQueue queue = (CommandQueue) owner;
                Command command = (Command) queue.commands.poll();
                // Queues built for the move-delay role have no writer, so nothing is written for
                // them here.
                if (command != null && queue.writer != null) {
                    queue.writer.write(command.data);
                }
                return;
            }
            // Any other kind does nothing.
            default:
                return;
        }
    }
}
