/*
 * Returns the Random kept in a RandomThreadLocal holder, casting the Object that its get()
 * returns.
 */
package unnamed;

import java.util.Random;

public final class ThreadLocalRandomSource extends RandomSource {
    public final RandomThreadLocal randomHolder = new RandomThreadLocal((byte) 0);

    @Override
    public final Random getRandom() {
        Object obj = randomHolder.get();
        return (Random) obj;
    }
}
