/*
 * Connects the completion of a child task to two TaskGroups. The source group keeps the pending
 * children, the cancelled flag and the listeners; the target keeps a BoardState per child with a
 * done flag. When a child finishes, it is unregistered, removed from pending and marked done. If
 * the source is not cancelled and every entry is done, the source listeners receive the target and
 * the target's ready flag is cleared. notifyReady passes readiness on once no children are
 * pending.
 */
package unnamed;

import java.util.ArrayList;

public final class ChildCompletionListener implements CompletionListener {
    public final TaskGroup source;
    public final TaskGroup target;

    @Override
    public final void notifyReady() {
        TaskGroup taskGroup = this.source;
        // Forwards only when nothing is pending and the group is not cancelled.
        if (!taskGroup.cancelled && taskGroup.pending.size() == 0) {
            ArrayList listeners = taskGroup.listeners;
            if (listeners != null) {
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    ((CompletionListener)taskGroup.listeners.get(i)).notifyReady();
                }
            }
        }
    }

    @Override
    public final void onChildDone(ChildTask childTask) {
        // Unregisters first so the child cannot report to this listener again.
        childTask.removeListener(this);
        TaskGroup taskGroup = this.source;
        taskGroup.pending.remove(childTask);
        TaskGroup target = this.target;
        ((BoardState)target.entries.get(childTask)).done = true;
        if (!taskGroup.cancelled) {
            ArrayList list = target.entryList;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                // Any unfinished entry ends the call; with three entries and two done, no one is
                // notified.
                if (!((BoardState)list.get(i)).done) {
                    return;
                }
            }
    
            ArrayList listeners = taskGroup.listeners;
            if (listeners != null) {
                // A copy is iterated so listeners can add or remove themselves during the
                // callback.
                ArrayList clone = (ArrayList)listeners.clone();
                int size1 = clone.size();
                for (int j = 0; j < size1; j++) {
                    ((CompletionListener)clone.get(j)).onChildDone(target);
                }
            }
            
            // Cleared only after every listener has been notified.
            target.ready = false;
        }
    }

    @Override
    public final void onChildRemoved(ChildTask childTask) {
    }

    public ChildCompletionListener(TaskGroup taskGroup, TaskGroup taskGroup1) {
        source = taskGroup;
        target = taskGroup1;
    }
}
