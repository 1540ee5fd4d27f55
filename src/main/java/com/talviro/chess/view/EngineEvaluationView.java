/*
 * Draws an engine evaluation as a two-tone bar: light for the share given by the score and dark
 * for the rest, with a colored center line, grid lines and a black border. The bar runs
 * horizontally when the view is at least as wide as it is tall, and vertically otherwise.
 * animateTo moves between scores with one reusable half-second ValueAnimator whose update listener
 * receives each frame. onDraw reads the evaluation and whiteAdvantage fields.
 */
package com.talviro.chess.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import unnamed.AnimationUpdateHandler;

/**
 * view showing the engine evaluation percent bar
 */
public class EngineEvaluationView extends View {
    public final Paint backgroundPaint = new Paint();
    public final Paint gridPaint = new Paint();
    public final Paint darkPaint = new Paint();
    public final Paint borderPaint = new Paint();
    public final Paint centerLinePaint = new Paint();
    /**
     * Score drawn by onDraw, which maps -4..4 onto the whole bar.
     */
    public float evaluation = 0.0f;
    public boolean whiteAdvantage = false;
    /**
     * Created on the first animateTo and reused afterwards.
     */
    public ValueAnimator animator;

    public EngineEvaluationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.rgb(246, 246, 246));
        darkPaint.setColor(Color.rgb(0x44, 0x44, 0x44));
        centerLinePaint.setColor(Color.rgb(204, 86, 0));
        centerLinePaint.setStrokeWidth(2);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public final void animateTo(float evaluation, boolean whiteAdvantage) {
        this.whiteAdvantage = whiteAdvantage;
        if (animator == null) {
            animator = ValueAnimator.ofFloat(this.evaluation, evaluation).setDuration(500);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new AnimationUpdateHandler(this, (byte) 3));
        } else {
            // A running animation is cancelled before its range is reset, and the new range starts
            // from the current evaluation field.
            animator.cancel();
            animator.setFloatValues(this.evaluation, evaluation);
        }
        animator.start();
    }

    /** Name the engine output calls animateTo by. */
    public final void setScore(float evaluation, boolean whiteAdvantage) { animateTo(evaluation, whiteAdvantage); }

    @Override
    public final void onDraw(Canvas canvas) {
        // map the evaluation range -4..4 to 0..100 percent
        double percent = 0.0;
        // At -4 or below the bar is empty; for example, an evaluation of 2 gives (2 + 4) * 100 / 8
        // = 75 percent.
        if (evaluation > -4.0f) {
            percent = (evaluation + 4.0f) * 100.0f / 8.0f;
        }

        // A square view counts as horizontal.
        boolean vertical = getWidth() < getHeight();

        Paint border = borderPaint;
        Paint grid = gridPaint;
        Paint line = centerLinePaint;
        Paint backgroundPaint = this.backgroundPaint;
        Paint darkPaint = this.darkPaint;
        float oneQuarter;
        if (!vertical) {
            // horizontal
            int barLength = (int) ((double) getMeasuredWidth() * percent / 100.0);
            int whiteLength = getMeasuredWidth() - barLength;
            // Integer division: a width of 100 gives 12, so grid lines fall at 12, 24, 36, 60, 72
            // and 84, and the center line at 50 takes the place of the one at 48.
            oneQuarter = (getMeasuredWidth() / 8);
            canvas.drawRect(0, 0, barLength, getMeasuredHeight() - 1, backgroundPaint);
            // fill dark paint to the end
            canvas.drawRect(barLength, 0, barLength + whiteLength, getMeasuredHeight() - 1, darkPaint);
            // draw center line
            float verticalLine = getMeasuredWidth() / 2;
            canvas.drawLine(verticalLine, 0, verticalLine, getMeasuredHeight() - 1, line);
            for (int i = 1; i < 8; i++) {
                if (i == 4) continue;
                canvas.drawLine(oneQuarter * i, 0, oneQuarter * i, getMeasuredHeight() - 1, grid);
            }

            // draw border
            canvas.drawRect(0, 0, getMeasuredWidth() - 1, getMeasuredHeight() - 1, border);
        } else {
            int barLength = (int) ((double) getMeasuredHeight() * percent / 100.0);
            int whiteLength = getMeasuredHeight() - barLength;
            oneQuarter = (getMeasuredHeight() / 8);
            // In both branches the light part has length barLength; whiteAdvantage only chooses
            // whether it sits at the top or at the bottom.
            if (whiteAdvantage) {
                canvas.drawRect(0, 0, getMeasuredWidth() - 1, barLength, backgroundPaint);
                canvas.drawRect(0, barLength, getMeasuredWidth() - 1, barLength + whiteLength, darkPaint);
            } else {
                canvas.drawRect(0, 0, getMeasuredWidth() - 1, (float) whiteLength, darkPaint);
                canvas.drawRect(0, whiteLength, getMeasuredWidth() - 1, barLength + whiteLength, backgroundPaint);
            }
            float horizontalLine = getMeasuredHeight() / 2;
            canvas.drawLine(0, horizontalLine, getMeasuredWidth() - 1, horizontalLine, line);
            for (int i = 1; i < 8; i++) {
                if (i == 4) continue;
                canvas.drawLine(0, oneQuarter * i, getMeasuredWidth() - 1, oneQuarter * i, grid);
            }
            // The border is drawn last so it stays on top of the fill and the lines.
            canvas.drawRect(0, 0, getMeasuredWidth() - 1, getMeasuredHeight() - 1, border);
        }
    }
}
