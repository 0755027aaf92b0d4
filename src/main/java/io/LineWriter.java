package io;

/**
 * Destination of text lines for the LAN and live connections: a socket stream or an in-process
 * queue. Write errors are not thrown; hasFailed reports them.
 */
public interface LineWriter {

	void println(String line);

	void flush();

	/**
	 * Callers check this after writing, since println and flush report nothing.
	 */
	boolean hasFailed();

	void close();
}
