/*
 * A statement that fails on every evaluation by throwing the throwable given at construction.
 */
package statements;

import runner.Statement;

public class ThrowStatement extends Statement {
    private final Throwable throwable;

    public ThrowStatement(Throwable throwable) {
        this.throwable= throwable;
    }

    @Override
    public void evaluate() throws Throwable {
        throw throwable;
    }
}
