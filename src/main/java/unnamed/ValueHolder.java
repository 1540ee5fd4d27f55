/*
 * Contract for an object that supplies one value through getValue.
 */
package unnamed;

public interface ValueHolder {
    Object getValue();
}
