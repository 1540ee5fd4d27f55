/*
 * Callback that receives one int array and returns nothing.
 */
package unnamed;

public interface IntArrayConsumer {
    void accept(int[] array);
}
