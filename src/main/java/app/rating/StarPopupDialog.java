/*
 * Shows a borderless, undimmed dialog in which a star pops in near the center, spins, flies toward
 * the upper right and fades, then dismisses itself and runs an optional callback. The constructor
 * sizes the window with computeSize before calling createContent, which measures everything in
 * units of 1% of that width. One AnimationSet on the star drives the whole effect, and the fade's
 * end listener closes the dialog.
 */
package app.rating;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lannenia.valdelia.R;

import java.util.Random;

public class StarPopupDialog extends Dialog {
	protected int width;
	protected int height;
	protected Runnable onEndAction;

	public StarPopupDialog(final Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Rect frame = new Rect();
		final Window window = this.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(frame);
		// Flag 2 is FLAG_DIM_BEHIND, so clearing it leaves the screen behind the popup undarkened.
		window.clearFlags(2);
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(this.getWindow().getAttributes());
		this.computeSize(frame);
		params.width = this.width;
		params.height = this.height;
		this.setBackgroundColor5(0);
		this.getWindow().setAttributes(params);
		final double size = this.width;
		Double.isNaN(size);
		final View content = this.createContent(context, (float)(size * 0.01));
		this.setContentView(content);
		// These params exist only after setContentView has attached the content.
		content.getLayoutParams().height = -1;
		content.getLayoutParams().width = -1;
		((FrameLayout.LayoutParams)content.getLayoutParams()).gravity = 17;
	}

	public View createContent(final Context context, final float scale) {
		final FrameLayout res = new FrameLayout(context);
		res.setForegroundGravity(17);
		final ImageView item = new ImageView(context);
		res.addView((View)item);
		item.setScaleType(ImageView.ScaleType.FIT_XY);
		final ImageView target = item;
		final int width = (int)(scale * 10.0f);
		target.getLayoutParams().width = width;
		// The star is a square 10 units on a side, e.g. 108 px at scale 10.8.
		item.getLayoutParams().height = width;
		com.bumptech.glide.Glide.with(context).load(R.drawable.star).into(item);
		item.setVisibility(4);
		((FrameLayout.LayoutParams)item.getLayoutParams()).gravity = 17;
		final AnimationSet animationSet = new AnimationSet(false);
		final Random rand = new Random();
		final int i = rand.nextInt(2);
		// Random start offsets stay under 20 units on each axis. A width under 5 px makes this
		// bound zero, and then nextInt throws.
		final int range = (int)(20.0f * scale);
		final int r1 = ((i != 0) ? 1 : -1) * rand.nextInt(range);
		final int r2 = ((rand.nextInt(2) == 0) ? -1 : 1) * rand.nextInt(range);
		item.setTranslationX((float)r1);
		item.setTranslationY((float)r2);
		final Animation a = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.scale_bouncing);
		a.setDuration(600L);
		a.setStartOffset(0L);
		a.setAnimationListener((Animation.AnimationListener)new Animation.AnimationListener() {
			public void onAnimationStart(final Animation cation) {
				item.setVisibility(0);
			}

			public void onAnimationRepeat(final Animation cation) {
			}

			public void onAnimationEnd(final Animation cation) {
			}
		});
		animationSet.addAnimation(a);
		final Animation b = (Animation)new RotateAnimation(0.0f, 359.0f);
		b.setDuration(1600L);
		animationSet.addAnimation(b);
		// Moves the item from its random start offset towards the top-right area
		final int dest = (int)(30.0f * scale) / 2;
		// With the view's own translation r1/r2 added, the star ends width/2 - 25 units - dest to
		// the right of center and height/2 - dest above it, whatever the random start. At
		// 1080x1920 with scale 10.8, that is 540 - 270 - 162 = 108 px right and 798 px up.
		final Animation c = (Animation)new TranslateAnimation((float)r1, -r1 + this.width / 2 - 25.0f * scale - dest, (float)r2, (float)(-r2 - (this.height / 2 - dest)));
		c.setDuration(500L);
		c.setStartOffset(1100L);
		c.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
		animationSet.addAnimation(c);
		final Animation d = (Animation)new AlphaAnimation(1.0f, 0.0f);
		d.setInterpolator(new AccelerateInterpolator());
		d.setDuration(300L);
		// The fade runs 1600-1900 ms, after the bounce (0-600 ms), the spin (0-1600 ms) and the
		// flight (1100-1600 ms).
		d.setStartOffset(1600L);
		d.setAnimationListener((Animation.AnimationListener)new Animation.AnimationListener() {
			public void onAnimationEnd(final Animation cation) {
				item.setVisibility(4);
				StarPopupDialog.this.dismiss();
				if (StarPopupDialog.this.onEndAction != null) {
					StarPopupDialog.this.onEndAction.run();
				}
			}

			public void onAnimationRepeat(final Animation cation) {
			}

			public void onAnimationStart(final Animation cation) {
			}
		});
		animationSet.addAnimation(d);
		item.startAnimation((Animation)animationSet);
		return (View)res;
	}

	protected void computeSize(final Rect frame) {
		// Width takes the shorter side and height the longer one, so a 1920x1080 frame becomes
		// 1080x1920.
		int width = frame.width();
		int height = frame.height();
		if (frame.height() < width) {
			width = frame.height();
			height = frame.width();
		}
		this.width = width;
		this.height = height;
	}

	protected void setBackgroundColor5(final int i) {
		this.getWindow().getDecorView().setBackgroundColor(i);
	}

	/**
	 * The action only has an effect if it is set before the fade-out finishes.
	 */
	public void setOnEndAction(final Runnable onEndAction) {
		this.onEndAction = onEndAction;
	}
}
