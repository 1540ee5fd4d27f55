/*
 * A constraint helper that keeps a barrier type of its own and passes margin and gone-widget
 * settings on to the solver barrier held in helper. helper must be assigned before any margin or
 * gone-widget call. resolveRtl turns direction-relative types into fixed ones and pushes the
 * result to the solver widget.
 */
package unnamed;

import android.content.Context;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.widget.ConstraintHelper;

public final class Barrier extends ConstraintHelper {

  public int type;

  // data
  public androidx.constraintlayout.solver.widgets.Barrier helper;

  public Barrier(Context context) {
    super(context);
  }

  // Types 5 and 6 are resolved to 0 or 1 depending on the layout direction
  @Override
  public final void resolveRtl(ConstraintWidget widget, boolean isRtl) {

    // Under RTL, type 5 becomes 1 and 6 becomes 0; otherwise 5 becomes 0 and 6 becomes 1. Any
    // other value passes through unchanged, and the type field itself is never modified.
    int mType = type;

      if (isRtl) {
        if (mType == 5) {
          mType = 1 ;
          }
            else
        if (mType == 6) {
          mType = 0 ;
        }
        }
      else {
          if (mType != 5)
          {
            if (mType == 6)
              mType = 1;
          }
              else
            mType = 0 ;
      }
      // Only a solver Barrier widget receives the type; any other widget is ignored.
      if (widget instanceof androidx.constraintlayout.solver.widgets.Barrier) {
        ((androidx.constraintlayout.solver.widgets.Barrier)widget).setBarrierType(mType) ;
      }
    }

  
  public int getMargin()  {
    return helper.getMargin();
  }

  public int getType() {
    return type;
  }

  public void setAllowsGoneWidget(boolean z) {
    helper.setAllowsGoneWidget(z);
  }

  public void setDpMargin(int n) {
    float d = getResources().getDisplayMetrics().density ;
    // Converts dp to pixels, and the added 0.5 makes the cast round to nearest for non-negative
    // input: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 rather than 4.
    float m = n * d + 0.5F ;
    helper.setMargin((int) m) ;
  }

  public void setMargin(int i) {
    helper.setMargin(i);
  }

  public void setType(int type) {
    this.type = type;
  }
}
