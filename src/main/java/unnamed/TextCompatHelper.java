/*
 * Static pass-throughs to TextView and DecimalFormatSymbols methods for the first-baseline height,
 * the text metrics parameters and the digit strings.
 */
package unnamed;

import android.icu.text.DecimalFormatSymbols;
import android.text.PrecomputedText;
import android.widget.TextView;

public abstract class TextCompatHelper {
    public static void setFirstBaselineToTopHeight(TextView textView, int height) {
        textView.setFirstBaselineToTopHeight(height);
    }

    public static CharSequence toCharSequence(PrecomputedText precomputedText) {
        // PrecomputedText is itself a CharSequence, so the same object is returned.
        return precomputedText;
    }

    public static String[] getDigitStrings(DecimalFormatSymbols decimalFormatSymbols) {
        return decimalFormatSymbols.getDigitStrings();
    }

    public static PrecomputedText.Params getTextMetricsParams(TextView textView) {
        return textView.getTextMetricsParams();
    }
}
