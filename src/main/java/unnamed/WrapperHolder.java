/*
 * Pairs an okio Sink with a new Buffer of its own and a flag that starts false.
 */
package unnamed;

import okio.Buffer;
import okio.Sink;

public final class WrapperHolder {
	public final Sink owner;
	public final Buffer buffer = new Buffer();
	public boolean flagged;

	public WrapperHolder(Sink ob) {
		this.flagged = false;
		this.owner = ob;
	}
}
