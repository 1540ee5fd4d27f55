package unnamed;

/**
 * Checks up to four comparisons against 3-bit groups in flags. Bits 0-2 compare valueX with
 * anchorX, bits 4-6 valueX with anchorY, bits 8-10 valueY with anchorX, and bits 12-14 valueY with
 * anchorY. Within a group, 1 allows greater, 2 equal and 4 less. A zero group is skipped, and
 * every set group must allow its outcome.
 */
public final class GravityMatcher {
    public int flags;

    public int valueX;

    public int anchorX;

    public int valueY;

    public int anchorY;

    public final boolean matches() {
        int modeOf4 = 2;
        // Example: flags 2 with valueX 5 and anchorX 5 gives mode 2 and passes; valueX 6 gives
        // mode 1 and fails.
        if ((this.flags & 7) != 0) {
            int modeOf = this.valueX > this.anchorX ? 1 : this.valueX == this.anchorX ? 2 : 4;
            int flagBits = this.flags;
            if ((modeOf & flagBits) == 0) {
                return false;
            }
        }
        if ((this.flags & 112) != 0) {
            int modeOf2 = this.valueX > this.anchorY ? 1 : this.valueX == this.anchorY ? 2 : 4;
            int flagBits = this.flags;
            if ((modeOf2 << 4 & flagBits) == 0) {
                return false;
            }
        }
        if ((this.flags & 1792) != 0) {
            int modeOf3 = this.valueY > this.anchorX ? 1 : this.valueY == this.anchorX ? 2 : 4;
            int flagBits = this.flags;
            if ((modeOf3 << 8 & flagBits) == 0) {
                return false;
            }
        }
        if ((this.flags & 28672) != 0) {
            if (this.valueY > this.anchorY) {
                modeOf4 = 1;
            } else {
                modeOf4 = this.valueY != this.anchorY ? 4 : modeOf4;
            }
            return (modeOf4 << 12 & this.flags) != 0;
        }
        return true;
    }
}
