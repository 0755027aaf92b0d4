package events;

/**
 * The connection to the live room was lost.
 */
public class InexpectedShutDownEvent {
}
