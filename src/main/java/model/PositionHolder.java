/*
 * Holds an int position in a public field that callers can write.
 */
package model;

public class PositionHolder {
	public int position;

	public PositionHolder(int position) {
		this.position = position;
	}
}
