/*
 * Abstract base that declares nothing beyond what it inherits from HexUtils.
 */
package unnamed;

public abstract class BoardProtocolBase extends HexUtils {
}
