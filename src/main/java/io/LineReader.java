package io;

import java.io.IOException;

/**
 * Source of text lines for the LAN and live connections: a socket stream or an in-process queue.
 */
public interface LineReader {

	/**
	 * Next line without its line terminator, or null once the other side has closed.
	 */
	String readLine() throws IOException;

	/**
	 * This is this side's own closing, distinct from readLine's null for the peer's.
	 */
	void close() throws IOException;
}
