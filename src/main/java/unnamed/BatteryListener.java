/*
 * Callback through which a connected e-board's battery reading, level and charge state, reaches
 * its listener.
 */
package unnamed;

/**
 * Told when the connected e-board reports its battery.
 */
public interface BatteryListener {
    void onBatteryStatus(BatteryStatus status);
}
