package interpolation;

import android.animation.TimeInterpolator;

/**
 * S-shaped curve: starts and ends slowly, fastest halfway.
 */
public class CurveInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        // Half a cosine wave: 0 gives 0, 0.5 gives 0.5, 1 gives 1.
        return (float) (1 - Math.cos(input * Math.PI)) / 2f;
    }
}
