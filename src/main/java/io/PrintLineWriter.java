package io;

import java.io.PrintStream;

/**
 * LineWriter over a PrintStream, as used on socket output streams.
 */
public class PrintLineWriter implements LineWriter {

	private final PrintStream out;

	public PrintLineWriter(PrintStream out) {
		this.out = out;
	}

	@Override
	public void println(String line) {
		out.println(line);
	}

	@Override
	public void flush() {
		out.flush();
	}

	@Override
	public boolean hasFailed() {
		// checkError flushes first and stays true once any write has failed, because PrintStream
		// swallows IOExceptions.
		return out.checkError();
	}

	@Override
	public void close() {
		out.close();
	}
}
