package app.connectivity;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.Loader;
import com.lannenia.valdelia.view.commons.SpinnerLoader;

import app.mode.ModeCardView;
import app.mode.LiveMode;
import app.mode.OnlineMode;
import app.mode.LocalMode;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.core.BlankAnimation;
import app.core.IdGenerator;
import app.core.SoundManager;
import app.core.ThemeResources;
import com.bumptech.glide.Glide;
import game.lan.ActivePlayer;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class MainMenuView extends RelativeLayout implements Loader,
		SpinnerLoader.LoadFinishedListener {

	/**
	 * Callbacks the menu sends to its owner. onLoadFinished is relayed from the SpinnerLoader
	 * through onFinished; the others come from clicks.
	 */
	public interface MenuListener {
		void onPlayClicked();

		void onTitleClicked();

		void onLoadFinished();

		void onRankingClicked();

		void onLiveClicked();

		void onOnlineClicked();

		void onHowToPlayClicked();
	}

	private final FrameLayout rankingContainer;
	private MenuListener listener;
	private FrameLayout liveContainer;
	private final FrameLayout challengeContainer;
	private SpinnerLoader commonsPanel;
	private final ModeCardView onlineButton;
	private final ModeCardView liveButton;
	private final ModeCardView rankingButton;
	private Typeface typeface = ThemeResources.getInstance().getNunitoTypeface(
			getContext());
	private final TextView title;
	/**
	 * Assigned at the end of the constructor; the click handlers read it only when a click
	 * happens, so they see the loaded id.
	 */
	private int soundId;
	private final ImageView playButton;
	private BlankAnimation[] cachedImages = new BlankAnimation[] { null, null,
			null, null, null };
	/**
	 * Last live player count given to setJugadoresLive, kept so refreshLiveCount can apply it
	 * again; null until the first call.
	 */
	private Integer liveCount;

	@SuppressLint("NewApi")
	public MainMenuView(Context context, MenuListener listener) {
		super(context);

		this.listener = listener;
		// One percent of the screen height in pixels, used to bound the width unit below.
		final float heightUnit = (float) (getResources().getDisplayMetrics().heightPixels / 100F);
		float widthUnit = (float) (getResources().getDisplayMetrics().widthPixels / 100F);
		// Setear el margen de referencia de ancho
		if (widthUnit > heightUnit) {
			// Keeps the unit at the smaller of 1% of width and 1% of height, so a 100-unit-wide
			// panel fits both ways. For example, at 1920x1080 landscape, 19.2 is clamped to 10.8;
			// at 1080x1920 portrait, 10.8 is kept as it is.
			widthUnit = heightUnit;
		}
		// Fondo
		Glide
				.with(this)
				.load(R.drawable.madera_media)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.dontAnimate().into(new CustomTarget<Drawable>() {

					@Override
					public void onResourceReady(Drawable res,
							Transition<? super Drawable> animation) {
						// The wood background arrives asynchronously and is set once it is ready;
						// onLoadCleared does nothing, so the drawable stays set.
						MainMenuView.this.setBackground(res);
					}

					@Override
					public void onLoadCleared(Drawable d) {

					}
				});
		setClipChildren(false);
		setClipToPadding(false);
		setId(IdGenerator.nextId());
		FrameLayout scrollPanel = new FrameLayout(context);
		scrollPanel.setId(IdGenerator.nextId());
		scrollPanel.setClipChildren(false);
		scrollPanel.setClipToPadding(false);
		ScrollView view = new ScrollView(context);
		view.setClipChildren(false);
		view.setClipToPadding(false);
		view.setId(IdGenerator.idFor("main.scroll"));
		view.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Overrides the wrap width right after it is set, so the scroll view spans the parent
		// width while its height still wraps the content.
		view.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		view.addView(scrollPanel);
		addView(view);
		// This view implements SpinnerLoader.LoadFinishedListener, and its onFinished relays to
		// the menu listener; widthUnit is passed in so the spinner scales with the same unit.
		commonsPanel = new SpinnerLoader(getContext(), this, widthUnit, this);

		// The cast works only because the addView calls above ran first: ScrollView is a
		// FrameLayout, so it gave the panel FrameLayout params. The panel is fixed at 100 units,
		// for example 1080 px when the unit is 10.8.
		FrameLayout.LayoutParams commonLayoutParams = ((FrameLayout.LayoutParams) scrollPanel
				.getLayoutParams());
		commonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		// Establecer un tamaño fijo
		commonLayoutParams.width = (int) (widthUnit * 100);
		scrollPanel.setLayoutParams(commonLayoutParams);

		// Logo de la aplicación
		ImageView logopng = new ImageView(context);
		logopng.setId(IdGenerator.nextId());
		scrollPanel.addView(logopng);
		final FrameLayout.LayoutParams logoParams = (FrameLayout.LayoutParams) logopng
				.getLayoutParams();
		// The logo is a square of 75 units (810 px at a unit of 10.8), and its height is the base
		// for the vertical offsets below.
		logoParams.width = logoParams.height = (int) (75 * widthUnit);
		logoParams.gravity = Gravity.CENTER_HORIZONTAL;
		logopng.setLayoutParams(logoParams);
		Glide.with(getContext()).load(R.drawable.logo_512).into(logopng);

		title = new AutoResizeTextView(context);
		title.setId(IdGenerator.nextId());
		// Escala respecto al tamaño de referencia
		final int itemW = (int) (widthUnit * 50);
		title.setWidth(itemW);
		final int itemH = (int) (widthUnit * 15);
		title.setHeight(itemH);
		title.setMaxLines(1);
		final int pad = (int) (widthUnit * 5);
		title.setPadding(pad, 0, pad, (int) (widthUnit * 1));
		title.setText(ActivePlayer.getInstance().getName());
		title.setTypeface(typeface);
		title.setTextColor(ThemeResources.getInstance().getGreenColor());
		title.setRotation(-3);
		title.setGravity(Gravity.CENTER);
		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onTitleClicked();
			}
		});

		// Hidden until showTitle plays its entrance animation.
		title.setVisibility(INVISIBLE);
		scrollPanel.addView(title);
		// Posicionar el nombre justo debajo del logo
		FrameLayout.LayoutParams nameParams = (FrameLayout.LayoutParams) title
				.getLayoutParams();
		// Every section below takes its top margin from this value, so changing the logo size
		// moves the whole column.
		nameParams.topMargin = (int) logoParams.height;

		Glide
				.with(this)
				.load(R.drawable.papel_rect_ver_200)

				.into(new CustomTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable res,
							Transition<? super Drawable> animation) {
						title.setBackground(res);

					}

					@Override
					public void onLoadCleared(Drawable d) {

					}
				});
		nameParams.width = itemW;
		nameParams.height = itemH;
		nameParams.gravity = Gravity.CENTER_HORIZONTAL;
		title.setLayoutParams(nameParams);

		liveContainer = new FrameLayout(context);
		liveContainer.setId(IdGenerator.nextId());
		scrollPanel.addView(liveContainer);
		// En vivo posicionado debajo del nombre del jugador en el centro

		int spaciopadding = (int) (20 * widthUnit);
		((FrameLayout.LayoutParams) liveContainer.getLayoutParams()).topMargin = nameParams.topMargin
				+ spaciopadding + itemH;

		// The live card's top is the banner top plus 20 units of spacing plus the banner height.
		// At a unit of 10.8 that is 810 + 216 + 162 = 1188 px. It has no left margin, so it sits
		// at the panel's left edge.
		LiveMode drawnIcon = new LiveMode();
		liveButton = new ModeCardView(getContext(), drawnIcon);
		liveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				SoundManager.getInstance().playSound(soundId, false);

				listener.onLiveClicked();
			}
		});
		liveContainer.addView(liveButton);
		// Stays disabled until setJugadoresLive supplies a count.
		liveButton.setEnabled(false);

		// Player vs Player (posicionado a la izquierda con respecto a los demas
		challengeContainer = new FrameLayout(context);
		challengeContainer.setClipChildren(false);
		challengeContainer.setClipToPadding(false);
		// Animates child layout changes inside the online card's container.
		LayoutTransition transition = new LayoutTransition();
		challengeContainer.setLayoutTransition(transition);
		scrollPanel.addView(challengeContainer);

		((FrameLayout.LayoutParams) challengeContainer.getLayoutParams()).topMargin = nameParams.topMargin
				+ spaciopadding;
		((FrameLayout.LayoutParams) challengeContainer.getLayoutParams()).leftMargin = (int) (33 * widthUnit);

		OnlineMode onlineIcon = new OnlineMode();
		onlineButton = new ModeCardView(getContext(), onlineIcon);
		onlineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				SoundManager.getInstance().playSound(soundId, false);

				listener.onOnlineClicked();
			}
		});

		challengeContainer.addView(onlineButton);

		// contenedor del boton jugar
		FrameLayout playContainer = new FrameLayout(context);
		playContainer.setClipChildren(false);
		playContainer.setClipToPadding(false);
		scrollPanel.addView(playContainer);
		((FrameLayout.LayoutParams) playContainer.getLayoutParams()).topMargin = nameParams.topMargin
				+ spaciopadding + (int) (43 * widthUnit);
		((FrameLayout.LayoutParams) playContainer.getLayoutParams()).leftMargin = (int) (30 * widthUnit);

		TextView playTxt = new TextView(context);

		int playTxtWidth = (int) (45 * widthUnit);
		playTxt.setWidth(playTxtWidth);
		int playTxtHeight = (int) (9 * widthUnit);
		playTxt.setHeight(playTxtHeight);
		playTxt.setMaxLines(2);
		// Text size is given in raw pixels so it scales with the unit and not with the system font
		// scale.
		playTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4 * widthUnit);
		playTxt.setText(R.string.jugar_ya);
		playTxt.setTypeface(typeface);
		playTxt.setTextColor(ThemeResources.getInstance().getBlueColor());
		playTxt.setGravity(Gravity.CENTER);
		playContainer.addView(playTxt);
		((FrameLayout.LayoutParams) playTxt.getLayoutParams()).height = playTxtHeight;
		((FrameLayout.LayoutParams) playTxt.getLayoutParams()).width = (int) (40 * widthUnit);

		((FrameLayout.LayoutParams) playTxt.getLayoutParams()).setMargins(
				(int) (0 * widthUnit), (int) (23.5d * widthUnit), 0, 0);

		Glide
				.with(this)
				.load(R.drawable.papel_rect_bla_200)

				.into(new CustomTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable res,
							Transition<? super Drawable> animation) {
						playTxt.setBackground(res);
					}

					@Override
					public void onLoadCleared(Drawable arg0) {

					}
				});

		playButton = new ImageView(context);
		playButton.setId(IdGenerator.nextId());
		Glide.with(getContext()).load(R.drawable.btn_play_256).into(playButton);
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				SoundManager.getInstance().playSound(soundId, false);

				listener.onPlayClicked();
			}
		});
		playContainer.addView(playButton);
		final FrameLayout.LayoutParams playParams = (FrameLayout.LayoutParams) playButton
				.getLayoutParams();

		playParams.height = playParams.width = (int) (25 * widthUnit);

		// An 8.5-unit left offset puts the icon's centre at 8.5 + 12.5 = 21 units, close to the
		// 20-unit centre of the text box below it.
		playParams.setMargins((int) (8.5 * widthUnit), (int) (0 * widthUnit),
				0, 0);
		playParams.gravity = Gravity.LEFT;
		playButton.setLayoutParams(playParams);
		// Ranking
		rankingContainer = new FrameLayout(context);
		rankingContainer.setId(IdGenerator.nextId());
		scrollPanel.addView(rankingContainer);

		((FrameLayout.LayoutParams) rankingContainer.getLayoutParams()).topMargin = ((FrameLayout.LayoutParams) liveContainer
				.getLayoutParams()).topMargin;
		((FrameLayout.LayoutParams) rankingContainer.getLayoutParams()).leftMargin = (int) (66 * widthUnit);

		LocalMode rankingIcon = new LocalMode();
		rankingButton = new ModeCardView(getContext(), rankingIcon);
		rankingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				SoundManager.getInstance().playSound(soundId, false);

				listener.onRankingClicked();
			}
		});
		rankingContainer.addView(rankingButton);
		// All sections start hidden; the animation listeners below reveal them in two stages, logo
		// first and then the rest.
		challengeContainer.setVisibility(INVISIBLE);
		liveContainer.setVisibility(INVISIBLE);
		playContainer.setVisibility(INVISIBLE);
		rankingContainer.setVisibility(INVISIBLE);
		logopng.setVisibility(INVISIBLE);

		final TextView howTo = new TextView(context);
		howTo.setVisibility(INVISIBLE);
		howTo.setWidth((int) (70 * widthUnit));
		howTo.setHeight(itemH);

		final int paddingText = (int) (10 * widthUnit);
		howTo.setPadding(paddingText, (int) (2 * widthUnit), paddingText,
				(int) (4 * widthUnit));
		howTo.setMaxLines(1);
		howTo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 7 * widthUnit);
		howTo.setText(R.string.como_jugar);
		howTo.setTypeface(typeface);
		howTo.setTextColor(ThemeResources.getInstance().getGreyColor());
		howTo.setGravity(Gravity.CENTER);
		scrollPanel.addView(howTo);
		howTo.setRotation(-1);
		((FrameLayout.LayoutParams) howTo.getLayoutParams()).height = spaciopadding;
		((FrameLayout.LayoutParams) howTo.getLayoutParams()).width = logoParams.height;
		((FrameLayout.LayoutParams) howTo.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

		((FrameLayout.LayoutParams) howTo.getLayoutParams()).topMargin = nameParams.topMargin
				+ spaciopadding + (int) (90 * widthUnit);
		howTo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onHowToPlayClicked();
			}
		});

		Glide
				.with(MainMenuView.this)
				.load(R.drawable.como_jugar)

				.into(new CustomTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable res,
							Transition<? super Drawable> animation) {

						howTo.setBackground(res);
					}

					@Override
					public void onLoadCleared(Drawable arg0) {

					}

				});
		// Loaded with the application context. The end of bajando starts subiendo, so the sections
		// rise only after the logo has dropped.
		final Animation bajandoAnimation = AnimationUtils.loadAnimation(
				context.getApplicationContext(), R.anim.bajando);
		final Animation subiendoAnimation = AnimationUtils.loadAnimation(
				context.getApplicationContext(), R.anim.subiendo);
		bajandoAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				logopng.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// One Animation object drives all five sections; its start listener makes all five
				// visible together.
				liveContainer.startAnimation(subiendoAnimation);
				challengeContainer.startAnimation(subiendoAnimation);
				playContainer.startAnimation(subiendoAnimation);
				rankingContainer.startAnimation(subiendoAnimation);
				howTo.startAnimation(subiendoAnimation);

			}
		});
		subiendoAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				liveContainer.setVisibility(View.VISIBLE);
				challengeContainer.setVisibility(View.VISIBLE);
				playContainer.setVisibility(View.VISIBLE);
				rankingContainer.setVisibility(View.VISIBLE);
				howTo.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		// Starts the entrance chain at once, from the constructor.
		logopng.startAnimation(bajandoAnimation);
		final TextView copyright = new TextView(getContext());
		copyright.setId(IdGenerator.nextId());
		copyright.setWidth(commonLayoutParams.width);
		copyright.setHeight((int) (1 * widthUnit));
		copyright.setMaxLines(1);
		copyright.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4 * widthUnit);
		copyright.setText(R.string.copyright);
		copyright.setTypeface(typeface);
		copyright.setTextColor(Color.BLACK);
		copyright.setGravity(Gravity.CENTER);
		scrollPanel.addView(copyright);
		((FrameLayout.LayoutParams) copyright.getLayoutParams()).setMargins(0,
				(int) (30 * widthUnit), 0, 0);
		((FrameLayout.LayoutParams) copyright.getLayoutParams()).topMargin = ((FrameLayout.LayoutParams) howTo
				.getLayoutParams()).topMargin + (int) (30 * widthUnit);

		// Loaded last; the click handlers read soundId only at click time.
		soundId = SoundManager.getInstance().loadSound(context, R.raw.plin);
	}

	/**
	 * Loops forever: each end of the micro rotation starts the same animation again on the title.
	 * Nothing in this class stops it.
	 */
	private void startTitleRotation() {
		final Animation microRotation = AnimationUtils.loadAnimation(getContext()
				.getApplicationContext(), R.anim.microrotacion);
		microRotation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				title.startAnimation(microRotation);
			}
		});
		title.startAnimation(microRotation);
	}

	@Override
	public void stopLoading() {
		setEnabledButtons(true);
		commonsPanel.stopLoading();
	}

	@Override
	public void startLoading() {
		setEnabledButtons(false);
		commonsPanel.startLoading();
	}

	/**
	 * Shows the joining state and keeps the live card disabled until a new count arrives through
	 * setJugadoresLive.
	 */
	public void prepareLive() {
		liveButton.showJoining();
		liveButton.setEnabled(false);
	}

	/**
	 * Refreshes the online card and disables it; setJugadoresDesafiosOnline enables it again.
	 */
	public void resetOnlineButton() {
		onlineButton.refresh();
		onlineButton.setEnabled(false);
	}

	/**
	 * Refreshes the live card and disables it; setJugadoresLive or refreshLiveCount enables it
	 * again.
	 */
	public void stopLive() {
		liveButton.refresh();
		liveButton.setEnabled(false);
	}

	/**
	 * Muestra el título
	 */
	public void showTitle(String text) {
		// The text is set before the animation, so the banner appears with the new name. The
		// zoom-fade's start makes the banner visible, and its end hands over to the endless
		// rotation.
		title.setText(text);
		final Animation rotationAnimation = AnimationUtils.loadAnimation(
				getContext().getApplicationContext(), R.anim.zoom_out_fade);
		rotationAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				title.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startTitleRotation();
			}
		});
		title.startAnimation(rotationAnimation);
	}

	/**
	 * Setea habilitados/deshabilitados los botones
	 */
	public void setEnabledButtons(boolean state) {
		// Covers the title click as well as the four mode and play buttons; the how-to banner is
		// left enabled.
		title.setEnabled(state);
		onlineButton.setEnabled(state);
		liveButton.setEnabled(state);
		rankingButton.setEnabled(state);
		playButton.setEnabled(state);
	}

	/**
	 * Setea la cantidad de jugadores para jugar challenge online
	 */
	public void setJugadoresDesafiosOnline(Integer cantidad) {
		// Receiving a count is what enables the online card.
		onlineButton.setCantidadJugadores(cantidad);
		onlineButton.setEnabled(true);
	}

	/**
	 * Setea la cantidad de jugadores en vivo
	 */
	public void setJugadoresLive(Integer cantidad) {
		liveButton.setCantidadJugadores(cantidad);
		// Stored so refreshLiveCount can apply the same value again later.
		liveCount = cantidad;
		liveButton.setEnabled(true);
	}

	@Override
	public void onFinished() {
		// The LoadFinishedListener callback, passed unchanged to the menu listener.
		listener.onLoadFinished();
	}

	public void refreshLiveCount() {
		// Reapplies the stored count and enables the live card; if no count was ever stored, it
		// passes null along.
		setJugadoresLive(liveCount);
	}

}
