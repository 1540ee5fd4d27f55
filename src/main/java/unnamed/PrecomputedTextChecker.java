/*
 * A SequenceChecker whose canWrite accepts only text that is a PrecomputedText instance; kind goes
 * to the base class.
 */
package unnamed;

import android.text.PrecomputedText;

public final class PrecomputedTextChecker extends SequenceChecker {
    public PrecomputedTextChecker(byte kind) {
        super(kind);
    }

    @Override
    public final boolean canWrite(CharSequence sequence) {
        return sequence instanceof PrecomputedText;
    }

}
