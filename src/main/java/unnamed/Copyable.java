/*
 * Marker interface with no members that extends Cloneable for implementers.
 */
package unnamed;

public interface Copyable extends Cloneable {
}
