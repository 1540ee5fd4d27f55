/*
 * One AnimatorListenerAdapter with three behaviours picked by the constructor used: mode 0 for a
 * View, 1 for a ScrollbarController and 2 for an AnimatedViewController. The canceled field means
 * something different in each mode: a show-at-start flag for the View, a cancel-seen flag for the
 * scrollbar, and a value passed to the controller's listener.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class VisibilityAnimatorListener
        extends AnimatorListenerAdapter {
    public final byte mode;
    public boolean canceled;
    public final Object target;

    /**
     * With keepOnTop true, the view is made VISIBLE at start and left alone at end. With false,
     * nothing happens at start and the view becomes INVISIBLE at end.
     */
    public VisibilityAnimatorListener(View view, boolean keepOnTop) {
        mode = 0;
        canceled = keepOnTop;
        target = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (mode) {
            case 0:
                if (!canceled) {
                    ((View) target).setVisibility(4);
                }
                break;

            case 1:
                ScrollbarController scrollbar = (ScrollbarController) target;
                // A cancelled animator still gets an end callback. The flag set on cancel is
                // consumed and reset here, so a cancelled run changes no state and the next run
                // starts clear.
                if (canceled) {
                    canceled = false;
                } else if (((Float) scrollbar.showHideAnimator.getAnimatedValue()).floatValue() == 0.0f) {
                    scrollbar.animationState = 0;
                    scrollbar.setState(0);
                } else {
                    scrollbar.animationState = 2;
                    scrollbar.hostView.invalidate();
                }
                break;

            default:
                AnimatedViewController controller = (AnimatedViewController) target;
                controller.animState = 0;
                controller.currentAnimator = null;
                break;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (mode) {
            case 0:
                if (canceled) {
                    ((View) target).setVisibility(0);
                }
                break;

            case 1:
                super.onAnimationStart(animator);
                break;
            default:
                AnimatedViewController controller = (AnimatedViewController) target;
                // The listener hears state 0 with the constructor flag before animState becomes 2
                // and the animator is recorded; onAnimationEnd clears both again.
                controller.listener.onStateChange(0, canceled);
                controller.animState = 2;
                controller.currentAnimator = animator;
                break;
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        switch (mode) {
            case 1:
                // Only the scrollbar mode records cancels; the other modes fall through to the
                // adapter's empty default.
                canceled = true;
                break;
            default:
                super.onAnimationCancel(animator);
                break;
        }
    }

    public VisibilityAnimatorListener(AnimatedViewController controller, boolean z) {
        super();
        mode = 2;
        target = controller;
        canceled = z;
    }

    public VisibilityAnimatorListener(ScrollbarController scrollbar) {
        super();
        mode = 1;
        target = scrollbar;
        canceled = false;
    }
}
