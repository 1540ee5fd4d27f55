/*
 * Keeps bytes in fixed 8192-byte segments linked into a circular doubly linked list, where the
 * readable bytes run from pos to limit. share lets segments reuse one array, and writeTo moves
 * bytes between segments, compacting the target segment first when its tail is full.
 */
package unnamed;

public final class BufferSegment {
    public final byte[] data;
    public int pos;
    public int limit;
    public BufferSegment prev;
    public BufferSegment next;
    public boolean shared;
    public final boolean owner;

    public BufferSegment() {
        this.data = new byte[8192];
        this.owner = true;
        this.shared = false;
    }

    public BufferSegment(byte[] data, int pos, int limit) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.owner = false;
        this.shared = true;
    }

    public final BufferSegment popHead() {
        BufferSegment next = this.next;
        // A segment linked only to itself is the last one, so null is returned instead of the
        // segment itself.
        if (next == this) {
            next = null;
        }

        BufferSegment prev = this.prev;
        prev.next = this.next;
        this.next.prev = prev;
        this.next = null;
        this.prev = null;
        return next;
    }

    public final void push(BufferSegment segment) {
        segment.prev = this;
        segment.next = this.next;
        this.next.prev = segment;
        this.next = segment;
    }

    public final BufferSegment share() {
        // Marking the original shared stops writeTo from compacting it, because the new segment
        // reads the same array from pos to limit.
        this.shared = true;
        return new BufferSegment(this.data, this.pos, this.limit);
    }

    public final void writeTo(BufferSegment sink, int byteCount) {
        if (!sink.owner) {
            throw new IllegalArgumentException();
        }

        int limit = sink.limit;
        if (limit + byteCount > 8192) {
            if (sink.shared) {
                throw new IllegalArgumentException();
            }

            int pos = sink.pos;
            // Compaction shifts the unread bytes to index 0. For example, with pos 8000, limit
            // 8192 and byteCount 100, the 192 unread bytes move down, limit becomes 192, and it
            // reaches 292 after the copy.
            if (limit + byteCount - pos > 8192) {
                throw new IllegalArgumentException();
            }

            System.arraycopy(sink.data, pos, sink.data, 0, limit - pos);
            sink.limit = limit - pos;
            sink.pos = 0;
        }

        System.arraycopy(this.data, this.pos, sink.data, sink.limit, byteCount);
        sink.limit += byteCount;
        this.pos += byteCount;
    }
}
