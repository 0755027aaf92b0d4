package events;

/**
 * The live room asks for the current player's data.
 */
public class PlayerRequestEvent {
}
