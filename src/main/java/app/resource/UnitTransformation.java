/*
 * Identity Glide Transformation kept as one shared instance: transform returns the given resource
 * untouched whatever size is requested, and nothing is written into the disk cache key.
 */
package app.resource;

import android.content.Context;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

/**
 * A simple {@link Transformation} that does not transform the data.
 *
 * @param <T> Data type
 */
public final class UnitTransformation<T> implements Transformation<T> {

    private static final Transformation<?> INSTANCE = new UnitTransformation<>();

    @SuppressWarnings("unchecked")
    public static <T> UnitTransformation<T> getInstance() {
        // One instance serves every T because it holds no value of type T.
        return (UnitTransformation<T>) INSTANCE;
    }

    private UnitTransformation() { }

    @Override
    public Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }
}
