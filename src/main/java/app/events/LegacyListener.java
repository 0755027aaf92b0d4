/*
 * Deprecated listener with two callbacks: one receives a Notice result, the other an event with
 * Glide and Callback.
 */
package app.events;

import android.content.Context;

import app.image.Callback;
import com.bumptech.glide.Glide;
import app.image.Notice;

@Deprecated
public interface LegacyListener {
    void onResult (Context desiredContext, Notice notice);
    void onEvent (Context desiredContext, Glide imageLoader, Callback callback);
}
