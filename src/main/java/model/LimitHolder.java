/*
 * Holds an int limit in a public field that callers can write.
 */
package model;

public class LimitHolder {
	public int limit;

	public LimitHolder(int limit) {
		this.limit = limit;
	}
}
