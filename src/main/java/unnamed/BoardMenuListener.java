package unnamed;

/**
 * A screen that hosts a Board and takes its moves.
 */
public interface BoardMenuListener extends MoveListener {
}
