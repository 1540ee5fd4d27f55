package unnamed;

import android.util.Log;

import com.talviro.pgnviewer.activity.GameListActivity;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Type 0 cancels a pending back-stack transition for a BackStackManager owner; other types ignore
 * cancel, and started, progressed and finished do nothing.
 */
public final class OnBackPressedHandler {
   public NavigationListener parentCallback;
   public byte type;
   public Object owner;
   public boolean enabled;
   public final CopyOnWriteArrayList cancellables;

   public OnBackPressedHandler(boolean enabled) {
      this.enabled = enabled;
      this.cancellables = new CopyOnWriteArrayList();
   }

   public void handleBackCancelled() {
      switch(this.type) {
      case 0:
         BackStackManager manager = (BackStackManager)this.owner;
         if (BackStackManager.isLoggingEnabled(3)) {
            Log.d("FragmentManager", "handleOnBackCancelled. PREDICTIVE_BACK = true fragment manager " + manager);
         }

         if (BackStackManager.isLoggingEnabled(3)) {
            Log.d("FragmentManager", "cancelBackStackTransition for transition " + manager.pendingTransition);
         }

         BackStackTransition transition = manager.pendingTransition;
         if (transition != null) {
            // The transition is marked inactive and reversed, and the task queued as a completion
            // action, before execute runs.
            transition.active = false;
            transition.reverse();
            BackStackTransition current = manager.pendingTransition;
            ManagerTask task = new ManagerTask(manager, (byte)16);
            ArrayList actions = current.onCompleteActions;
            if (actions == null) {
               actions = new ArrayList();
               current.onCompleteActions = actions;
            }

            actions.add(task);
            manager.pendingTransition.execute();
            // executing is true only around execPendingActions and refreshState; pendingTransition
            // is cleared last so it stays set during them.
            manager.executing = true;
            manager.execPendingActions(true);
            manager.refreshState();
            manager.executing = false;
            manager.pendingTransition = null;
         }
         break;
      default:
         break;
      }

   }

   public final void handleBackStarted() {
   }

   public final void handleBackProgressed(BackEvent event) {
   }

   public final void handleBackFinished(BackEvent event) {
   }

   public OnBackPressedHandler(Object owner, byte type) {
      // This constructor starts disabled; the GameListActivity one starts enabled with type 1.
      this(false);
      this.type = type;
      this.owner = owner;
   }

   public OnBackPressedHandler(GameListActivity activity) {
      this(true);
      this.type = 1;
      this.owner = activity;
   }
}
