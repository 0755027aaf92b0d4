/*
 * Invokes each before method on the target in list order, then evaluates the wrapped statement.
 */
package statements;

import runner.Statement;
import runner.TestMethod;

import java.util.List;

public class RunBeforeStatement extends Statement {
    private final Statement next;
    private final List<TestMethod> befores;

    private final Object target;

    public RunBeforeStatement(Statement next, List<TestMethod> befores, Object target) {
        this.next= next;
        this.befores= befores;
        this.target= target;
    }

    @Override
    public void evaluate() throws Throwable {
        // The first before that throws ends the loop, so neither the later befores nor the wrapped
        // statement run.
        for (TestMethod before : befores) {
            invokeBefore(before);
        }
        next.evaluate();
    }

    protected void invokeBefore(TestMethod before) throws Throwable {
        before.invoke(target);
    }
}
