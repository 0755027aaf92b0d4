/*
 * Moves a view outward along a spiral around a centre point while it spins about its own middle.
 */
package app.core;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SpiralAnimation extends Animation 
{
	private float centerX;
	private float centerY;
	private float maxRadius;
	private int startAngle;	
	private int width;
	private int height;
	
	private int angle;
	
	public SpiralAnimation (float maxRadius, int startAngle, 
													int centerX, int centerY, int width, int height)
		
	{
		this.maxRadius = maxRadius;
		this.startAngle = startAngle;
		this.centerX = centerX;
		this.centerY = centerY;
		angle = 0;
		this.width = width;
		this.height = height;
	}

	// the view is moved away from its original bounds
	@Override
	public boolean willChangeBounds ()
	{
		return true;
	}

	@Override
	protected void applyTransformation (float interpolatedTime, Transformation t) 
	{
		// The angle grows by 5 degrees on each frame, whatever the elapsed time, so faster devices
		// spin faster.
		angle = angle + 5;		
		float angleRad = (float) (Math.toRadians (angle + startAngle));
		// Grows from 0 toward 1 but never reaches it: t=0.2 gives 0.5 and t=1 gives about 0.83, so
		// the final radius is about 0.83·maxRadius.
		float factor = (float) (interpolatedTime / (interpolatedTime + 0.2));
		float radius = factor * maxRadius;
		float x = (float) (centerX + radius * Math.cos (angleRad));
		float y = (float) (centerY + radius * Math.sin (angleRad));
		t.getMatrix().setTranslate(x, y);
		// width / 2 is integer division, so a width of 51 gives an offset of 25.
		t.getMatrix().postRotate(angle, x + width / 2, y + height / 2);		
	}
}
