/*
 * A RandomSource subclass that adds no members of its own.
 */
package unnamed;

public final class CarouselEmptyHolder extends RandomSource {
}
