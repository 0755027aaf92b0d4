package io;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * LineReader over a BufferedReader, as used on socket input streams.
 */
public class BufferedLineReader implements LineReader {

	private final BufferedReader reader;

	public BufferedLineReader(BufferedReader reader) {
		this.reader = reader;
	}

	@Override
	public String readLine() throws IOException {
		// Returns null at end of stream, which meets LineReader's contract for a closed peer.
		return reader.readLine();
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
