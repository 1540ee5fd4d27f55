/*
 * Applies each animation frame to a view chosen by the byte kind. Kind 1 stores the animated
 * progress on a Board, plays a capture or move sound once per animation if sound is enabled, and
 * redraws. Kind 3 copies the animated value into an EngineEvaluationView's evaluation and redraws.
 * Any other kind ignores the frame.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.talviro.chess.view.Board;
import com.talviro.chess.view.EngineEvaluationView;
import com.talviro.pgnviewer.R;


public final class AnimationUpdateHandler implements ValueAnimator.AnimatorUpdateListener
{
    /**
     * Picks the branch in onAnimationUpdate; only 1 and 3 have an effect.
     */
    public final byte kind;
    /**
     * Cast according to kind, so it must be a Board for kind 1 and an EngineEvaluationView for
     * kind 3, or the cast throws.
     */
    public final Object target;

    public AnimationUpdateHandler(Object target, byte kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animatorUpdateListener)
    {
        byte kind = this.kind;
        Object target = this.target;
        float value;
        switch(kind) {
            case 1:
                Board board = (Board)target;
                // The animator must produce Float values; the same value is stored on the board
                // and used for the sound check.
                float progress = board.animationProgress = (Float)animatorUpdateListener.getAnimatedValue();
                // play the move sound once, when less than 150 ms of the 250 ms animation remain
                if (!board.suppressAnimation && 250.0F - progress * 250.0F < 150.0F) {
                    // Setting the flag keeps later frames from replaying the sound; for example,
                    // progress 0.41 leaves 147.5 ms, which passes the check once.
                    board.suppressAnimation = true;
                    boolean capture = board.lastMoveCapture;
                    if (board.soundEnabled) {
                        if (capture) {
                            ApplicationSetup.playSound(board.getContext(), R.raw.capture);
                        } else {
                            ApplicationSetup.playSound(board.getContext(), R.raw.move);
                        }
                    }
                }
                board.invalidate();
                break;
    
            case 3:
                value = (Float)animatorUpdateListener.getAnimatedValue();
                EngineEvaluationView view = (EngineEvaluationView)target;
                view.evaluation = value;
                view.invalidate();
                break;
    
        }
    }
}
