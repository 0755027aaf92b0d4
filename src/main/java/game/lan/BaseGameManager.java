package game.lan;

/**
 * Superclass of LanGameManager; the code calls no member of its own.
 */
public abstract class BaseGameManager {
}
