/*
 * Writes int and long values as ASCII decimal into a byte or char array, starting at a given
 * index, and returns the index just past the last character written. Precomputed tables give the
 * three digits of every value 0–999, so numbers are emitted in groups of three: the leading group
 * trimmed of zeros, later groups zero-padded. The int writers hand Integer.MIN_VALUE to the long
 * writers, and the long writers send anything else in int range back to the int writers. The
 * caller must supply room for up to 11 characters for an int and 20 for a long.
 */
package unnamed;

public abstract class DecimalWriter {
    /**
     * Byte copy of lowerDigits, so the byte writers read padded groups without casting each char.
     */
    public static final byte[] digitBytes;
    /**
     * Long.MIN_VALUE cannot be negated, so its text is copied whole instead.
     */
    public static final String MIN_LONG_STRING = String.valueOf(Long.MIN_VALUE);
    // Three digits for each value 0-999 in slots of four; leading zeros are stored as '\0'
    public static final char[] upperDigits = new char[4000];
    // Same layout with leading zeros kept
    public static final char[] lowerDigits = new char[4000];

    static {
        // Value v occupies slots 4v to 4v+2, and the fourth slot of each group stays '\0'. For 42
        // (offset 168), upperDigits holds '\0','4','2' and lowerDigits holds '0','4','2'. The ones
        // digit is always stored, so 0 still yields '0'.
        int offset = 0;
        for (int i = 0; i < 10; i++) {
            // 48 is '0', so adding it turns a digit into its character.
            char hundreds = (char) (i + 48);
            char leadHundreds = i == 0 ? '\0' : hundreds;
            for (int j = 0; j < 10; j++) {
                char tens = (char) (j + 48);
                char leadTens = i == 0 && j == 0 ? '\0' : tens;
                for (int k = 0; k < 10; k++) {
                    char ones = (char) (k + 48);
                    upperDigits[offset] = leadHundreds;
                    upperDigits[offset + 1] = leadTens;
                    upperDigits[offset + 2] = ones;
                    lowerDigits[offset] = hundreds;
                    lowerDigits[offset + 1] = tens;
                    lowerDigits[offset + 2] = ones;
                    offset += 4;
                }
            }
        }
        digitBytes = new byte[4000];
        for (int index = 0; index < 4000; index++) {
            digitBytes[index] = (byte) lowerDigits[index];
        }
    }

    /**
     * Writes exactly three digits, zero-padded, so 5 becomes "005", and returns index + 3. value
     * must be 0–999, because value << 2 indexes the 4000-entry table.
     */
    public static int putBytesGroup(int value, int index, byte[] buffer) {
        int shiftedValue = value << 2;
        buffer[index] = digitBytes[shiftedValue];
        buffer[index + 1] = digitBytes[shiftedValue + 1];
        buffer[index + 2] = digitBytes[shiftedValue + 2];
        return index + 3;
    }

    /**
     * Char counterpart of putBytesGroup.
     */
    public static int putCharGroup(char[] buffer, int value, int index) {
        int shiftedValue = value << 2;
        buffer[index] = lowerDigits[shiftedValue];
        buffer[index + 1] = lowerDigits[shiftedValue + 1];
        buffer[index + 2] = lowerDigits[shiftedValue + 2];
        return index + 3;
    }

    /**
     * Writes one to three digits and skips the '\0' markers: 42 writes "42" and returns index + 2,
     * while 0 writes "0". Used only for the most significant group.
     */
    public static int putTrimmedBytes(int value, int index, byte[] buffer) {
        int shiftedValue = value << 2;
        char firstDigit = upperDigits[shiftedValue];
        int newIndex = index;
        if (firstDigit != 0) {
            buffer[newIndex] = (byte) firstDigit;
            newIndex = index + 1;
        }
        char secondDigit = upperDigits[shiftedValue + 1];
        if (secondDigit != 0) {
            buffer[newIndex] = (byte) secondDigit;
            newIndex++;
        }
        buffer[newIndex] = (byte) upperDigits[shiftedValue + 2];
        return newIndex + 1;
    }

    /**
     * Char counterpart of putTrimmedBytes.
     */
    public static int putTrimmedChars(char[] buffer, int value, int index) {
        int shiftedValue = value << 2;
        char firstDigit = upperDigits[shiftedValue];
        int newIndex = index;
        if (firstDigit != 0) {
            buffer[newIndex] = firstDigit;
            newIndex = index + 1;
        }
        char secondDigit = upperDigits[shiftedValue + 1];
        if (secondDigit != 0) {
            buffer[newIndex] = secondDigit;
            newIndex++;
        }
        buffer[newIndex] = upperDigits[shiftedValue + 2];
        return newIndex + 1;
    }

    public static int writeIntBytes(int value, int index, byte[] buffer) {
        int newIndex;
        // Negating Integer.MIN_VALUE overflows back to itself, so it goes to the long writer,
        // which prints it without calling back here.
        if (value < 0) {
            if (value == Integer.MIN_VALUE) {
                return writeLongBytes(value, buffer, index);
            }
            buffer[index] = (byte) 45;
            value = -value;
            newIndex = index + 1;
        } else {
            newIndex = index;
        }
        // Below a million, the value is written as one digit, as up to three trimmed digits, or as
        // a trimmed thousands group followed by a padded group: 12345 writes "12" then "345".
        if (value < 1000000) {
            if (value < 1000) {
                if (value < 10) {
                    buffer[newIndex] = (byte) (value + 48);
                    return newIndex + 1;
                }
                return putTrimmedBytes(value, newIndex, buffer);
            }
            int quotient = value / 1000;
            return putBytesGroup(value - (quotient * 1000), putTrimmedBytes(quotient, newIndex, buffer), buffer);
        }
        // At a billion or more the leading digit can only be 1 or 2, since Integer.MAX_VALUE is
        // 2147483647. It is written first and subtracted, leaving nine digits as three padded
        // groups: 2000000005 gives '2', then "000", "000" and "005".
        boolean truncated = value >= 1000000000;
        if (truncated) {
            if ((value - 1000000000) >= 1000000000) {
                value -= 2000000000;
                buffer[newIndex] = (byte) 50;
                newIndex++;
            } else {
                value -= 1000000000;
                buffer[newIndex] = (byte) 49;
                newIndex++;
            }
        }
        // Below a billion the top group is trimmed: 1234567 gives quotient2 1234 and quotient3 1,
        // written as "1", "234" and "567".
        int quotient2 = value / 1000;
        int quotient3 = quotient2 / 1000;
        return putBytesGroup(value - (quotient2 * 1000), putBytesGroup(quotient2 - (quotient3 * 1000), truncated ? putBytesGroup(quotient3, newIndex, buffer) : putTrimmedBytes(quotient3, newIndex, buffer), buffer), buffer);
    }

    /**
     * Char counterpart of writeIntBytes, with the same branches.
     */
    public static int writeIntChars(char[] buffer, int value, int index) {
        int newIndex;
        if (value < 0) {
            if (value == Integer.MIN_VALUE) {
                return writeLongChars(value, buffer, index);
            }
            buffer[index] = '-';
            value = -value;
            newIndex = index + 1;
        } else {
            newIndex = index;
        }
        if (value < 1000000) {
            if (value < 1000) {
                if (value < 10) {
                    buffer[newIndex] = (char) (value + 48);
                    return newIndex + 1;
                }
                return putTrimmedChars(buffer, value, newIndex);
            }
            int quotient = value / 1000;
            return putCharGroup(buffer, value - (quotient * 1000), putTrimmedChars(buffer, quotient, newIndex));
        }
        boolean truncated = value >= 1000000000;
        if (truncated) {
            if ((value - 1000000000) >= 1000000000) {
                value -= 2000000000;
                buffer[newIndex] = '2';
                newIndex++;
            } else {
                value -= 1000000000;
                buffer[newIndex] = '1';
                newIndex++;
            }
        }
        int quotient2 = value / 1000;
        int quotient3 = quotient2 / 1000;
        return putCharGroup(buffer, value - (quotient2 * 1000), putCharGroup(buffer, quotient2 - (quotient3 * 1000), truncated ? putCharGroup(buffer, quotient3, newIndex) : putTrimmedChars(buffer, quotient3, newIndex)));
    }

    public static int writeLongBytes(long value, byte[] buffer, int index) {
        int newIndex;
        if (value < 0) {
            // Only values strictly greater than Integer.MIN_VALUE return to writeIntBytes.
            // Integer.MIN_VALUE itself continues here, which stops the two methods from calling
            // each other endlessly.
            if (value > -2147483648L) {
                return writeIntBytes((int) value, index, buffer);
            }
            if (value == Long.MIN_VALUE) {
                char[] bytes = MIN_LONG_STRING.toCharArray();
                for (char ch : bytes) {
                    buffer[index] = (byte) ch;
                    index++;
                }
                return index;
            }
            buffer[index] = (byte) 45;
            value = -value;
            newIndex = index + 1;
        } else if (value <= 2147483647L) {
            return writeIntBytes((int) value, index, buffer);
        } else {
            newIndex = index;
        }
        // Counts the digits, starting at 10 because the value is above the int range. The divisor
        // is multiplied by ten, as (d << 1) + (d << 3), while the value reaches it, stopping at
        // 19, the length of Long.MAX_VALUE, before the divisor would overflow. For 12345678901,
        // width becomes 11.
        int width = 10;
        long divisor = 10000000000L;
        while (value >= divisor && width != 19) {
            divisor = (divisor << 1) + (divisor << 3);
            width++;
        }
        int newIndex2 = newIndex + width;
        int end = newIndex2;
        // Groups are filled from the right, with long division while the value exceeds the int
        // range and then int division. For 12345678901, "901" goes at index+8, then "678" and
        // "345", and the trimmed head "12" lands at index; width equals the digit count, so the
        // head exactly fills the gap.
        while (value > 2147483647L) {
            long quotient = value / 1000;
            end -= 3;
            putBytesGroup((int) (value - (1000 * quotient)), end, buffer);
            value = quotient;
        }
        int current32 = (int) value;
        while (current32 >= 1000) {
            end -= 3;
            int quotient2 = current32 / 1000;
            putBytesGroup(current32 - (quotient2 * 1000), end, buffer);
            current32 = quotient2;
        }
        // For Integer.MIN_VALUE, negated to 2147483648, width is 10: "648", "483" and "147" are
        // placed first and "2" is written here.
        putTrimmedBytes(current32, newIndex, buffer);
        return newIndex2;
    }

    /**
     * Char counterpart of writeLongBytes.
     */
    public static int writeLongChars(long value, char[] buffer, int index) {
        int newIndex;
        if (value < 0) {
            if (value > -2147483648L) {
                return writeIntChars(buffer, (int) value, index);
            }
            if (value == Long.MIN_VALUE) {
                // toCharArray is used only for the length; getChars does the copy.
                char[] bytes = MIN_LONG_STRING.toCharArray();
                int length = bytes.length;
                MIN_LONG_STRING.getChars(0, length, buffer, index);
                return index + length;
            }
            buffer[index] = '-';
            value = -value;
            newIndex = index + 1;
        } else if (value <= 2147483647L) {
            return writeIntChars(buffer, (int) value, index);
        } else {
            newIndex = index;
        }
        int width = 10;
        long divisor = 10000000000L;
        while (value >= divisor && width != 19) {
            divisor = (divisor << 1) + (divisor << 3);
            width++;
        }
        int newIndex2 = newIndex + width;
        int end = newIndex2;
        while (value > 2147483647L) {
            long quotient = value / 1000;
            end -= 3;
            putCharGroup(buffer, (int) (value - (1000 * quotient)), end);
            value = quotient;
        }
        int current32 = (int) value;
        while (current32 >= 1000) {
            end -= 3;
            int quotient2 = current32 / 1000;
            putCharGroup(buffer, current32 - (quotient2 * 1000), end);
            current32 = quotient2;
        }
        putTrimmedChars(buffer, current32, newIndex);
        return newIndex2;
    }
}
