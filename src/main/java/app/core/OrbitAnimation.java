/*
 * Moves a view around a circle of the given radius and centre, starting at startAngle degrees. The
 * angle grows by 2 degrees on every applyTransformation call whatever the interpolated time, so
 * the orbit speed follows the frame rate. With radius 100 and startAngle 0, the first frame
 * translates to about centerX + 99.94 and centerY + 3.49.
 */
package app.core;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class OrbitAnimation extends Animation {
    private float radius;
    private int angle;
    private int startAngle;
    private float centerY;
    private float centerX;

    public OrbitAnimation(float radius, int startAngle,  int centerX, int centerY) {
        this.radius=radius;
        this.startAngle=startAngle;
        this.centerX=centerX;
        this.centerY=centerY;
        this.angle=0;
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The angle is a field, so it keeps growing across repeats and restarts of the same
        // instance.
        this.angle+=2;
        float radianAngle=(float)Math.toRadians(this.angle+this.startAngle);
        float tx=(float)(this.centerX+this.radius*Math.cos(radianAngle));
        float ty=(float)(this.centerY+this.radius*Math.sin(radianAngle));

        t.getMatrix().setTranslate(tx, ty);
    }
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
