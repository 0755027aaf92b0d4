package actions;

/**
 * Screens of a game room, in the order they are added to the screen flipper, so each is also its
 * child index; the LAN game names the same screens in English. A player's state in a live room
 * (PlayerState.capacity) is the screen that player is on.
 */
public final class Actions {

    public static final int LOBBY = 0;
    public static final int SORTEO = 1;
    public static final int JUEGO = 2;
    public static final int RESULTADOS = 3;
    public static final int PUNTAJES = 4;

    /**
     * The English names equal the Spanish ones, so either picks the same flipper child.
     */
    public static final int DRAW = SORTEO;
    public static final int GAME = JUEGO;
    public static final int ROUND = RESULTADOS;
    public static final int SCORES = PUNTAJES;

    /** A new game, room view or player starts in the lobby. */
    public static final int DEFAULT = LOBBY;
    public static final int DEFAULT_COLOR = LOBBY;

    /**
     * Player states reuse the screen indices. REVIEWED, INACTIVE and RESUMING (5 to 7) lie past
     * the last screen (4), so no flipper child matches them.
     */
    public static final int COUNTDOWN = LOBBY;
    public static final int READY = LOBBY;
    public static final int STARTED = SORTEO;
    public static final int ACTIVE = JUEGO;
    public static final int PLAYING = JUEGO;
    public static final int WAITING = RESULTADOS;
    public static final int FINISHED = PUNTAJES;
    public static final int REVIEWED = 5;
    public static final int INACTIVE = 6;
    public static final int RESUMING = 7;

    /** Screens outside a room: the challenge hub and the LAN settings. */
    public static final int CHALLENGES = 8;
    public static final int CONFIGURE = 9;

    private Actions() {
    }
}
