package app.events;

import android.content.Context;

import app.image.Callback;
import app.image.ImageLoader;
import app.image.Notice;

/**
 * Combines result and event callbacks, which are split across BaseHandler and ResultHandler.
 */
@Deprecated
public interface LegacyListener {
    void onResult (Context desiredContext, Notice notice);
    void onEvent (Context desiredContext, ImageLoader imageLoader, Callback callback);
}
