/*
 * A step run by RunnerChain, which passes itself so the step can call runNext when done.
 */
package app.core;

public interface ChainRunner {
    void run(RunnerChain chain);
    int getId();
}
