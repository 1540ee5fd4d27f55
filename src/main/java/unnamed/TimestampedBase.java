/*
 * Abstract record base adding a mutable timestamp held as a long.
 */
package unnamed;

public abstract class TimestampedBase extends BaseRecord {

    public long timestamp;
}
