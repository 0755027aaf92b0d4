/*
 * One chat line: who sent it and its text, kept by GameManager.
 */
package app.game;

import players.Favorite;

public class ChatMessage {
    public Favorite sender;
    public String text;

    public ChatMessage(Favorite sender, String text) {
        this.sender = sender;
        this.text = text;
    }
}
