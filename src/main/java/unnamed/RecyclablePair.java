package unnamed;

public final class RecyclablePair {

    public static final ObjectPool pool = new ObjectPool(20);
    public HolderInfo first;
    public HolderInfo second;
    public int count;

    public static RecyclablePair obtain() {
        RecyclablePair res = (RecyclablePair) pool.acquire();
        return res == null
                ? new RecyclablePair()
                : res;
    }
}
