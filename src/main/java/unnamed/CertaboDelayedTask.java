/*
 * One Runnable class serves two delayed steps, chosen by kind, and both change fields of the
 * shared driver; any kind other than 0 behaves as kind 1.
 */
package unnamed;

/**
 * Steps after a Certabo board connects (CertaboBoardDriver.pause): kind 0 (600 ms) marks the board
 * connected and reports its id; kind 1 (3 s) falls back to single colour LEDs when no LED type was
 * detected from the stream.
 */
public final class CertaboDelayedTask implements Runnable {
    public final CertaboBoardDriver driver;
    public final byte kind;

    public CertaboDelayedTask(CertaboBoardDriver driver, byte kind) {
        this.driver = driver;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            driver.connected = true;
            driver.onEBoardId("Certabo");
        } else if (!driver.ledsDetected.get()) {
            driver.onLedTypeDetected(false);
        }
    }
}
