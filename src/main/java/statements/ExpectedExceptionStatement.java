/*
 * Wraps another statement and passes only when it throws the expected exception type or a subtype.
 * A mismatched AssumptionViolation is rethrown unchanged. Any other mismatched throwable is
 * wrapped in an Exception naming both types. A normal return fails with an AssertionError.
 */
package statements;

import assume.AssumptionViolation;
import runner.Statement;

public class ExpectedExceptionStatement extends Statement {
    private final Statement next;

    private final Class<? extends Throwable> expected;

    public ExpectedExceptionStatement(Statement next, Class<? extends Throwable> expected) {
        this.next= next;
        this.expected= expected;
    }

    @Override
    public void evaluate() throws Throwable {
        boolean expectedExceptionWasNotThrown= true;
        try {
            next.evaluate();
        } catch (AssumptionViolation e) {
            expectedExceptionWasNotThrown= false;
            // Rethrown as is, so callers still see the assumption violation itself rather than a
            // wrapped failure.
            if (!expected.isAssignableFrom(e.getClass())) {
                throw e;
            }
        } catch (Throwable e) {
            expectedExceptionWasNotThrown= false;
            if (!expected.isAssignableFrom(e.getClass())) {
                String message= "Unexpected exception, expected<" + expected
                        .getName() + "> but was<" + e.getClass().getName() + ">";
                throw new Exception(message, e);
            }
        }

        if (expectedExceptionWasNotThrown) {
            throw new AssertionError(
                    "Expected exception: " + expected.getName());
        }
    }
}
