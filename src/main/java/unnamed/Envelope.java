/*
 * Holds timing and level values for a two-phase ramp and computes the level at a given time from
 * them.
 */
package unnamed;

import androidx.core.math.MathUtils;

public final class Envelope {
    public short attackDuration;
    public short holdDuration;
    public float originalLevel;
    public float peakLevel;
    public long startTime;
    public long releaseStartTime;
    public long holdEndTime;
    public float releaseLevel;
    public int releaseDuration;

    // Rises to half level during the attack; once holdEndTime is reached, moves from (1 - releaseLevel) up to 1.
    public final float getLevelAt(long eventTime) {
        // Before startTime the level is 0, and a negative holdEndTime keeps the attack phase
        // indefinitely. Example: startTime 1000, attackDuration 100 and time 1050 give 0.5 × 0.5 =
        // 0.25.
        if (eventTime < startTime) {
            return 0.0f;
        }
        if (holdEndTime < 0 || eventTime < holdEndTime) {
            return 0.5f * MathUtils.clamp((float) (eventTime - startTime) / attackDuration, 0.0f, 1.0f);
        } else {
            // Example: releaseLevel 0.4, releaseDuration 200 and a time 100 after holdEndTime give
            // 0.5 × 0.4 + 0.6 = 0.8. At or past the full duration the level reaches 1.
            return MathUtils.clamp((float) (eventTime - holdEndTime) / releaseDuration, 0.0f, 1.0f) * releaseLevel + (1.0f - releaseLevel);
        }
    }
}
