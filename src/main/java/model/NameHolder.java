/*
 * Holds a name string in a protected field that has no getter.
 */
package model;

public class NameHolder {
	protected String name;

	public NameHolder(String name) {
		this.name = name;
	}
}
