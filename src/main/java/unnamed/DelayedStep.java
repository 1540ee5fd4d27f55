/*
 * Sets two controller flags in order: it clears the sync request, then suspends the controller.
 * Every kind runs this same step.
 */
package unnamed;

/**
 * Kind 0: 500 ms after the viewer asked for a board sync before opening free analysis, the sync
 * request ends and the controller is suspended, so board positions go to the analysis screen as
 * broadcasts until GameListActivity resumes it.
 */
public final class DelayedStep implements Runnable {
    public final EboardController controller;
    public final byte kind;

    public DelayedStep(EboardController controller, byte kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        controller.syncRequested = false;
        controller.suspended = true;
    }
}
