/*
 * Holds a start time and an end time as longs.
 */
package model;

public class TimeRange {
	private final long end;
	private final long start;

	/**
	 * The arguments come end first, then start, and nothing checks that start is no later than
	 * end.
	 */
	public TimeRange(long end, long start) {
		this.end = end;
		this.start = start;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}
}
