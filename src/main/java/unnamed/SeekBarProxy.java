/*
 * Forwards each selected or removed index to SeekBarController's static notify methods, passing
 * the owner given at construction.
 */
package unnamed;

public class SeekBarProxy extends ContentHolder {

    public final SeekBarController owner;

    public SeekBarProxy(SeekBarController seekBarController) {
        super(seekBarController, (byte) 8);
        owner = seekBarController;
    }

    @Override
    public final void onIndexSelected(int i) {
        SeekBarController.notifySelected(owner, i);
    }

    @Override
    public final void onIndexRemoved(int i) {
        SeekBarController.notifyRemoved(owner, i);
    }
}
