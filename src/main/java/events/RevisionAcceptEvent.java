package events;

/**
 * The live room accepted the round's revision.
 */
public class RevisionAcceptEvent {
}
