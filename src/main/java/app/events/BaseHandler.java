package app.events;

import android.content.Context;

import app.image.Callback;
import app.image.ImageLoader;

/**
 * Base event handler; the event callback does nothing by default.
 */
public abstract class BaseHandler {
    /**
     * Empty default so subclasses override only the callbacks they need.
     */
    public void onEvent (Context desiredContext,
                         ImageLoader imageLoader,
                         Callback callback) {
    }
}
