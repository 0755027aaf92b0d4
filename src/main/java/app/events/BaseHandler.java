package app.events;

import android.content.Context;

import app.image.Callback;
import com.bumptech.glide.Glide;

/**
 * Base event handler; the event callback does nothing by default.
 */
public abstract class BaseHandler {
    /**
     * Empty default so subclasses override only the callbacks they need.
     */
    public void onEvent (Context desiredContext,
                         Glide imageLoader,
                         Callback callback) {
    }
}
