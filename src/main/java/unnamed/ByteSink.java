/*
 * Interface for a consumer that takes byte arrays and can be told to stop.
 */
package unnamed;

public interface ByteSink {
	void write(byte[] array);

	void stop();
}
