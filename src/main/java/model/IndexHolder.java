/*
 * Holds an int index in a public field that callers may change.
 */
package model;

public class IndexHolder {
	public int index;

	public IndexHolder(int index) {
		this.index = index;
	}
}
