/*
 * Pairs a player with a seat number, which stays 0 until assigned.
 */
package app.model;

public class PlayerSlot {

    public Player player;

    public int seat;

    public PlayerSlot(Player player) {
        this.player = player;
    }
}
