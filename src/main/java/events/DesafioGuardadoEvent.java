package events;

/**
 * A challenge was saved.
 */
public class DesafioGuardadoEvent {
}
