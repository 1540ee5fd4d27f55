package unnamed;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class SwipeDismissCallback extends DragCallback {
  public int originalX;
  public int activePointer;

  public final SwipeDismissBehavior behavior;

  public SwipeDismissCallback(SwipeDismissBehavior behavior) {
    super(0);
    this.behavior = behavior;
    // -1 means no pointer holds a view.
    activePointer = -1;
  }

  @Override
  public boolean tryCaptureView(View child, int pointerId) {
    // A view is captured only while no pointer is active, or by the pointer that already holds it.
    return (activePointer == -1 || activePointer == pointerId) && behavior.s(child);
  }

  /**
   * originalX is the rest position used by clamping, dismissal and fading.
   */
  @Override
  public void onViewCaptured(View capturedChild, int activePointerId) {
    activePointer = activePointerId;
    originalX = capturedChild.getLeft();

    // Keep the parent from intercepting touch events while the view is dragged.
    ViewParent parent = capturedChild.getParent();
    if (parent != null) {
      behavior.c = true;
      parent.requestDisallowInterceptTouchEvent(true);
      behavior.c = false;
    }
  }

  /**
   * A dismissed view travels one full width past originalX. Otherwise it returns to originalX.
   */
  @Override
  public void onViewReleased(View child, float xvel, float yvel) {
    activePointer = -1;
    int childWidth = child.getWidth();
    int targetX;
    boolean dismiss = false;
    if (shouldDismiss(child, xvel)) {
      dismiss = true;
      if (xvel < 0f || child.getLeft() < originalX) {
        // Exit to the left when flung to the left or when the view rests left of its
        // original position.
        targetX = originalX - childWidth;
      } else {
        targetX = originalX + childWidth;
      }
    } else {
      targetX = originalX;
    }

    // The animator is posted when this call returns true or when the view is dismissed. dismiss
    // tells it whether the view left.
    if (behavior.a.q(targetX, child.getTop()) || dismiss) {
      SwipeAnimator swipeAnimator = new SwipeAnimator(behavior, child, dismiss);
      child.postOnAnimation(swipeAnimator);
    }
  }

  @Override
  public int clampViewPositionHorizontal(View child, int left) {
    int min;
    int max;

    boolean isRtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    // d = 0 allows movement toward the end side only, and d = 1 toward the start side only. RTL
    // mirrors both. Any other value allows both sides.
    if (behavior.d == 0) {
      // start to end
      if (isRtl) {
        min = originalX - child.getWidth();
        max = originalX;
      } else {
        min = originalX;
        max = originalX + child.getWidth();
      }
    } else if (behavior.d == 1) {
      // end to start
      if (isRtl) {
        min = originalX;
        max = originalX + child.getWidth();
      } else {
        min = originalX - child.getWidth();
        max = originalX;
      }
    } else {
      min = originalX - child.getWidth();
      max = originalX + child.getWidth();
    }

    // Example: originalX 0, width 300, d = 0 in LTR clamps left to 0..300, so -50 becomes 0.
    return Math.min(Math.max(min, left), max);
  }

  @Override
  public int clampViewPositionVertical(View child, int top) {
    // Returns the current top, so the view never moves vertically.
    return child.getTop();
  }

  @Override
  public int getViewHorizontalDragRange(View child) {
    return child.getWidth();
  }

  /**
   * Fully opaque up to the start distance, invisible from the end distance on, linear in between.
   */
  @Override
  public void onViewPositionChanged(View child, int left, int top) {
    float startAlphaSwipeDistance = child.getWidth() * behavior.e;
    float endAlphaSwipeDistance = child.getWidth() * behavior.f;
    float distance = Math.abs(left - originalX);
    if (distance <= startAlphaSwipeDistance) {
      child.setAlpha(1);
    } else if (distance >= endAlphaSwipeDistance) {
      child.setAlpha(0);
    } else {
      // Example: width 200 with fractions 0.1 and 0.6 gives 20 and 120. A distance of 70 gives 1 -
      // 50/100 = 0.5. This branch is reached only when start < distance < end, so the divisor is
      // never zero.
      float alphaDistance = Math.min(Math.max(0f, 1f - (distance - startAlphaSwipeDistance)
              / (endAlphaSwipeDistance - startAlphaSwipeDistance)), 1f);

      child.setAlpha(alphaDistance);
    }
  }

  /**
   * Any non-zero velocity decides by direction alone, whatever the distance. A velocity against
   * the allowed direction, or an unknown d, never dismisses.
   */
  private boolean shouldDismiss(View child, float xvel) {
    if (xvel != 0f) {
      boolean isRtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
      if (behavior.d == 2) {
        // Dismiss quickly in any direction if the swipe direction has not been restricted.
        return true;
      } else if (behavior.d == 0) {
        // Check if swiping towards the end of the view.
        return isRtl ? xvel < 0f : xvel > 0f;
      } else if (behavior.d == 1) {
        // Check if swiping towards the start of the view.
        return isRtl ? xvel > 0f : xvel < 0f;
      }
    } else {
      // With no velocity, dismisses after half the width. For example, width 300 needs 150 px
      // either way.
      int distance = child.getLeft() - originalX;
      int thresholdDistance = Math.round(child.getWidth() * 0.5f);
      return Math.abs(distance) >= thresholdDistance;
    }
    return false;
  }
}
