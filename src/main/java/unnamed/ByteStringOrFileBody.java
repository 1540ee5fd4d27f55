/*
 * Supplies an HTTP request body from either an in-memory byte string or a file, chosen by the kind
 * byte given at construction. Kind 0 treats content as a ByteString and every other kind as a
 * File. contentLength and writeTo both cast by that rule, so content and kind must agree. The
 * media type is reported unchanged for both kinds.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.logging.Logger;

import okio.ByteString;

public final class ByteStringOrFileBody extends RequestBody {


    /**
     * Holds a ByteString when kind is 0 and a File otherwise; a mismatch fails with
     * ClassCastException when the body is measured or written.
     */
    public final Object content;
    public final byte kind;
    public final MediaType mediaType;

    public ByteStringOrFileBody(MediaType mediaType, Object byteString, byte kind) {
        this.kind=kind;
        this.mediaType = mediaType;
        this.content = byteString;
    }

    @Override
    public final long contentLength() {
        byte b = this.kind;
        Object obj = content;
        switch (b){
            case 0:
                return ((ByteString) obj).k();
            default:
                return ((File) obj).length();
        }

    }

    @Override
    public final MediaType contentType() {
        switch (this.kind){
            case 0:
                return mediaType;
            default:
                return mediaType;
        }

    }

    @Override
    public final void writeTo(BufferedSink sink) throws FileNotFoundException {
        byte b = this.kind;
        Object obj = content;
        switch (b){
            case 0:
                ByteString byteString = (ByteString) obj;
                // The sink must be a RealBufferedSink, because its buffer and closed flag are used
                // directly.
                RealBufferedSink w = (RealBufferedSink) sink;
                if (!w.closed) {
                    okio.Buffer buffer = w.buffer;
                    if (byteString != null) {
                        byteString.p(buffer);
                        // After the bytes are copied into the buffer, full segments are pushed
                        // onward and only a partial segment stays buffered.
                        w.emitCompleteSegments();
                    } else {
                        ArgumentChecker.fail("byteString == null");
                    }
                } else {
                    StateChecker.fail("closed");
                }
                return;
            default:
                InputStreamSource source = null;
                try {
                    File file = (File) obj;
                    Logger logger = OkioJvm.logger;
                    // The file is opened only at write time, so a file removed after construction
                    // surfaces here as FileNotFoundException.
                    FileInputStream stream = new FileInputStream(file);
                    Timeout timeout = new Timeout();
                    source = new InputStreamSource(timeout, stream);
                    RealBufferedSink fileSink = (RealBufferedSink) sink;
                    fileSink.writeAll(source);
                    return;
                } finally {
                    Util.closeQuietly(source);
                }
        }

    }
}
