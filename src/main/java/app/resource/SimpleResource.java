/*
 * Glide Resource around a single non-null object: construction rejects null, recycle frees
 * nothing, getSize always reports 1, and getResourceClass gives the held object's runtime class.
 */
package app.resource;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

/**
 * A simple {@link com.bumptech.glide.load.engine.Resource} that wraps an arbitrary object.
 */
public class SimpleResource<T> implements Resource<T> {
    protected final T data;

    public SimpleResource(T data) {
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public void recycle() {
    }

    @Override
    public Class<T> getResourceClass() {
        return (Class<T>) data.getClass();
    }

    @Override
    public final T get() {
        return data;
    }

    @Override
    public final int getSize() {
        return 1;
    }
}
