/*
 * Declares a closeable byte source that reads into an okio Buffer under a Timeout.
 */
package unnamed;

import java.io.Closeable;

import okio.Timeout;

public interface Source
extends Closeable
{
	Timeout timeout();

	long read(okio.Buffer sink, long byteCount);
}
