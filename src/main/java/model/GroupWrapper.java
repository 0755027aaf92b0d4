/*
 * Holds one WordItem, set at construction and returned by its getter.
 */
package model;

import app.game.WordItem;

public class GroupWrapper {
	WordItem group;

	public GroupWrapper(WordItem group) {
		this.group = group;
	}

	public WordItem getGroup() {
		return group;
	}
}
