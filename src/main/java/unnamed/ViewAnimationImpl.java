/*
 * Final subclass that passes its view and mode unchanged to AnimationImpl.
 */
package unnamed;

import android.view.View;

public final class ViewAnimationImpl extends AnimationImpl {
   public ViewAnimationImpl(View view, byte mode) {
      super(view, mode);
   }
}
