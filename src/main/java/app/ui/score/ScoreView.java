/*
 * Status bar showing a multiplier and a score count, with every size measured in units of the
 * shorter screen side. initViews lays out, from the right edge leftward, the multiplier text, an
 * icon, the count and a label, then loads a background through Glide. startBonusAnimation starts a
 * worker thread that sleeps between steps and posts each increment to the main looper, ending with
 * the caller's Runnable on the main thread.
 */
package app.ui.score;

import com.bumptech.glide.request.target.SimpleTarget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.Glide;

import com.lannenia.valdelia.R;

import app.core.IdGenerator;
import app.core.SoundManager;
import app.core.ThemeResources;

public class ScoreView extends RelativeLayout {
	
	/**
	 * One hundredth of the shorter display side in pixels; on 1080 x 1920 scale is 10.8, so 5 *
	 * scale gives 54 px text.
	 */
	protected float scale;
	protected int multiplier;
	protected int count;
	private TextView bonusView;
	
	private TextView multiplierView;
	/**
	 * Carries updates from the animation thread to the main looper; posts run in the order they
	 * are made.
	 */
	protected Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public ScoreView(Context ctx) {
		super(ctx);
		initViews();
	}
	
	/**
	 * Ends an animation: returns to the 5-unit size set by initViews, shows the count without a
	 * plus and then runs the caller's callback, which must not be null.
	 */
	private void refreshBonus(Runnable after) {
		bonusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5 * scale);
		bonusView.setText(String.format("%d", count));
		after.run();
	}
	
	/** Increase the score and show it with the fancy animation */
	private void animateBonus(int amount, Runnable after) {
		if (bonusView == null) return;
		mainHandler.post(() -> enlargeBonusText());
		// About 1.5 s in all: amount 3 sleeps 500 ms before each of three posted increments. Zero
		// or negative amounts skip the loop, so there is no division by zero, and above 1500 each
		// sleep rounds down to 0 ms.
		for (int i = 0; i < amount; i++) {
			try {
				Thread.sleep(1500 / amount);
			} catch (InterruptedException e) {
				// An interrupt is only logged; this step's increment is still posted.
				e.printStackTrace();
			}
			mainHandler.post(() -> incrementCount());
		}
		// Queued after every increment, so the final text and the callback come last.
		mainHandler.post(() -> refreshBonus(after));
	}

	@SuppressLint("RtlHardcoded")
	private void initViews() {
		scale = getResources().getDisplayMetrics().widthPixels / 100f;
		if (scale > (getResources().getDisplayMetrics().heightPixels / 100f)) {
			scale = getResources().getDisplayMetrics().heightPixels / 100f;
		}
		
		// Right-most view; the icon, count and label chain leftward from it through LEFT_OF rules
		// on ids that are set before they are read.
		multiplierView = new TextView(getContext());
		multiplierView.setTypeface(ThemeResources.getInstance().getChilankaTypeface(getContext()));
		multiplierView.setTextColor(Color.WHITE);
		multiplierView.setText("0");
		multiplierView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5 * scale);
		multiplierView.setTypeface(multiplierView.getTypeface(), Typeface.BOLD);
		multiplierView.setMaxWidth((int) (85 * scale));
		multiplierView.setId(IdGenerator.idFor("estado.tvFrutas"));
		multiplierView.setGravity(Gravity.CENTER | Gravity.RIGHT);
		addView(multiplierView);
		// Layout params exist only once addView has supplied RelativeLayout ones, so sizing and
		// rules follow addView.
		multiplierView.getLayoutParams().height = (int) (7 * scale);
		((RelativeLayout.LayoutParams) multiplierView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		((RelativeLayout.LayoutParams) multiplierView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
		((RelativeLayout.LayoutParams) multiplierView.getLayoutParams()).setMargins(0, (int) (1 * scale), (int) (5 * scale), 0);
		
		ImageView multiplierIcon = new ImageView(getContext());
		multiplierIcon.setScaleType(ScaleType.FIT_XY);
		multiplierIcon.setId(IdGenerator.nextId());
		Glide.with(getContext())
			.load(R.drawable.fruta_128)
			.into(multiplierIcon);
		addView(multiplierIcon);
		multiplierIcon.getLayoutParams().width = (int) (8.1 * scale);
		multiplierIcon.getLayoutParams().height = (int) (7 * scale);
		((RelativeLayout.LayoutParams) multiplierIcon.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, multiplierView.getId());
		((RelativeLayout.LayoutParams) multiplierIcon.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, multiplierView.getId());
		((RelativeLayout.LayoutParams) multiplierIcon.getLayoutParams()).setMargins((int) (1 * scale), (int) (1 * scale), (int) (1 * scale), (int) (1 * scale));
		
		bonusView = new TextView(getContext());
		bonusView.setTypeface(ThemeResources.getInstance().getChilankaTypeface(getContext()));
		bonusView.setTextColor(Color.WHITE);
		bonusView.setText("+0");
		bonusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5 * scale);
		bonusView.setTypeface(bonusView.getTypeface(), Typeface.BOLD);
		bonusView.setMaxWidth((int) (85 * scale));
		bonusView.setId(IdGenerator.nextId());
		bonusView.setGravity(Gravity.CENTER | Gravity.RIGHT);
		addView(bonusView);
		bonusView.getLayoutParams().height = (int) (7 * scale);
		((RelativeLayout.LayoutParams) bonusView.getLayoutParams()).setMargins(0, (int) (1 * scale), (int) (10 * scale), 0);
		((RelativeLayout.LayoutParams) bonusView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, multiplierIcon.getId());
		
		
		
		// The label is kept in no field, so its text never changes after construction.
		TextView puntajeView = new TextView(getContext());
		puntajeView.setTypeface(ThemeResources.getInstance().getChilankaTypeface(getContext()));
		puntajeView.setTextColor(ThemeResources.getInstance().getBrownColor());
		puntajeView.setText(getContext().getResources().getString(R.string.puntaje) + ": ");
		puntajeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5 * scale);
		puntajeView.setTypeface(puntajeView.getTypeface(), Typeface.BOLD);
		puntajeView.setMaxWidth((int) (85 * scale));
		puntajeView.setId(IdGenerator.nextId());
		puntajeView.setGravity(Gravity.CENTER | Gravity.RIGHT);
		addView(puntajeView);
		puntajeView.getLayoutParams().height = (int) (7 * scale);
		((RelativeLayout.LayoutParams) puntajeView.getLayoutParams()).setMargins(0, (int) (1 * scale), (int) (1 * scale), 0);
		((RelativeLayout.LayoutParams) puntajeView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, bonusView.getId());
		
		// Decoded at 100 x 9 units, e.g. 1080 x 97 px at scale 10.8, and set as this layout's
		// background once ready.
		Glide.with(this)
			.asBitmap()
			.load(R.drawable.status)
			.into(new SimpleTarget<Bitmap>((int) (100 * scale), (int) (9 * scale)) {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
					BitmapDrawable bkg = new BitmapDrawable(getResources(), resource);
					setBackground(bkg);
				}
			});
	}
	
	@SuppressLint("DefaultLocale")
	public ScoreView addMultiplier(int multiplier) {
		if (multiplier > 0) {
			SoundManager.getInstance().playWin(getContext());
		} else if (multiplier < 0) {
			SoundManager.getInstance().playCork(getContext());
		}
		this.multiplier += multiplier;
		multiplierView.setText(String.format("x%d", this.multiplier));
		return this;
	}
	
	@SuppressLint("DefaultLocale")
	public ScoreView startBonusAnimation(int amount, Runnable after) {
		if (amount > 0) {
			SoundManager.getInstance().playPoints(getContext());
		}
		new Thread(() -> animateBonus(amount, after)).start();
		return this;
	}
	
	public ScoreView setMultiplier(int multiplier) {
		this.multiplier = multiplier;
		multiplierView.setText(String.format("x%d", multiplier));
		return this;
	}
	
	@SuppressLint("DefaultLocale")
	public ScoreView setCount(int count) {
		this.count = count;
		bonusView.setText(String.format("%d", count));
		return this;
	}
	
	private void enlargeBonusText() {
		bonusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6 * scale);
	}
	
	private void incrementCount() {
		this.count += 1;
		bonusView.setText(String.format("+%d", count));
	}
	
}
