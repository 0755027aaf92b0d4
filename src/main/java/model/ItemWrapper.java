/*
 * Holds one ChatMessage, set at construction and returned by its getter.
 */
package model;

import app.game.ChatMessage;

public class ItemWrapper {
	ChatMessage item;

	public ItemWrapper(ChatMessage item) {
		this.item = item;
	}

	public ChatMessage getItem() {
		return item;
	}
}
