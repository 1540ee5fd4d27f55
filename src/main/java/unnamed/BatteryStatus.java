/*
 * Holds a battery percentage and a Battery value as one mutable reading with value equality.
 */
package unnamed;

import com.talviro.chess.eboard.Battery;

/**
 * Battery level in percent and charge state reported by an e-board.
 */
public final class BatteryStatus {
    public int level;
    public Battery battery;

    public BatteryStatus(int level, Battery charging) {
        this.level = level;
        this.battery = charging;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BatteryStatus)) {
            return false;
        }
        BatteryStatus other = (BatteryStatus) obj;
        // The Battery values are compared by reference, so two readings match only when they have
        // the same level and the same Battery object.
        return level == other.level && battery == other.battery;
    }

    @Override
    public final int hashCode() {
        // Consistent with equals: level 80 with a null battery hashes to 80 * 31 = 2480.
        return level * 31 + (battery == null ? 0 : battery.hashCode());
    }

    @Override
    public final String toString() {
        return "BatteryStatus(level=" + level + ", battery=" + battery + ")";
    }
}
