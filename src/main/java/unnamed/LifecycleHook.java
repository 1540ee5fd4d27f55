/*
 * Base task with an optional onStart step and a required execute step.
 */
package unnamed;

public abstract class LifecycleHook {
    public void onStart() {
    }
    public abstract void execute();
}
