/*
 * Stores the reported id on the controller and logs it. If the fragment still has an activity, it
 * also shows the id in a toast and invalidates the options menu.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows the id the connected e-board reported, on the UI thread.
 */
public final class DelayedRequest implements Runnable {
    public final ChessGameListener listener;
    public final String id;

    public DelayedRequest(ChessGameListener listener, String id) {
        this.listener = listener;
        this.id = id;
    }

    @Override
    public final void run() {
        EboardController controller = listener.controller;
        controller.boardId = id;
        controller.logger.log("E-Board id: " + id);
        Activity activity = controller.fragment.getActivity();
        // getActivity is null once the fragment is detached; the id is still stored and logged.
        if (activity != null) {
            Toast.makeText(activity, id, Toast.LENGTH_SHORT).show();
            activity.invalidateOptionsMenu();
        }
    }
}
