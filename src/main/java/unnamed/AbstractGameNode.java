/*
 * Abstract base that declares no members and only implements ValueFactory.
 */
package unnamed;

public abstract class AbstractGameNode implements ValueFactory {
}
