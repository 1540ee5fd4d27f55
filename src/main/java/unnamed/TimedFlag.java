/*
 * Mutable pair of a boolean flag and a long timestamp, defaulting to false and zero.
 */
package unnamed;

public final class TimedFlag {

    public boolean active;
    public long timestamp;

}
