/*
 * Groups, with no behavior of its own, the Animator, Transition, TransitionValues, transition
 * name, WindowId and View belonging to one transition.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;
import android.view.WindowId;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public final class TransitionInfo
{
    public Animator animator;
    public Transition callback;
    public TransitionValues listener;
    public String transitionName;
    public WindowId windowId;
    public View view;
}
