/*
 * Wraps a byte stream and, at construction, reads up to its first four bytes to record in bom
 * which byte order mark it starts with. It then pushes those bytes back, so reads still begin at
 * the stream's first byte. Every InputStream method delegates straight to the pushback stream, and
 * an IOException during detection leaves the constructor as an unchecked throw.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public final class BomInputStream extends InputStream {
    public final PushbackInputStream source;
    public final ChessUiHelper bom;
    /** Set once the mark has been skipped, so it is skipped only once. */
    public boolean bomSkipped = false;

    public BomInputStream(InputStream inputStream) {
        try {
            if (inputStream == null) {
                throw new IllegalArgumentException("invalid input stream: null is not allowed");
            }
            // Capacity 4 matches the most bytes pushed back below; unreading more than the
            // capacity would throw.
            this.source = new PushbackInputStream(inputStream, 4);
            byte[] firstBytes = new byte[4];
            int read = this.source.read(firstBytes);
            // Detect the byte order mark; the read bytes are pushed back afterwards.
            if (read == 4 && firstBytes[0] == -1 && firstBytes[1] == -2 && firstBytes[2] == 0 && firstBytes[3] == 0) {
                this.bom = ChessUiHelper.UTF_32_LITTLE_ENDIAN;
            } else if (read == 4 && firstBytes[0] == 0 && firstBytes[1] == 0 && firstBytes[2] == -2 && firstBytes[3] == -1) {
                this.bom = ChessUiHelper.UTF_32_BIG_ENDIAN;
            } else if ((read == 3 || read == 4) && firstBytes[0] == -17 && firstBytes[1] == -69 && firstBytes[2] == -65) {
                this.bom = ChessUiHelper.UTF_8;
            } else if ((read == 2 || read == 3 || read == 4) && firstBytes[0] == -1 && firstBytes[1] == -2) {
                this.bom = ChessUiHelper.UTF_16_LITTLE_ENDIAN;
            } else if ((read == 2 || read == 3 || read == 4) && firstBytes[0] == -2 && firstBytes[1] == -1) {
                this.bom = ChessUiHelper.UTF_16_BIG_ENDIAN;
            } else {
                // Also reached at end of stream, where read is -1.
                this.bom = ChessUiHelper.NONE;
            }
            if (read > 0) {
                this.source.unread(firstBytes, 0, read);
            }
        } catch (IOException e) {
            // Throwing here keeps the catch block from completing normally, which the compiler
            // needs before the final fields count as assigned.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final int available() throws IOException {
        return this.source.available();
    }

    @Override
    public final void close() throws IOException {
        this.source.close();
    }

    /**
     * PushbackInputStream reports no mark support, so mark does nothing and reset throws
     * IOException.
     */
    @Override
    public final synchronized void mark(int readLimit) {
        this.source.mark(readLimit);
    }

    @Override
    public final boolean markSupported() {
        return this.source.markSupported();
    }

    @Override
    public final int read(byte[] bytes) throws IOException {
        return this.source.read(bytes, 0, bytes.length);
    }

    @Override
    public final synchronized void reset() throws IOException {
        this.source.reset();
    }

    @Override
    public final long skip(long n) throws IOException {
        return this.source.skip(n);
    }

    @Override
    public final int read() throws IOException {
        return this.source.read();
    }

    @Override
    public final int read(byte[] bytes, int offset, int length) throws IOException {
        return this.source.read(bytes, offset, length);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
