/*
 * Declares a byte source that is both a Source and a ReadableByteChannel, with buffered-count
 * queries, required-byte checks, typed and UTF-8 reads, and skipping.
 */
package unnamed;

import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;

import okio.ByteString;

public interface BufferedSource
extends Source, ReadableByteChannel
{
	long bytesBuffered();

	void require(long byteCount);

	InputStream inputStream();

	short readShort();

	byte readByte();

	int readInt();

	String readUtf8(long byteCount);

	String readUtf8Line();

	ByteString readByteString(long byteCount);

	void skip(long byteCount);
}
