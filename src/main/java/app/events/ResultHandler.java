/*
 * Adds an empty result callback to BaseHandler; isEnabled reports true unless overridden.
 */
package app.events;

import android.content.Context;

import app.image.Notice;

public abstract class ResultHandler extends BaseHandler {
    public void onResult (Context desiredContext, Notice notice) { }
    public boolean isEnabled() { return true; }
}
