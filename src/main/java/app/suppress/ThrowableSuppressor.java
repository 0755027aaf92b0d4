/*
 * Adds a suppressed throwable to another after checking both arguments are non-null.
 * Throwable.addSuppressed itself rejects suppressing a throwable into itself.
 */
package app.suppress;

import app.checks.NullChecks;
import app.platform.PlatformSupport;

public class ThrowableSuppressor extends PlatformSupport {
    @Override
    public void addSuppressed(Throwable throwable, Throwable throwable1) {
        NullChecks.checkParameterNotNull(throwable, "cause");
        NullChecks.checkParameterNotNull(throwable1, "exception");
        throwable.addSuppressed(throwable1);
    }
}
