/*
 * Abstract result handler that names its target types and by default supplies no request options.
 */
package app.image;

import java.util.Set;

import app.events.ResultHandler;
import app.request.RequestSettings;

abstract class BuilderBase extends ResultHandler {

    abstract Set<Class<?>> getTargetTypes();

    RequestSettings.Options getRequestOptions() {
        return null;
    }
}
