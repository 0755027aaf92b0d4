/*
 * A game screen that shows a scrollable board of word inputs, one per category, with a timer label
 * that also works as the stop button, and a hint strip that slides in from the right. The
 * constructor builds the layout, and display() restarts the board, enables the button, animates it
 * in and hides the hint. Tapping the button gathers the trimmed words, refuses any blank one and
 * passes the rest to JuegoListener.submit. setPalabrasValidadas stores the validation result and
 * slides the hint in. Tapping the hint colours the rejected inputs red, and typing re-enables the
 * button and slides the hint away. The button drawables arrive asynchronously from Glide, so they
 * can still be null while the view is first shown.
 */
package app.game.ui;

import app.mode.ActivityCallbacks;
import app.mode.Refreshable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.IdGenerator;
import app.core.SoundManager;
import app.core.ThemeResources;
import app.game.Card;
import app.game.CategoryWord;
import app.model.Category;

import com.bumptech.glide.Glide;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.Displayable;
import com.lannenia.valdelia.view.commons.Loader;
import com.lannenia.valdelia.view.commons.SpinnerLoader;
import com.lannenia.valdelia.view.commons.ToastHelper;

import stats.Stats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JuegoView extends RelativeLayout implements Refreshable,
		ActivityCallbacks, Loader, Displayable {

	/**
	 * Supplies the starting time and the time-limit flag, and receives the submitted words and
	 * each use of the hint.
	 */
	protected JuegoListener listener;

	private TextView timerView;
	private final int columnCount = 1;
	/**
	 * minUnit is 1% of the shorter screen side and maxUnit 1% of the longer one; every size below
	 * scales by them, so a 1080x1920 screen gives 10.8 and 19.2.
	 */
	private float minUnit;
	private float maxUnit;
	private WordBoardView board;
	/**
	 * Maps category ids to accepted words; a category whose id has no entry counts as wrong. It
	 * stays null until setPalabrasValidadas runs, and highlightWrongWords does nothing while it is
	 * null.
	 */
	private Map<Integer, CategoryWord> validatedWords;
	private SpinnerLoader progressView;
	/**
	 * Filled only when Glide finishes decoding, so code that applies these before then sets a null
	 * background.
	 */
	private Drawable grayDrawable;
	private Drawable activeDrawable;
	private final LinearLayout hintLayout;
	private boolean timed;

	public JuegoView(Context context, JuegoListener listener) {
		super(context);
		this.listener = listener;
		timed = listener.isTimeLimited();
		Typeface typeface = ThemeResources.getInstance().getNunitoTypeface(
				context);

		minUnit = getResources().getDisplayMetrics().widthPixels / 100f;
		maxUnit = getResources().getDisplayMetrics().heightPixels / 100f;
		// In landscape the width is the larger side, so the two units are swapped to keep minUnit
		// tied to the shorter side.
		if (minUnit > getResources().getDisplayMetrics().heightPixels / 100f) {
			minUnit = getResources().getDisplayMetrics().heightPixels / 100f;
			maxUnit = getResources().getDisplayMetrics().widthPixels / 100f;
		}
		setGravity(Gravity.CENTER_HORIZONTAL);

		board = new WordBoardView(context, this,
				new WordBoardView.TextChangeListener() {

					@Override
					public void onTextEdited(Editable editable) {
						// Any edit re-enables the stop button after a submit or lockButton
						// disabled it, including after a submit rejected for a blank word.
						if (!timerView.isEnabled()) {
							timerView.setEnabled(true);
							timerView.setBackground(activeDrawable);
						}
						if (hintLayout.getVisibility() == VISIBLE) {
							slideOut(hintLayout);
						}

					}
				});

		// The board is at least one full longer-side tall, so the ScrollView always has room to
		// scroll it.
		board.setMinimumHeight((int) (maxUnit * 100f));
		ScrollView scrollView = new ScrollView(context);
		scrollView.setId(IdGenerator.idFor("juegoView.scroll"));
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		scrollView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		scrollView.addView(board);
		addView(scrollView);

		// now add pista
		hintLayout = new LinearLayout(getContext());
		hintLayout.setOrientation(LinearLayout.HORIZONTAL);
		hintLayout.setGravity(Gravity.CENTER);
		hintLayout.setVisibility(INVISIBLE);
		addView(hintLayout);

		((RelativeLayout.LayoutParams) hintLayout.getLayoutParams())
				.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		((RelativeLayout.LayoutParams) hintLayout.getLayoutParams())
				.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		((RelativeLayout.LayoutParams) hintLayout.getLayoutParams()).topMargin = (int) (minUnit * 30f);
		((RelativeLayout.LayoutParams) hintLayout.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;

		hintLayout.setOnClickListener((v) -> onHintClick(listener, v));

		// Adds up the children's widths and margins so the background bitmap is requested at
		// exactly the strip's width; with minUnit 10.8 that is 270+10+10, then 86, then 86+10,
		// which comes to 472 px.
		int currentWidth = 0;
		TextView pista = new TextView(context);
		pista.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (minUnit * 5f));
		pista.setGravity(Gravity.CENTER);
		pista.setTypeface(ThemeResources.getInstance().getNunitoTypeface(
				getContext()));
		pista.setText(R.string.pista_incorrecta);
		hintLayout.addView(pista);
		pista.getLayoutParams().width = (int) (minUnit * 25f);
		pista.getLayoutParams().height = (int) (minUnit * 12f);
		((LinearLayout.LayoutParams)pista.getLayoutParams()).leftMargin = (int) (minUnit * 1f);
		((LinearLayout.LayoutParams)pista.getLayoutParams()).rightMargin = (int) (minUnit * 1f);
		currentWidth += pista.getLayoutParams().width
				+ ((LinearLayout.LayoutParams)pista.getLayoutParams()).leftMargin
				+ ((LinearLayout.LayoutParams)pista.getLayoutParams()).rightMargin;

		ImageView imageView = new ImageView(getContext());
		hintLayout.addView(imageView);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.getLayoutParams().width = (int) (minUnit * 8f);
		imageView.getLayoutParams().height = (int) (minUnit * 6f);
		Glide.with(getContext()).load(R.drawable.fruta_128).into(imageView);
		currentWidth += imageView.getLayoutParams().width;

		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (minUnit * 5f));
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(
				getContext()));
		textView.setText("x 1");
		hintLayout.addView(textView);
		textView.getLayoutParams().width = (int) (minUnit * 8f);
		textView.getLayoutParams().height = (int) (minUnit * 12f);
		((LinearLayout.LayoutParams)textView.getLayoutParams()).leftMargin = (int) (minUnit * 1f);
		currentWidth +=  textView.getLayoutParams().width
				+ ((LinearLayout.LayoutParams)textView.getLayoutParams()).leftMargin;

		// The bitmap is decoded at the summed width by 12 units high and repeats vertically, so a
		// taller strip still shows a continuous background.
		Glide.with(getContext())
				.asBitmap()
				.load(R.drawable.papel_horizontal)
				.into(
						new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(currentWidth,
								(int) (minUnit * 12f)) {
							@Override
							public void onResourceReady(Bitmap resource,
										  com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
								BitmapDrawable bitmapDrawable = new BitmapDrawable(
										getContext().getResources(), resource);
								bitmapDrawable
										.setTileModeY(Shader.TileMode.REPEAT);
								hintLayout
										.setBackground(bitmapDrawable);
							}
						});

		// The ScrollView gave the board FrameLayout params when the board was added, which is why
		// this cast holds. The board is made exactly as wide as the shorter screen side and is
		// centred.
		android.widget.FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) board
				.getLayoutParams();
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.width = (int) (minUnit * 100f);
		board.setLayoutParams(params);

		// The button is half of the shorter screen side wide, with its height held at a 200:537
		// proportion; for a 1080 side that is 540 by (int)(108000/537f) = 201.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		if (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels)
			screenWidth = getResources().getDisplayMetrics().heightPixels;
		int WIDTH = (int) (screenWidth * .50);
		int HEIGHT = (int) (WIDTH * 200 / 537f);
		// The timer label doubles as the stop button that submits the words.
		timerView = new TextView(context);
		timerView.setId(IdGenerator.nextId());
		timerView.setText(formatTime(listener.getTime()));
		timerView.setMaxLines(1);
		timerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minUnit * 10f);
		timerView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		timerView.setTextColor(0xffffffff);
		// The text is right-aligned and inset by 15% of the button width from the right edge.
		timerView.setPadding(0, 0, (int) (WIDTH * .15), 0);

		// grayDrawable has not loaded yet at this point, so the button starts with no background
		// until the btn_stop load below sets one.
		timerView.setBackgroundDrawable(grayDrawable);
		timerView.setTypeface(typeface);
		timerView.setOnClickListener(checkClickListener);
		addView(timerView);
		// The button stays hidden until display() runs animateTimerIn.
		timerView.setVisibility(INVISIBLE);
		Glide
				.with(getContext())
				.load(R.drawable.btn_stop_gray)
				.into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable resource,
								  com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
						grayDrawable = resource;
					}

					@Override
					public void onLoadCleared(Drawable errorDrawable) {

					}
				});
		// Unlike the gray load, this one also applies itself to the button right away, because by
		// then the button is already in place.
		Glide.with(getContext()).load(R.drawable.btn_stop)
				.into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable resource,
								  com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
						activeDrawable = resource;
						if (timerView != null){
							timerView.setBackground(resource);
						}
					}

					@Override
					public void onLoadCleared(Drawable errorDrawable) {

					}
				});

		android.widget.RelativeLayout.LayoutParams relativeParams = (android.widget.RelativeLayout.LayoutParams) timerView
				.getLayoutParams();
		relativeParams.width = WIDTH;
		relativeParams.height = HEIGHT;
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeParams.setMargins(0, (int) (minUnit * 8f), 0, 0);
		timerView.setLayoutParams(relativeParams);

		timerView.setLayoutParams(relativeParams);

		progressView = new SpinnerLoader(getContext(), this, minUnit,
				new SpinnerLoader.LoadFinishedListener() {
					@Override
					public void onFinished() {

					}
				});
	}

	/**
	 * Categories without an id are skipped here, just as they are left out of the submitted list,
	 * so they are never marked wrong.
	 */
	private void highlightWrongWords() {
		if (validatedWords == null) {
			return;
		}

		Set<Category> set = board.inputs.keySet();
		for (Category category : set) {
			if (category.getId() == null) {
				continue;
			}
			if (validatedWords.get(category.getId()) == null) {
				board.inputs.get(category).setTextColor(0xffff0000);
			}

		}
	}

	/**
	 * The view becomes visible as the left_in animation starts rather than before it, so it does
	 * not flash in place ahead of the slide.
	 */
	private void animateTimerIn() {
		Animation animation = AnimationUtils.loadAnimation(
				getContext().getApplicationContext(), R.anim.left_in);
		timerView.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				timerView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Moves the right margin from -50 units to 0 in 500 ms, e.g. from -540 px with minUnit 10.8.
	 * The anticipate-overshoot curve briefly carries the margin past both ends, and visibility is
	 * set at the start because slideOut leaves the view GONE.
	 */
	private void slideIn(View v) {
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(-minUnit * 50f, 0);
		valueAnimator.setDuration(500);
		valueAnimator.setInterpolator(new AnticipateOvershootInterpolator());
		valueAnimator.addUpdateListener((valueAnimator1 -> updateSlideIn(v,
				valueAnimator1)));
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				v.setVisibility(VISIBLE);
				SoundManager.getInstance().playSlide2(getContext());
			}

			@Override
			public void onAnimationEnd(Animator animator) {

			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		valueAnimator.start();
	}

	/**
	 * The reverse of slideIn. The view is set GONE only when the animation ends, so the slide
	 * stays visible while it plays.
	 */
	private void slideOut(View v) {
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, -minUnit * 50f);

		valueAnimator.setDuration(500);
		valueAnimator.setInterpolator(new AnticipateOvershootInterpolator());
		valueAnimator.addUpdateListener(valueAnimator1 -> updateSlideOut(v, valueAnimator1));
		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
				SoundManager.getInstance().playSlide2(getContext());
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				v.setVisibility(GONE);

			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		valueAnimator.start();
	}

	/**
	 * Rewrites the right margin on each frame; the cast depends on the view's parent being this
	 * RelativeLayout.
	 */
	private static void updateSlideIn(View v, ValueAnimator valueAnimator1) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		float animatedValue = (float) valueAnimator1.getAnimatedValue();
		params.rightMargin = (int) animatedValue;
		v.setLayoutParams(params);
	}

	private static void updateSlideOut(View v, ValueAnimator valueAnimator1) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		float animatedValue = (float) valueAnimator1.getAnimatedValue();
		params.rightMargin = (int) animatedValue;
		v.setLayoutParams(params);
	}

	/**
	 * Hides the hint, marks the rejected words and reports the hint use. It does nothing to stop
	 * the hint being offered again on the next setPalabrasValidadas.
	 */
	private void onHintClick(JuegoListener listener, View v) {
		slideOut(hintLayout);
		highlightWrongWords();
		SoundManager.getInstance().playPick(getContext());
		listener.onHintUsed();
	}

	/**
	 * Disabling the button first blocks a second submit from repeated taps. If any input is blank,
	 * a toast is shown and the method returns with the button still disabled, until an edit
	 * re-enables it. Categories without an id still have to be filled in but are not submitted.
	 */
	private View.OnClickListener checkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!timerView.isEnabled()) {
				return;
			}
			timerView.setEnabled(false);
			Set<Category> set = board.inputs.keySet();
			List<CategoryWord> listWords = new ArrayList<>();
			for (Category category : set) {
				String text = board.inputs.get(category).getText().toString()
						.trim();
				if ("".equals(text) || text == null) {
					String msg = String.format(getContext().getResources()
							.getString(R.string.completar_palabras));
					ToastHelper.showIcon(getContext(), msg, R.drawable.remove_84);
					return;
				} else {
					if (category.getId() != null) {
						listWords.add(new CategoryWord(category.getId(), text));
					}
				}
			}
			listener.submit(listWords);
		}
	};

	/**
	 * activeDrawable may still be null if Glide has not finished, which would leave the button
	 * with no background.
	 */
	@Override
	public void display() {
		board.restart();
		timerView.setEnabled(true);
		timerView.setBackgroundDrawable(activeDrawable);

		animateTimerIn();
		hintLayout.setVisibility(GONE);

	}

	/**
	 * Returns every category with its trimmed text, including blank ones and those without an id,
	 * in the board map's key order.
	 */
	public List<Card> getPalabras() {
		List<Card> list = new ArrayList<>();

		Set<Category> set = board.inputs.keySet();
		for (Category category : set) {
			String text = board.inputs.get(category).getText().toString()
					.trim();
			list.add(new Card(category, text));
		}
		return list;
	}

	public void lockButton() {
		timerView.setBackground(grayDrawable);
		timerView.setEnabled(false);
	}

	/**
	 * Only stores the result and reveals the hint; the red marking waits until the hint is tapped.
	 */
	public void setPalabrasValidadas(Map<Integer, CategoryWord> validatedWords) {
		this.validatedWords = validatedWords;
		slideIn(hintLayout);
	}

	/**
	 * The view is set invisible as the animation starts, but Android still draws a view while an
	 * animation runs on it, so it plays out and the view stays hidden afterwards.
	 */
	public void hideTimer() {
		Animation animation = AnimationUtils.loadAnimation(
				getContext().getApplicationContext(), R.anim.subiendo_out);
		timerView.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				timerView.setVisibility(INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Pads minutes and seconds to two digits: 125 gives "02:05", 59 gives "00:59". Minutes are not
	 * capped, so 6000 gives "100:00".
	 */
	private String formatTime(long seconds) {
		StringBuilder builder = new StringBuilder();
		long min = seconds / 60;
		builder.append(min < 10 ? ("0" + min) : min).append(":");
		long seg = seconds % 60;
		builder.append(seg < 10 ? ("0" + seg) : seg);
		return builder.toString();
	}

	/**
	 * Only seconds reaches the label.
	 */
	public void updateTime(long seconds, long total) {
		timerView.setText(formatTime(seconds));
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void stopLoading() {
		progressView.stopLoading();
	}

	@Override
	public void startLoading() {
		progressView.startLoading();
	}

	@Override
	public void reset() {
	board.resetHeader();
	}

	/**
	 * Callbacks the screen uses to read game settings and to report submits and hint use.
	 */
	public interface JuegoListener {
		List<Category> getCells();

		String getName();

		int getTime();

		void submit(List<CategoryWord> card);

		void onHintUsed();

		boolean isTimeLimited();

	}

	public Stats getRecorder() {
		return board.getRecorder();
	}

	public interface JuegoAnimationListener {
		void onStart();

		void onEnd();
	}

	public void setJuegoAnimationListener(JuegoAnimationListener mListener) {
		board.setJuegoAnimationListener(mListener);
	}

	public void setOnCLickClose(OnClickListener listener) {
		board.setOnCLickClose(listener);
	}

	/**
	 * Clearing runs the board's exit animation.
	 */
	public void clearBoard() {
		board.animateOut();
	}

	public boolean isTimed() {
		return timed;
	}
}
