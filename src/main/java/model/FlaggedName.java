/*
 * Pairs a name with a boolean flag, both fixed at construction.
 */
package model;

public class FlaggedName {
	private final String name;
	private final boolean flag;

	public FlaggedName(String name, boolean flag) {
		this.name = name;
		this.flag = flag;
	}
}
