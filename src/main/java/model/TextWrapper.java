/*
 * Holds one string, set at construction and returned by its getter.
 */
package model;

public class TextWrapper {
	String text;

	public TextWrapper(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
