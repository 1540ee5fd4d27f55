/*
 * Captures the inputs to text layout (a paint, a direction heuristic, a break strategy and a
 * hyphenation frequency) so that two sets can be compared, hashed and printed. The source is
 * either a PrecomputedText.Params or the four values given directly. equals, hashCode and toString
 * read attributes live from the held TextPaint rather than from stored copies, so changing that
 * paint after the object is used as a hash key changes its hash. Which paint attributes are
 * compared depends on the running SDK level.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

public final class TextPaintParams {
    public final int breakStrategy;
    public final int hyphenationFrequency;
    public final TextDirectionHeuristic textDirection;
    public final TextPaint textPaint;

    public TextPaintParams(PrecomputedText.Params params) {
        textPaint = params.getTextPaint();
        textDirection = params.getTextDirection();
        breakStrategy = params.getBreakStrategy();
        int satisfied = params.getHyphenationFrequency();
        hyphenationFrequency = satisfied;
    }

    public TextPaintParams(TextPaint paint, TextDirectionHeuristic dir, int strategy, int hyphenation) {
        if (Build.VERSION.SDK_INT >= 29) {
            new PrecomputedText.Params.Builder(paint).setBreakStrategy(strategy).setHyphenationFrequency(hyphenation).setTextDirection(dir).build();
        }
        this.textPaint = paint;
        this.textDirection = dir;
        this.breakStrategy = strategy;
        this.hyphenationFrequency = hyphenation;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result = true;
        if (other != this) {
            if (!(other instanceof TextPaintParams)) {
                result = false;
            } else {
                TextPaintParams lhs = (TextPaintParams) other;
                // Below API 23, break strategy and hyphenation frequency are not compared, so two
                // objects that differ only in those count as equal there.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!(this.breakStrategy == lhs.breakStrategy && this.hyphenationFrequency == lhs.hyphenationFrequency)) {
                        return false;
                    }
                }
                TextPaint paint = this.textPaint;
                // Paint attributes are compared one by one with exact float equality, and font
                // feature settings use TextUtils.equals, so two null settings match.
                if (!(paint.getTextSize() == lhs.textPaint.getTextSize() && paint.getTextScaleX() == lhs.textPaint.getTextScaleX() && paint.getTextSkewX() == lhs.textPaint.getTextSkewX() && paint.getLetterSpacing() == lhs.textPaint.getLetterSpacing() && TextUtils.equals(paint.getFontFeatureSettings(), lhs.textPaint.getFontFeatureSettings()) && paint.getFlags() == lhs.textPaint.getFlags())) {
                    return false;
                }
                // API 24 and later compare the whole locale list; earlier levels compare only the
                // single text locale.
                if (Build.VERSION.SDK_INT >= 24) {
                    if (!lhs.textPaint.getTextLocales().equals(paint.getTextLocales())) {
                        return false;
                    }
                } else if (!paint.getTextLocale().equals(lhs.textPaint.getTextLocale())) {
                    return false;
                }
                Typeface left = paint.getTypeface();
                Typeface right = lhs.textPaint.getTypeface();
                // Typefaces match when both are null or when they are equal, while text direction
                // is compared by reference.
                boolean sameTypeface = left == null ? right == null : left.equals(right);
                if (!sameTypeface || this.textDirection != lhs.textDirection) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // The hash is built from the paint's size, scale, skew, spacing, flags, locale, typeface
        // and elegant-height setting, plus the direction, strategy and hyphenation fields. API 24
        // and later hash the locale list, matching how equals compares locales at each level.
        if (Build.VERSION.SDK_INT >= 24) {
            return Objects.hash(Float.valueOf(this.textPaint.getTextSize()), Float.valueOf(this.textPaint.getTextScaleX()), Float.valueOf(this.textPaint.getTextSkewX()), Float.valueOf(this.textPaint.getLetterSpacing()), this.textPaint.getFlags(), this.textPaint.getTextLocales(), this.textPaint.getTypeface(), this.textPaint.isElegantTextHeight(), this.textDirection, this.breakStrategy, this.hyphenationFrequency);
        }
        return Objects.hash(Float.valueOf(this.textPaint.getTextSize()), Float.valueOf(this.textPaint.getTextScaleX()), Float.valueOf(this.textPaint.getTextSkewX()), Float.valueOf(this.textPaint.getLetterSpacing()), this.textPaint.getFlags(), this.textPaint.getTextLocale(), this.textPaint.getTypeface(), this.textPaint.isElegantTextHeight(), this.textDirection, this.breakStrategy, this.hyphenationFrequency);
    }

    @Override
    public final String toString() {
        // Variation settings appear only on API 26 and later, and the locale entry is labelled
        // textLocale at every level, even when it prints a list.
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("textSize=" + this.textPaint.getTextSize());
        builder.append(", textScaleX=" + this.textPaint.getTextScaleX());
        builder.append(", textSkewX=" + this.textPaint.getTextSkewX());
        builder.append(", letterSpacing=" + this.textPaint.getLetterSpacing());
        builder.append(", elegantTextHeight=" + this.textPaint.isElegantTextHeight());
        if (Build.VERSION.SDK_INT >= 24) {
            builder.append(", textLocale=" + this.textPaint.getTextLocales());
        } else {
            builder.append(", textLocale=" + this.textPaint.getTextLocale());
        }
        builder.append(", typeface=" + this.textPaint.getTypeface());
        if (Build.VERSION.SDK_INT >= 26) {
            builder.append(", variationSettings=" + this.textPaint.getFontVariationSettings());
        }
        builder.append(", textDir=" + this.textDirection);
        builder.append(", breakStrategy=" + this.breakStrategy);
        builder.append(", hyphenationFrequency=" + this.hyphenationFrequency);
        builder.append("}");
        return builder.toString();
    }
}
