/*
 * Innermost statement: evaluating it invokes the test method on the target object, and whatever
 * that throws propagates to the wrapping statements.
 */
package statements;

import runner.Statement;
import runner.TestMethod;

public class InvokeMethodStatement extends Statement {
    private final TestMethod frameworkMethod;

    private final Object target;

    public InvokeMethodStatement(TestMethod frameworkMethod, Object target) {
        this.frameworkMethod= frameworkMethod;
        this.target=target;
    }

    @Override
    public void evaluate() throws Throwable {
        frameworkMethod.invoke(target);
    }
}
