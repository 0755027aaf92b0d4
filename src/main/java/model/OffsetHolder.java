/*
 * Holds an int offset in a public field that callers can write.
 */
package model;

public class OffsetHolder {
	public int offset;

	public OffsetHolder(int offset) {
		this.offset = offset;
	}
}
