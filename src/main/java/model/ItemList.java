/*
 * Holds a list of CategoryWord. getItems returns that same list reference, so changes made through
 * it are shared.
 */
package model;

import app.game.CategoryWord;

import java.util.List;

public class ItemList {
	protected List<CategoryWord> items;

	public ItemList(List<CategoryWord> items) {
		this.items = items;
	}

	/**
	 * @return the items
	 */
	public List<CategoryWord> getItems() {
		return this.items;
	}
}
