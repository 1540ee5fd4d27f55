/*
 * Callback for removing, scaling or selecting an item by index.
 */
package unnamed;

public interface IndexListener
{
    void onIndexRemoved(int i);

    void onIndexScaled(int i, float f);

    void onIndexSelected(int i);
}
