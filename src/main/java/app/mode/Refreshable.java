/*
 * An interface with a single method, reset, and no arguments.
 */
package app.mode;

public interface Refreshable {
    void reset();
}
