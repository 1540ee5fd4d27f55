/*
 * Manages one view placed in a host ViewGroup's overlay and recorded as a tag on an anchor view. A
 * forward animation end or a transition finish removes the view and clears the tag; a reversed
 * start puts both back. Pause takes the view out of the overlay only. Resume returns it, or
 * cancels the host if the view now has a parent. overlayAttached records whether removal is still
 * due.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.talviro.pgnviewer.R;

public final class SaveOverlayTransitionListener extends AnimatorListenerAdapter implements GestureListener {
    public final OverlayTransition host;
    public final ViewGroup overlayHost;
    public final View overlayView;
    public final View anchorView;
    public boolean overlayAttached = true;

    public SaveOverlayTransitionListener(OverlayTransition host, ViewGroup overlayHost, View overlayView, View anchorView) {
        this.host = host;
        this.overlayHost = overlayHost;
        this.overlayView = overlayView;
        this.anchorView = anchorView;
    }

    @Override
    public final void onStart(Item transition) {
        // Unregisters itself from the transition as soon as the transition starts.
        transition.removeListener(this);
    }

    @Override
    public final void onResume(Item transition) {
    }

    @Override
    public final void onPause(Item transition) {
        throw null;
    }

    @Override
    public final void onStop(Item transition) {
        throw null;
    }

    @Override
    public final void onFinish(Item transition) {
        // Skips removal when an animation end has already removed the view.
        if (this.overlayAttached) {
            removeOverlayView();
        }
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void cancel() {
    }

    public final void removeOverlayView() {
        // The tag, the overlay and the flag are changed together, in step with the reversed start
        // below.
        this.anchorView.setTag(R.id.save_overlay_view, null);
        this.overlayHost.getOverlay().remove(this.overlayView);
        this.overlayAttached = false;
    }

    @Override
    public final void onAnimationEnd(Animator animator, boolean isReverse) {
        // A reversed animation that ends leaves the view in place.
        if (!isReverse) {
            removeOverlayView();
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        removeOverlayView();
    }

    @Override
    public final void onAnimationStart(Animator animator, boolean isReverse) {
        if (!isReverse) {
            return;
        }
        this.anchorView.setTag(R.id.save_overlay_view, this.overlayView);
        this.overlayHost.getOverlay().add(this.overlayView);
        this.overlayAttached = true;
    }

    @Override
    public final void onAnimationPause(Animator animator) {
        // The tag and flag stay set, so resume can add the view back.
        this.overlayHost.getOverlay().remove(this.overlayView);
    }

    @Override
    public final void onAnimationResume(Animator animator) {
        // If the view gained a parent while paused, the host is cancelled instead of the view
        // being re-added.
        if (this.overlayView.getParent() == null) {
            this.overlayHost.getOverlay().add(this.overlayView);
        } else {
            this.host.cancel();
        }
    }
}
