/*
 * Runs the wrapped statement and then every after method, even when the statement or an earlier
 * after method throws. Errors are collected in order and reported together by Failures.assertEmpty
 * once all have run.
 */
package statements;

import runner.Failures;
import runner.Statement;
import runner.TestMethod;

import java.util.ArrayList;
import java.util.List;

public class RunAfterStatement extends Statement {
    private final Statement next;
    private final List<TestMethod> afters;
    private final Object target;

    public RunAfterStatement(Statement next, List<TestMethod> afters, Object target) {
        this.next= next;
        this.afters= afters;
        this.target= target;
    }

    @Override
    public void evaluate() throws Throwable {
        List<Throwable> errors= new ArrayList<Throwable>();

        try {
            next.evaluate();
        } catch (Throwable e) {
            errors.add(e);
        } finally {
            // Each after runs in its own try, so one failing after does not skip the rest.
            for (TestMethod each : afters) {
                try {
                    invokeAfter(each);
                } catch (Throwable e) {
                    errors.add(e);
                }
            }
        }

        Failures.assertEmpty(errors);
    }

    protected void invokeAfter(TestMethod after) throws Throwable {
        after.invoke(target);
    }
}
