/*
 * Abstract board-state holder that adds a public Handler2 field for subclasses.
 */
package unnamed;

public abstract class AbstractDecoder extends BoardStateHolder {
   public Handler2 handler;
}
