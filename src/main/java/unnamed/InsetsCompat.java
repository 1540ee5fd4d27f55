/*
 * Immutable four-edge inset value that converts to and from android.graphics.Insets. of returns
 * the shared EMPTY instance for all-zero edges, union takes the larger value per edge, and
 * equality and hashing use all four fields.
 */
package unnamed;

import android.graphics.Insets;

public final class InsetsCompat {
    public static final InsetsCompat EMPTY = new InsetsCompat(0, 0, 0, 0);
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public InsetsCompat(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static InsetsCompat union(InsetsCompat a, InsetsCompat b) {
        // Per-edge maximum, e.g. (10,0,5,0) with (4,8,5,0) gives (10,8,5,0).
        return of(
                Math.max(a.left, b.left),
                Math.max(a.top, b.top),
                Math.max(a.right, b.right),
                Math.max(a.bottom, b.bottom));
    }

    public static InsetsCompat of(int left, int top, int right, int bottom) {
        // All-zero edges reuse EMPTY; a zero instance built with the constructor is a different
        // object but still equal.
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return EMPTY;
        }
        return new InsetsCompat(left, top, right, bottom);
    }

    public static InsetsCompat fromPlatform(Insets insets) {
        // Goes through of, so zero platform insets map to EMPTY.
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    public Insets toPlatform() {
        return Insets.of(left, top, right, bottom);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InsetsCompat insets = (InsetsCompat) o;
        return bottom == insets.bottom
                && left == insets.left
                && right == insets.right
                && top == insets.top;
    }

    @Override
    public int hashCode() {
        // Combines the fields in left, top, right, bottom order with multiplier 31, using the same
        // fields as equals.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }

    @Override
    public String toString() {
        return "Insets{"
                + "left="
                + left
                + ", top="
                + top
                + ", right="
                + right
                + ", bottom="
                + bottom
                + '}';
    }
}
