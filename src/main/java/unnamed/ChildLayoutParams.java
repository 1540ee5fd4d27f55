/*
 * Margin layout params that also carry a CoordinatorLayout.Behavior. Every constructor only
 * forwards to the matching MarginLayoutParams constructor.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class ChildLayoutParams extends ViewGroup.MarginLayoutParams {

  /**
   * Left null by every constructor; nothing in this class sets it.
   */
  public CoordinatorLayout.Behavior behavior;

  public ChildLayoutParams(Context c, AttributeSet attrs) {
    super(c, attrs);
  }

  public ChildLayoutParams(int width, int height) {
    super(width, height);
  }

  public ChildLayoutParams(ViewGroup.LayoutParams source) {
    super(source);
  }

  public ChildLayoutParams(ViewGroup.MarginLayoutParams source) {
    super(source);
  }
}
