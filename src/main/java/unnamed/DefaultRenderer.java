/*
 * Declares no members; all behavior comes from DefaultBase.
 */
package unnamed;

public final class DefaultRenderer extends DefaultBase {
}
