/*
 * Computes fling and fixed-distance scroll targets using a spline deceleration curve. The static
 * block fills a 101-entry position table once and normalizes viscousFluid so it returns 1 at input
 * 1. fling derives distance and duration from a velocity, optionally adding velocity left over
 * from the previous fling, and records the start time and positions. startScroll sets a target
 * position and duration directly.
 */
package unnamed;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public final class FlingScroller {
    public static final float DECELERATION_RATE = ((float) (Math.log(0.75d) / Math.log(0.9d)));
    public static final float END_TENSION = (1.0f - 0.4f);
    public static final float INFLEXION = 8.0f;
    public static final float MAX_DISTANCE = 800.0f;
    public static final float[] SPLINE_POSITION = new float[101];
    public static final float START_TENSION = 0.4f;
    public static float VISCOUS_NORM = 1.0f;
    public boolean finished;
    public boolean first = true;
    public final Interpolator interpolator;
    public final float ppi;
    public final boolean splineEnabled;
    public int startPos;
    public long duration;
    public long finalPosition;
    public int splineDuration;
    public long startTimeOffset;
    public long splineStart;
    public long startTime;
    public int splineDurationMs;
    public float durationReciprocal;
    public float velocityFraction;
    public float currentPos;
    public double velocityMagnitude;

    static {
        // Lower bound of the bisection carries over from one sample to the next
        float xMin = 0.0f;
        for (int i = 0; i <= 100; i++) {
            float alpha = ((float) i) / 100.0f;
            float xMax = 1.0f;
            // Bisects x between xMin and 1 until the curve's first coordinate tx lies within 1e-5
            // of alpha. It then stores the second coordinate, 3x(1 - x) + x^3.
            while (true) {
                float x = ((xMax - xMin) / 2.0f) + xMin;
                float rest = 1.0f - x;
                float coef = 3.0f * x * rest;
                float tx = (coef * ((END_TENSION * x) + (START_TENSION * rest))) + (x * x * x);
                if (((double) Math.abs(tx - alpha)) < 1.0E-5d) {
                    SPLINE_POSITION[i] = coef + (x * x * x);
                    break;
                } else if (tx > alpha) {
                    xMax = x;
                } else {
                    xMin = x;
                }
            }
        }
        // Sets the last entry to exactly 1 rather than the bisection's approximation.
        SPLINE_POSITION[100] = 1.0f;
        // Resetting the scale to 1 first makes viscousFluid(1) return its raw value, so its
        // reciprocal maps input 1 to exactly 1.
        VISCOUS_NORM = 1.0f;
        VISCOUS_NORM = 1.0f / viscousFluid(1.0f);
    }

    public FlingScroller(Context context, DecelerateInterpolator decelerateInterpolator) {
        this.interpolator = decelerateInterpolator;
        // A deceleration factor built from screen density (density times 160 gives dots per inch)
        // and the platform scroll friction.
        this.ppi = 386.0878f * (context.getResources().getDisplayMetrics().density * 160.0f) * ViewConfiguration.getScrollFriction();
        this.splineEnabled = true;
    }

    public static float viscousFluid(float f) {
        float f2;
        float f3 = f * INFLEXION;
        // The input is stretched by 8. Below 1 the curve is x minus (1 - e^-x), and from 1 upward
        // it is blended through lerp.
        if (f3 < 1.0f) {
            f2 = f3 - (1.0f - ((float) Math.exp((double) (-f3))));
        } else {
            f2 = SerializationUtils.lerp(1.0f, (float) Math.exp((double) (1.0f - f3)), 0.63212055f, 0.36787945f);
        }
        return f2 * VISCOUS_NORM;
    }

    public final void fling(int i, int i2) {
        int i3;
        int i4;
        // On the first fling, or with splines off, i2 is the whole new velocity and the other axis
        // is zero.
        if (!this.splineEnabled || this.first) {
            i3 = i2;
            i4 = 0;
        } else {
            double d = this.velocityMagnitude;
            // The previous fling's remaining speed after the elapsed milliseconds, split along
            // (duration, finalPosition - startPos).
            float elapsed = (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);
            double d2 = d - this.ppi * elapsed / 2000.0f;
            float f2 = (float) this.duration;
            float f3 = (float) (this.finalPosition - this.startPos);
            double sqrt = Math.sqrt((double) ((f3 * f3) + (f2 * f2)));
            double d3 = f2 / sqrt * d2;
            double d4 = f3 / sqrt * d2;
            // The leftover velocity is added only when its first component is exactly zero and its
            // second has the sign of i2.
            if (Math.signum(0.0f) == Math.signum(d3) && Math.signum((double) i2) == Math.signum(d4)) {
                i4 = (int) (d3 + 0.0d);
                i3 = (int) (i2 + d4);
            } else {
                i3 = i2;
                i4 = 0;
            }
        }
        this.finished = true;
        this.first = false;
        this.velocityMagnitude = Math.sqrt((double) ((i3 * i3) + (i4 * i4)));
        // For velocity 2000, 2000 * 0.4 / 800 = 1, whose log is 0, so the duration is 1000 ms and
        // the distance below is 800. Velocity 0 takes the log of 0, so both come out as 0.
        this.splineDurationMs = (int) (Math.exp(Math.log((this.velocityMagnitude * START_TENSION) / MAX_DISTANCE) / (((double) DECELERATION_RATE) - 1.0d)) * 1000.0d);
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startPos = i;
        double d4 = this.velocityMagnitude;
        double d5 = 1.0d;
        // Direction ratios default to 1 when the velocity is zero, which avoids dividing by zero.
        double d6 = d4 != 0.0d ? i4 / d4 : 1.0d;
        if (d4 != 0.0d) {
            d5 = i3 / d4;
        }
        int exp = (int) (MAX_DISTANCE * Math.exp((((double) DECELERATION_RATE) / (((double) DECELERATION_RATE) - 1.0d)) * Math.log((this.velocityMagnitude * START_TENSION) / MAX_DISTANCE)));
        this.splineDuration = Integer.MAX_VALUE;
        // The first axis is clamped to the range [0, 0]
        this.duration = Math.round(((double) exp) * d6);
        this.duration = Math.min(this.duration, 0L);
        this.duration = Math.max(this.duration, 0L);
        this.finalPosition = Math.round(((double) exp) * d5) + i;
        // The final position stays within 0 to Integer.MAX_VALUE, the value just stored in
        // splineDuration. For example, start 100 plus distance 800 ends at 900.
        this.finalPosition = Math.min(this.finalPosition, (long) this.splineDuration);
        this.finalPosition = Math.max(this.finalPosition, 0);
    }

    public final void startScroll(int i, int i2) {
        this.finished = false;
        this.first = false;
        this.splineDurationMs = i2;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startPos = 0;
        this.duration = (long) 0;
        this.finalPosition = (long) i;
        this.velocityFraction = 0.0f;
        this.currentPos = (float) i;
        // A zero duration gives an infinite reciprocal under float division rather than an
        // exception.
        this.durationReciprocal = 1.0f / ((float) this.splineDurationMs);
    }
}
