/*
 * Subclasses supply doInvoke. invoke rethrows whatever it throws, unchecked, so callers need no
 * checked-exception handling.
 */
package app.reporting;

import java.lang.reflect.InvocationTargetException;

public abstract class ReflectiveInvoker {
    protected abstract Object doInvoke() throws IllegalAccessException, InstantiationException, InvocationTargetException;

    public Object invoke() {
        try {
            try {
                return this.doInvoke();
            } catch (InvocationTargetException invocationException) {
                // Unwrapping the target exception makes callers see what the invoked member threw,
                // rather than the reflection wrapper.
                throw invocationException.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T{
        throw (T)t;
    }
}
