package unnamed;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.slider.BaseSlider;
import com.google.android.material.textfield.TextInputLayout;
import com.talviro.chess.view.Board;
import com.talviro.chess.view.EngineEvaluationView;
import com.talviro.pgnviewer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * One listener serves several targets; kind picks how target is cast, so a mismatched pair throws
 * ClassCastException.
 */
public final class AnimationUpdateHandler implements ValueAnimator.AnimatorUpdateListener
{
    public final byte kind;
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
        BaseSlider slider;
        ArrayList labels;
        LayoutState label;
        Iterator iterator;
        WeakHashMap tags;
        switch(kind) {
            case 0:
                // Every branch expects the animator to produce Float values.
                value = (Float)animatorUpdateListener.getAnimatedValue();
                slider = (BaseSlider)target;
                labels = slider.labels;
                iterator = labels.iterator();
    
                while(iterator.hasNext()) {
                    label = (LayoutState)iterator.next();
                    // Each label gets a fixed base scale of 1.2, with the animated value as both
                    // its x and y scale.
                    label.baseScale = 1.2F;
                    label.scaleX = value;
                    label.scaleY = value;
                    label.interpolated = Easing.cubicBezier(0.0F, 1.0F, 0.19F, 1.0F, value);
                    label.invalidateSelf();
                }

                // forces static initialization of ViewStatics
                tags = ViewStatics.tags;
                // Schedules the slider to redraw on the next animation frame.
                slider.postInvalidateOnAnimation();
                break;
    
            case 1:
                Board board = (Board)target;
                float progress = board.animationProgress = (Float)animatorUpdateListener.getAnimatedValue();
                // play the move sound once, when less than 150 ms of the 250 ms animation remain
                if (!board.soundPlayed && 250.0F - progress * 250.0F < 150.0F) {
                    // The flag is set even when sound is off, so turning sound on mid-animation
                    // plays nothing for this move.
                    board.soundPlayed = true;
                    boolean capture = board.lastMoveCapture;
                    if (board.soundEnabled) {
                        if (capture) {
                            SoundPlayer.play(board.getContext(), R.raw.capture);
                        } else {
                            SoundPlayer.play(board.getContext(), R.raw.move);
                        }
                    }
                }
                board.invalidate();
                break;
    
            case 2:
                value = (Float)animatorUpdateListener.getAnimatedValue();
                ShapeBackgroundDrawable drawable = ((BottomSheetBehavior)target).materialShapeDrawable;
                if (drawable != null) {
                    ShapeState state = drawable.state;
                    // Skips the redraw when the corner value has not changed.
                    if (state.cornerProgress != value) {
                        state.cornerProgress = value;
                        drawable.needsRedraw = true;
                        drawable.invalidateSelf();
                    }
                }
                break;
    
            case 3:
                value = (Float)animatorUpdateListener.getAnimatedValue();
                EngineEvaluationView view = (EngineEvaluationView)target;
                view.evaluation = value;
                view.invalidate();
                break;
    
            case 4:
                // Maps a fraction from 0 to 1 onto alpha from 0 to 255, truncating; for example,
                // 0.5 gives 127.
                int alpha = (int)((Float)animatorUpdateListener.getAnimatedValue() * 255.0F);
                AlphaHolder alphaHolder = (AlphaHolder)target;
                alphaHolder.primaryView.setAlpha(alpha);
                alphaHolder.secondaryView.setAlpha(alpha);
                alphaHolder.container.invalidate();
                break;
    
            // Any kind other than 0 to 4 treats target as a TextInputLayout.
            default:
            	((TextInputLayout)target).collapsingTextHelper.setExpansionFraction((Float)animatorUpdateListener.getAnimatedValue());
        }
    }
}
