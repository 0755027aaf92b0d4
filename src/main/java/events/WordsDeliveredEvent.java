package events;

/**
 * The players' words of the live round were delivered.
 */
public class WordsDeliveredEvent {
}
