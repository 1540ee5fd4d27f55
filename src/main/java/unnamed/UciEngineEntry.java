/*
 * Immutable pair of an engine's display name and the path of its binary; neither value is checked.
 */
package unnamed;

/**
 * An engine offered by an engine-provider app: its name and the absolute path of its binary.
 */
public final class UciEngineEntry {
    public final String name;
    public final String path;

    public UciEngineEntry(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
