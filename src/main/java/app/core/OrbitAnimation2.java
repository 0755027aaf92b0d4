package app.core;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class OrbitAnimation2 extends Animation 
{
	private float centerX;
	private float centerY;
	private float radius;
	private float startAngle;
	private float angularSpeed;
	private float sweepAngle;
	private float currentX;
	private float currentY;	
	private int width;
	private int height;
	
	/**
	 * Animates an element moving in circular orbit around a center point.
	 * 
	 * @param radius Radius of orbit
	 * @param startAngle Starting angle in degrees for this animation
	 * @param speed Angle in degrees swept over the whole animation
	 * @param centerX x coordinate of center
	 * @param centerY y coordinate of center
	 * @param width Width of object being animated
	 * @param height Height of object being animated
	 */	
	public OrbitAnimation2 (float radius, int startAngle, int speed, int centerX, int centerY,
														int width, int height)
	{
		this.radius = radius;
		this.startAngle = startAngle;
		angularSpeed = speed;
		this.centerX = centerX;
		this.centerY = centerY;
		sweepAngle = 0f;
		this.width = width;
		this.height = height;
	}

	// the view is moved away from its original bounds
	@Override
	public boolean willChangeBounds ()
	{
		return true;
	}

	private int direction = -1;
	private int rotationOffset = 90;
	
	@Override
	protected void applyTransformation (float interpolatedTime, Transformation t) 
	{
		// Angle grows linearly with time; direction -1 makes the orbit run counterclockwise on
		// screen, since y points down.
		sweepAngle = angularSpeed * interpolatedTime * direction;
		float angle = (float) Math.toRadians (sweepAngle + startAngle);
		// Example: radius 100, start 0, speed 90 at half time gives angle -45, so x is center plus
		// 70.7.
		currentX = (float) (centerX + radius * Math.cos (angle));
		currentY = (float) (centerY + radius * Math.sin (angle));
		t.getMatrix().setTranslate(currentX, currentY);
		// Rotates the view about its own centre so it stays tangent to the orbit; the 90 degree
		// offset turns it from radial to tangential.
		t.getMatrix().postRotate(sweepAngle + startAngle + rotationOffset, currentX + width / 2, currentY + height / 2);
	}
}
