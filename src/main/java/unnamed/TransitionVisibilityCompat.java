/*
 * Static helper that passes a visibility value straight to View.setTransitionVisibility.
 */
package unnamed;

import android.view.View;

public abstract class TransitionVisibilityCompat {
   public TransitionVisibilityCompat() {
   }

   public static void setTransitionVisibility(View view, int visibility) {
      view.setTransitionVisibility(visibility);
   }
}
