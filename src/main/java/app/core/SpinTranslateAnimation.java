/*
 * Slides a view in a straight line from start to end while spinning it about its own centre.
 * Position is linear in the interpolated time, so at 0.25 from x 0 to 100 the view is at 25.
 * Rotation drops 2 degrees per frame, independent of time.
 */
package app.core;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SpinTranslateAnimation extends Animation {
    private float startX;
    private float height;
    private float width;
    private int angle;
    private float startY;
    private float endY;
    private float endX;

    public SpinTranslateAnimation(float startX, float endX, float startY, float endY, float width, float height) {
        this.startX=startX;
        this.endX=endX;
        this.startY=startY;
        this.endY=endY;
        this.width=width;
        this.height=height;
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        this.angle-=2;
        float tx=this.startX+(this.endX-this.startX)*interpolatedTime;
        float ty=this.startY+(this.endY-this.startY)*interpolatedTime;
        t.getMatrix().setTranslate(tx, ty);
        // Rotating about the translated box centre, using width and height, spins the view in
        // place rather than around the origin.
        t.getMatrix().postRotate(this.angle, tx+this.width/2, ty+this.height/2);
    }
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
