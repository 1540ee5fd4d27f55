/*
 * Callback contract in which five methods receive the Transition involved, while reset and cancel
 * take no argument.
 */
package unnamed;

import androidx.transition.Transition;

public interface GestureListener {
   void onStart(Transition state);

   void onStop(Transition state);

   void reset();

   void cancel();

   void onPause(Transition state);

   void onResume(Transition state);

   void onFinish(Transition state);
}
