/*
 * Decompresses a deflate stream read from a FileBody into the caller's buffer, one inflate call
 * per read. The inflater reads straight from the source's head segment, and bytesInInflater
 * records how many of those bytes the source has not yet skipped. Consumed input is skipped before
 * each refill and at stream end, which keeps source and inflater in step. read returns the
 * inflated byte count or -1 at the end of the stream, and throws EOFException when input runs out
 * before the stream finishes. close ends the inflater and closes the source.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class InflaterSource implements Source {

    /**
     * Source bytes handed to the inflater that the source has not yet skipped.
     */
    public int bytesInInflater;
    public boolean closed;
    public final Inflater inflater;
    public final FileBody source;

    public InflaterSource(FileBody fileBody, Inflater inflater) {
        this.source = fileBody;
        this.inflater = inflater;
    }

    @Override
    public final void close() throws IOException {
        // Later closes return early, so the inflater is ended and the source closed only once.
        if (closed) {
            return;
        }
        inflater.end();
        closed = true;
        source.close();
    }

    @Override
    public final long read(okio.a buffer, long byteCount) {
        try {
            if (closed) {
                Logger2.log("closed");
                return 0L;
            }
            if (byteCount == 0) {
                return 0L;
            }
            while (true) {
                boolean exhausted = false;
                Inflater inflater = this.inflater;
                if (inflater.needsInput()) {
                    int pending = this.bytesInInflater;
                    FileBody fileBody = this.source;
                    // give back to the source what the inflater has already consumed
                    if (pending != 0) {
                        // needsInput normally means nothing remains, so usually all pending bytes
                        // are skipped: 100 pending and 0 remaining skips 100 and leaves the count
                        // at 0.
                        int consumed = pending - inflater.getRemaining();
                        this.bytesInInflater -= consumed;
                        fileBody.skip(consumed);
                    }
                    if (inflater.getRemaining() != 0) {
                        Logger2.log("?");
                        return 0L;
                    }
                    if (fileBody.exhausted()) {
                        exhausted = true;
                    } else {
                        // The inflater reads the head segment's array in place; those bytes stay
                        // in the source until a later round skips them.
                        BufferSegment head = fileBody.buffer.a;
                        int limit = head.limit;
                        int pos = head.pos;
                        int available = limit - pos;
                        this.bytesInInflater = available;
                        inflater.setInput(head.data, pos, available);
                    }
                }
                try {
                    BufferSegment tail = buffer.s(1);
                    // Bounded by byteCount and by offset 8192 in the segment; for example, limit
                    // 8000 and byteCount 1000 gives 192.
                    int toRead = (int) Math.min(byteCount, 8192 - tail.limit);
                    int inflated = inflater.inflate(tail.data, tail.limit, toRead);
                    if (inflated > 0) {
                        tail.limit += inflated;
                        long count = inflated;
                        buffer.b += count;
                        return count;
                    }
                    // No output while the stream is neither finished nor awaiting a dictionary
                    // means more input is needed, so the loop refills; if the source was already
                    // exhausted, that is an early end.
                    if (!inflater.finished() && !inflater.needsDictionary()) {
                        if (exhausted) {
                            throw new EOFException("source exhausted prematurely");
                        }
                    } else {
                        // At the end of the stream, or when a dictionary is needed, the consumed
                        // input is skipped so any trailing source bytes stay unread, and -1 is
                        // returned.
                        int remaining = this.bytesInInflater;
                        if (remaining != 0) {
                            int consumed = remaining - inflater.getRemaining();
                            this.bytesInInflater -= consumed;
                            this.source.skip(consumed);
                        }
                        // A tail segment left empty by this read is detached and handed to
                        // HexUtils.recycle.
                        if (tail.pos == tail.limit) {
                            buffer.a = tail.unlink();
                            HexUtils.recycle(tail);
                        }
                        return -1L;
                    }
                } catch (DataFormatException e) {
                    // Corrupt compressed data surfaces as an IOException that wraps the
                    // DataFormatException.
                    throw new IOException(e);
                }
            }
        } catch (Throwable thrown) {
            // Every throwable, checked or not, is rethrown unchanged, because read declares no
            // checked exceptions.
            throw rethrow(thrown);
        }
    }

    @Override
    public final Timeout timeout() {
        return this.source.upstream.timeout();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
