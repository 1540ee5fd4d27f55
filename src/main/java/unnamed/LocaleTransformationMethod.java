/*
 * Chains EmojiCompat onto another TransformationMethod: the delegate's transformation runs first
 * and its result goes through EmojiCompat processing, while focus changes are only forwarded to
 * the delegate. In the layout editor the text is returned untouched.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

public final class LocaleTransformationMethod implements TransformationMethod {
    /**
     * May be null; the text then reaches emoji processing unchanged and focus changes are dropped.
     */
    public final TransformationMethod delegate;

    public LocaleTransformationMethod(TransformationMethod delegate) {
        this.delegate = delegate;
    }

    @Override
    public final CharSequence getTransformation(CharSequence sequence, View view) {
        if (view.isInEditMode()) {
            return sequence;
        } else {
            TransformationMethod delegate = this.delegate;
            if (delegate != null) {
                sequence = delegate.getTransformation(sequence, view);
            }

            CharSequence result = sequence;
            if (sequence != null) {
                EmojiCompat locale = EmojiCompat.get();
                result = sequence;
                // EmojiCompat processing is applied only in load state 1. Otherwise, and for null
                // text, the delegate's result is returned as is.
                if (locale.getLoadState() == 1) {
                    locale = EmojiCompat.get();
                    // The whole text, from 0 to its length, is processed.
                    result = locale.process(sequence, 0, sequence.length());
                }
            }

            return result;
        }
    }

    @Override
    public final void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        TransformationMethod delegate = this.delegate;
        if (delegate != null) {
            delegate.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }

    }
}
