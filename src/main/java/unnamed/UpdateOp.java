/*
 * Mutable record of one queued adapter change; all fields start at zero and are assigned directly.
 */
package unnamed;

/**
 * One queued adapter change (as RecyclerView's AdapterHelper.UpdateOp): cmd 1 add, 2 remove,
 * 4 update, 8 move; for a move, itemCount holds the destination.
 */
public final class UpdateOp {
    public byte cmd;
    public int positionStart;
    public int itemCount;
}
