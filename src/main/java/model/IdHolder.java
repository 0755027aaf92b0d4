/*
 * Holds an int id that getId returns and code in this package can read directly.
 */
package model;

public class IdHolder {
	int id;

	public IdHolder(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}
}
