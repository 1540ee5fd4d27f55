/*
 * Animator listener that reports animation state to its owner's callback. A mode 0 instance sets
 * animating to true when an animation starts, and a mode 1 instance sets it to false when one
 * ends. Every other mode and event falls through to the adapter's default.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class VisibilityAnimatorListener2 extends AnimatorListenerAdapter {
   public final byte mode;
   public final AnimationOwner owner;

   public VisibilityAnimatorListener2(AnimationOwner owner, byte mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public void onAnimationEnd(Animator animator) {
      switch(this.mode) {
      case 0:
      default:
         super.onAnimationEnd(animator);
         break;
      case 1:
         this.owner.callback.setAnimating(false);
      }

   }

   @Override
   public void onAnimationStart(Animator animator) {
      switch(this.mode) {
      case 0:
         this.owner.callback.setAnimating(true);
         break;
      default:
         super.onAnimationStart(animator);
      }

   }
}
