/*
 * Passes its error list unchanged to CompositeException and adds nothing else.
 */
package app.reporting;

import app.errors.CompositeException;

import java.util.List;

@Deprecated
public class LegacyCompositeException extends CompositeException {
    public LegacyCompositeException(List<Throwable> errors) {
        super(errors);
    }
}
