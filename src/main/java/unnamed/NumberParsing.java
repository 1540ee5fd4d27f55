/*
 * Turns slices of a char array into numbers: one method wraps BigDecimal parsing with a clearer
 * message, the other adds up decimal digits without creating objects. The constants hold the
 * decimal digits of the long limits.
 */
package unnamed;

import java.math.BigDecimal;

public abstract class NumberParsing {
    /**
     * Digits of Long.MIN_VALUE with the minus sign removed, so it is one more than
     * LONG_MAX_STRING.
     */
    public static final String LONG_MIN_MAGNITUDE = String.valueOf(Long.MIN_VALUE).substring(1);
    public static final String LONG_MAX_STRING = String.valueOf(Long.MAX_VALUE);

    /**
     * end is used as a length, not an end index, both by the BigDecimal constructor and by the
     * String in the message.
     */
    public static BigDecimal parseBigDecimal(char[] arr, int start, int end) {
        try {
            return new BigDecimal(arr, start, end);
        } catch (NumberFormatException e) {
            String s = new String(arr, start, end);
            throw new NumberFormatException(SerializationUtils.concatThreeStrings("Value \"", s, "\" can not be represented as BigDecimal"));
        }
    }

    /**
     * end is a digit count and every char must be '0' to '9'. Counts 1 to 9 are read in full; for
     * example, "1234567" adds five digits, leaves 3, then adds two more to give 1234567. Larger
     * counts read only the first nine.
     */
    public static int parseDigits(char[] arr, int start, int end) {
        int a = (arr[start] - '0');

        if (end > 4) {
            a = (a * 10) + (arr[start + 1] - '0');
            a = (a * 10) + (arr[start + 2] - '0');
            a = (a * 10) + (arr[start + 3] - '0');
            a = (a * 10) + (arr[start + 4] - '0');
            end -= 4;
            start += 4;

            // With nine or more digits, the last four are added here and the method returns.
            if (end > 4) {
                a = (a * 10) + (arr[start + 1] - '0');
                a = (a * 10) + (arr[start + 2] - '0');
                a = (a * 10) + (arr[start + 3] - '0');
                a = (a * 10) + (arr[start + 4] - '0');
                return a;
            }
        }
        
        // Adds up to three more digits for whatever the block above did not read.
        if (end > 1) {
            a = (a * 10) + (arr[start + 1] - '0');
            if (end > 2) {
                a = (a * 10) + (arr[start + 2] - '0');
                if (end > 3) {
                    a = (a * 10) + (arr[start + 3] - '0');
                }
            }
        }
        return a;
    }
}
