/*
 * Holds one SharedInstance, created once when the class is initialized.
 */
package unnamed;

public abstract class ConstantsHolder {

    public static final SharedInstance INSTANCE_HELPER = new SharedInstance();

}
