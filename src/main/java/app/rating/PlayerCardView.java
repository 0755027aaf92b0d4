/*
 * Builds a square player card with four parts: an optional name label on a paper strip just below
 * the photo, a circular photo or a default avatar, an optional country flag at the lower left, and
 * an on-demand spinning loader at the lower right. Each constructor stores its arguments and then
 * calls buildLayout once, so the contents are fixed at creation and every size is a fraction of
 * size, in pixels. Children stack in the order they are added, so the photo draws over the name
 * strip and the loader over everything else. showLoader and hideLoader share the loader view and
 * its animation, which are created lazily.
 */
package app.rating;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.core.IdGenerator;
import app.core.ThemeResources;
import players.Favorite;

import com.bumptech.glide.RequestBuilder;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.FlagResources;

public class PlayerCardView extends FrameLayout {
	Favorite player;
	private ImageView loaderView;
	private RotateAnimation loaderAnimation;
	/**
	 * This is the side length of the photo square in pixels, and every other dimension is a
	 * fraction of it.
	 */
	private int size;
	private boolean showName;
	/**
	 * The flag is off unless the five-argument constructor asks for it, and the three-argument
	 * constructor turns names on.
	 */
	private boolean showCountry = false;

	public PlayerCardView(final Context context, final Favorite player, final int size) {
		super(context);
		this.player = player;
		this.size = size;
		this.showName = true;
		this.buildLayout();
	}

	public PlayerCardView(final Context context, final Favorite player, final int size, final boolean showName) {
		super(context);
		this.player = player;
		this.size = size;
		this.showName = showName;
		this.buildLayout();
	}

	public PlayerCardView(final Context context, final Favorite player, final int size, final boolean showName, final boolean showCountry) {
		super(context);
		this.player = player;
		this.size = size;
		this.showName = showName;
		this.showCountry = showCountry;
		this.buildLayout();
	}

	// Crops the bitmap to a circle with a 4px margin, a shadow and a gray outline
	private static Bitmap makeCircleBitmap(final Bitmap inBitmap, final Context context) {
		if (inBitmap == null) {
			return inBitmap;
		}
		final int x = inBitmap.getWidth();
		final int y = inBitmap.getHeight();
		final int radius = Math.min(y / 2, x / 2);
		// The output is 8 px larger on each axis, leaving a 4 px border for the shadow and the
		// outline. For example, a 100x80 input gives a 108x88 output with radius 40 centered at
		// (54, 44).
		final Bitmap output = Bitmap.createBitmap(x + 8, y + 8, Bitmap.Config.ARGB_8888);
		final Paint p = new Paint();
		p.setAntiAlias(true);
		final Canvas c = new Canvas(output);
		c.drawARGB(0, 0, 0, 0);
		p.setStyle(Paint.Style.FILL);
		c.drawCircle(x / (float)2 + 4.0f, y / (float)2 + 4.0f, (float)radius, p);
		p.setShadowLayer(4.0f, 0.0f, 0.0f, -7829368);
		// SRC_IN keeps the photo only where the filled circle was drawn, which crops it to the
		// circle.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		c.drawBitmap(inBitmap, 4.0f, 4.0f, p);
		// Clearing the mode lets the outline draw normally over the cropped result.
		p.setXfermode(null);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(-7829368);
		p.setStrokeWidth(1.0f);
		c.drawCircle(x / (float)2 + 4.0f, y / (float)2 + 4.0f, (float)radius, p);
		return output;
	}

	private void buildLayout() {
		final Typeface rnunito = ThemeResources.getInstance().getNunitoTypeface(this.getContext());
		// The name strip is built only when names are shown and the name is neither null nor
		// empty.
		if (this.showName && !"".equals(this.player.getNombre()) && this.player.getNombre() != null) {
			final FrameLayout efView = new FrameLayout(this.getContext());
			final double size = this.size;
			Double.isNaN(size);
			// A top padding of 95% of size pushes the strip's contents below the photo, which is
			// added later and overlaps its top. At size 200 the padding is 190 px.
			efView.setPadding(0, (int)(size * 0.95), 0, 0);
			this.addView((View)efView);
			efView.getLayoutParams().width = this.size;
			final ImageView bgView = new ImageView(this.getContext());
			efView.addView((View)bgView);
			bgView.setScaleType(ImageView.ScaleType.FIT_XY);
			final ImageView imageView = bgView;
			final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			final double size2 = this.size;
			Double.isNaN(size2);
			// The paper background is 98% of size wide and 30% tall, e.g. 196x60 px at size 200.
			layoutParams.width = (int)(size2 * 0.98);
			final ImageView imageView2 = bgView;
			final ViewGroup.LayoutParams layoutParams2 = imageView2.getLayoutParams();
			final double size3 = this.size;
			Double.isNaN(size3);
			layoutParams2.height = (int)(size3 * 0.3);
			// In edit mode (the layout preview), the resource is set directly instead of being
			// loaded through Glide.
			if (!this.isInEditMode()) {
				com.bumptech.glide.Glide.with(this.getContext()).load(R.drawable.papel_rect_bla_200).into(bgView);
			}
			else {
				bgView.setImageResource(R.drawable.papel_rect_bla_200);
			}
			final AutoResizeTextView tv = new AutoResizeTextView(this.getContext());
			tv.setId(IdGenerator.nextId());
			tv.setText((CharSequence)this.player.getNombre());
			tv.setMinTextSize(1.0f);
			tv.setMaxLines(1);
			tv.setTypeface(rnunito);
			tv.setTextColor(ThemeResources.getInstance().getBlueColor());
			final double width = this.size;
			Double.isNaN(width);
			tv.setWidth((int)(width * 0.96));
			final double height = this.size;
			Double.isNaN(height);
			tv.setHeight((int)(height * 0.2));
			tv.setGravity(17);
			efView.addView((View)tv);
			tv.setPadding(0, 0, 0, 0);
			tv.setGravity(17);
			final AutoResizeTextView autoResizeTextView = tv;
			final ViewGroup.LayoutParams layoutParams3 = autoResizeTextView.getLayoutParams();
			final double width2 = this.size;
			Double.isNaN(width2);
			// The text box is 96% of size wide and 25% tall in its layout params, and it is
			// centered in the strip.
			layoutParams3.width = (int)(width2 * 0.96);
			final AutoResizeTextView autoResizeTextView2 = tv;
			final ViewGroup.LayoutParams layoutParams4 = autoResizeTextView2.getLayoutParams();
			final double height2 = this.size;
			Double.isNaN(height2);
			layoutParams4.height = (int)(height2 * 0.25);
			((FrameLayout.LayoutParams)tv.getLayoutParams()).gravity = 17;
		}
		final ImageView dPhotoView;
		// The remote photo is used only when both the photo reference and the id are set;
		// otherwise the default avatar is shown.
		if (this.player.getFoto() != null && this.player.getId() != null) {
			dPhotoView = new ImageView(this.getContext());
			dPhotoView.setScaleType(ImageView.ScaleType.FIT_XY);
			this.addView((View)dPhotoView);
			if (!this.isInEditMode()) {
				((RequestBuilder)((RequestBuilder)com.bumptech.glide.Glide.with(this.getContext().getApplicationContext()).asBitmap().load(this.player.getFoto()).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
						.placeholder(R.drawable.user128)).error(R.drawable.user128))
						.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(dPhotoView) {
					@Override
					protected void setResource(final Bitmap bitmap) {
						// Glide's circle-crop result gets a margin, shadow and outline from
						// makeCircleBitmap, and is then wrapped as a circular drawable.
						final RoundedBitmapDrawable rnd = RoundedBitmapDrawableFactory.create(dPhotoView.getContext().getResources(), true ? makeCircleBitmap(bitmap, dPhotoView.getContext()) : bitmap);
						rnd.setCircular(true);
						dPhotoView.setImageDrawable(rnd);
					}
				});
			}
			else {
				dPhotoView.setImageResource(R.drawable.user128);
			}
		}
		else {
			dPhotoView = new ImageView(this.getContext());
			dPhotoView.setScaleType(ImageView.ScaleType.FIT_XY);
			this.addView((View)dPhotoView);
			com.bumptech.glide.Glide.with(this.getContext()).load(R.drawable.user128).into(dPhotoView);
		}
		final int size4 = this.size;
		// The photo fills a size-by-size square, and gravity 48 (TOP) pins it to the top of the
		// card.
		dPhotoView.getLayoutParams().width = size4;
		dPhotoView.getLayoutParams().height = size4;
		((FrameLayout.LayoutParams)dPhotoView.getLayoutParams()).gravity = 48;
		final ImageView imageView3;
		final ImageView countryView;

		if (this.showCountry) {
			final Integer countryResId = FlagResources.getFlagResId(this.getContext(), this.player.getCountryCode());
			// When the lookup returns 0, no flag view is added.
			if (countryResId != 0) {
				countryView = new ImageView(this.getContext());
				countryView.setScaleType(ImageView.ScaleType.FIT_XY);
				this.addView((View)countryView);
				if (!this.isInEditMode()) {
					imageView3 = countryView;
					((RequestBuilder)((RequestBuilder)com.bumptech.glide.Glide.with(this.getContext().getApplicationContext()).load(countryResId).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
							.placeholder(R.drawable.timer_64)).error(R.drawable.blank))
							.into(countryView);
				}
				else {
					imageView3 = countryView;
					countryView.setImageResource((int)countryResId);
				}
				final ViewGroup.LayoutParams layoutParams5 = imageView3.getLayoutParams();
				final double width3 = this.size;
				Double.isNaN(width3);
				// The flag is a third of size square, with a top margin of 66% and left gravity
				// (3), so it sits in the photo's lower-left corner. At size 200 it is 66x66 px and
				// 132 px down.
				layoutParams5.width = (int)(width3 * 0.33);
				final ViewGroup.LayoutParams layoutParams6 = imageView3.getLayoutParams();
				final double height3 = this.size;
				Double.isNaN(height3);
				layoutParams6.height = (int)(height3 * 0.33);
				final ViewGroup.MarginLayoutParams layoutParams7 = (ViewGroup.MarginLayoutParams)imageView3.getLayoutParams();
				final double size5 = this.size;
				Double.isNaN(size5);
				((FrameLayout.LayoutParams)layoutParams7).setMargins(0, (int)(size5 * 0.66), 0, 0);
				((FrameLayout.LayoutParams)imageView3.getLayoutParams()).gravity = 3;
			}
		}
		// With a null target, LayoutTransition supplies each animated child itself. This 300 ms
		// translationX run from 0 to 1 replaces the default animations for all four transition
		// types (appearing, disappearing and both change types), so adding or removing a child
		// does not use the stock fades and moves.
		final ObjectAnimator nrmAnim = ObjectAnimator.ofFloat(null, "translationX", new float[] { 0.0f, 1.0f }).setDuration(300L);
		final LayoutTransition transitioner = new LayoutTransition();
		transitioner.setAnimator(2, nrmAnim);
		transitioner.setAnimator(3, nrmAnim);
		transitioner.setAnimator(0, nrmAnim);
		transitioner.setAnimator(1, nrmAnim);
		this.setLayoutTransition(transitioner);
	}

	public void hideLoader() {
		// This does nothing until showLoader has created the loader.
		if (this.loaderAnimation == null) {
			return;
		}
		// The loader is hidden (GONE), and its spin is cancelled, reset and cleared so the next
		// showLoader starts it from the beginning.
		this.loaderView.setVisibility(8);
		this.loaderAnimation.cancel();
		this.loaderAnimation.reset();
		this.loaderView.clearAnimation();
	}

	public void showLoader() {
		// The loader view and its animation are created once and reused on later calls.
		if (this.loaderView == null) {
			this.loaderView = new ImageView(this.getContext());
			this.loaderView.setScaleType(ImageView.ScaleType.FIT_XY);
			this.addView((View)this.loaderView);
			final ImageView loaderView = this.loaderView;
			final ViewGroup.LayoutParams layoutParams = loaderView.getLayoutParams();
			final double size = this.size;
			Double.isNaN(size);
			layoutParams.width = (int)(size * 0.3);
			final ImageView loaderView2 = this.loaderView;
			final ViewGroup.LayoutParams layoutParams2 = loaderView2.getLayoutParams();
			final double size2 = this.size;
			Double.isNaN(size2);
			// The loader is 30% of size square and sits at the bottom-right (gravity 85 is
			// BOTTOM|RIGHT). Because it is added last, it draws over the photo.
			layoutParams2.height = (int)(size2 * 0.3);
			((FrameLayout.LayoutParams)this.loaderView.getLayoutParams()).gravity = 85;
			com.bumptech.glide.Glide.with(this.getContext()).load(R.drawable.btn_loader).into(this.loaderView);
			(this.loaderAnimation = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f)).setDuration(800L);
			// The rotation pivots on the view's own center, turns once every 800 ms at constant
			// speed, and repeats until hideLoader cancels it.
			this.loaderAnimation.setRepeatCount(-1);
			this.loaderAnimation.setRepeatMode(1);
			this.loaderAnimation.setInterpolator(new LinearInterpolator());
		}
		this.loaderView.setVisibility(0);
		// Each call restarts the spin, even if it is already running.
		this.loaderView.startAnimation(this.loaderAnimation);
	}

	public Favorite getJugador() {
		return this.player;
	}

	public String getNombre() {
		return this.player.getNombre();
	}
}
