/*
 * Runnable that acts on one fragment operation of an EffectsController, with the action chosen by
 * kind. Kind 0 applies the operation. Kind 1 passes the fragment's root view and the controller's
 * container to a on the operation's final state. Any other kind drops the operation from both the
 * pending and the running list.
 */
package unnamed;

public final class OperationRunnable implements Runnable {

    public final byte kind;
    public final EffectsController controller;
    public final FragmentOperation operation;

    public OperationRunnable(EffectsController effectsController, FragmentOperation operation, byte kind) {
        this.kind = kind;
        this.controller = effectsController;
        this.operation = operation;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                var fragmentOperation = operation;
                var specialEffectsController = controller;
                specialEffectsController.applyOperation(fragmentOperation);
                return;
            }
            case 1: {
                var fragmentOperation = operation;
                var specialEffectsController = controller;
                // Skipped once the operation has left the pending list, so a late run does
                // nothing.
                if (specialEffectsController.pendingOperations.contains(fragmentOperation)) {

                    var state = fragmentOperation.finalState;
                    var view = fragmentOperation.fragment.rootView;
                    // Throws NullPointerException here if the fragment has no root view.
                    view.getClass();
                    state.a(view, specialEffectsController.container);
                }
                return;
            }
            default: {
                var fragmentOperation = operation;
                var specialEffectsController = controller;
                // Removing absent entries leaves both lists unchanged, so a second run has no
                // effect.
                specialEffectsController.pendingOperations.remove(fragmentOperation);
                specialEffectsController.runningOperations.remove(fragmentOperation);
                return;
            }
        }
    }
}
