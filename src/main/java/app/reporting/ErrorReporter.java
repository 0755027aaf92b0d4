/*
 * Turns errors and lifecycle changes into EventNotifier calls tagged with one fixed Scope. A
 * CompositeException is expanded into one error event per contained throwable.
 */
package app.reporting;

import app.errors.CompositeException;
import app.failures.FailureException;
import app.notification.EventNotifier;
import app.notification.FailureEvent;
import app.scope.Scope;

public class ErrorReporter {
    private final EventNotifier reporter;
    private final Scope scope;

    public ErrorReporter(EventNotifier reporter, Scope scope) {
        this.reporter = reporter;
        this.scope = scope;
    }

    private void reportAll(CompositeException throwable) {
        for (Throwable t : throwable.getErrors()) {
            report(t);
        }
    }

    public void report(Throwable throwable) {
        // report and reportAll call each other, so composites nested inside composites are
        // flattened down to their leaf errors.
        if(throwable instanceof CompositeException){
            reportAll((CompositeException) throwable);
        }else {
            reporter.fireError(new FailureEvent(scope, throwable));
        }
    }
    /**
     * Failures go to fireFailure instead of fireError, so listeners can tell them apart.
     */
    public void reportFailure(FailureException failure) {
        reporter.fireFailure(new FailureEvent(scope, failure));
    }
    public void start(){
        reporter.fireStarted(scope);
    }
    public void stop(){
        reporter.fireStopped(scope);
    }
    public void pause(){
        reporter.firePaused(scope);
    }
    public void resume(){
        reporter.fireResumed(scope);
    }
}
