/*
 * Builds the scrollable results panel for a game and works out its ranking. The panel stacks three
 * parts vertically: a header box, a content column with a tiled background, and a title strip. The
 * content column holds the owner heading, a hidden winner panel, the ranking rows, a striped
 * divider, a row of game settings and a share button. buildRanking totals points per player, sorts
 * them and adds a row for each. showWinner then sets the winner text, reveals the panel once,
 * animates three stars and plays a sound. Profile taps and share taps go out through
 * ResultsListener; the host answers profile requests later through a PlayerProfileListener.
 */
package app.results2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.utils.AutoResizeTextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.model.Game;
import app.model.Game2;
import app.model.Player;
import app.model.PlayerSlot;
import app.model.Table;

import app.service.GameApi;

import app.core.IdGenerator;
import app.core.SoundManager;
import app.core.SpiralAnimation;
import app.core.ThemeResources;

import app.rating.ChallengeItem;
import app.rating.FavoriteChallengeItem;
import app.rating.FavoritesTab;
import app.rating.PlayerCardView;
import app.rating.PlayerDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ResultsView extends LinearLayout {
	/**
	 * Field initializers run after the super(context) call, so getContext() is already usable
	 * here.
	 */
	Typeface typeface = ThemeResources.getInstance().getNunitoTypeface(getContext());
	private int textColor = ThemeResources.getInstance().getBlueColor();
	private SoundManager soundManager = SoundManager.getInstance();

	LinearLayout content;
	Game game;
	/**
	 * Size unit in pixels: the smaller of one hundredth of the screen width and one hundredth of
	 * the screen height, so 1080x1920 gives 10.8.
	 */
	private float scale;
	private RelativeLayout winnerPanel;
	private AutoResizeTextView winnerText;
	private ImageView starOne;
	private ImageView starTwo;
	private ImageView starThree;
	private LinearLayout rankingList;
	/**
	 * Handle returned by SoundManager when the sound is loaded, used later by showWinner to play
	 * it.
	 */
	private int soundId;
	private ImageView shareButton;
	private AutoResizeTextView titleView;
	private ResultsListener listener;

	@SuppressLint("NewApi")
	public ResultsView(Context context, final Game game, ResultsListener listener) {
		super(context);
		this.game = game;
		this.listener = listener;

		scale = getResources().getDisplayMetrics().widthPixels / (float) 100;
		float height = getResources().getDisplayMetrics().heightPixels / (float) 100;
		if (scale > height) scale = height;

		setOrientation(LinearLayout.VERTICAL);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);

		{
			float roundScale = scale;
			float fullWidth = 100 * roundScale;
			int mWidth = (int) fullWidth;
			double dd = fullWidth;
			// Tile height for the content background; with scale 10.8 the width is 1080 and the
			// height is (int) 44.6 = 44.
			int mHeight = (int) (dd * 0.0413);
			// Glide decodes the image at the target size asynchronously, so the background only
			// appears once onResourceReady runs; tiling repeats it down the full height of the
			// column.
			Glide.with(this).asBitmap().load(R.drawable.papel1_2)
					.into(new SimpleTarget<Bitmap>(mWidth, mHeight) {
						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
							BitmapDrawable repeating = new BitmapDrawable(getResources(), resource);
							repeating.setTileModeY(Shader.TileMode.REPEAT);
							content.setBackgroundDrawable(repeating);
						}
					});
		}

		final ImageView header = new ImageView(context);
		{
			float roundScale = scale;
			float fullWidth = 100 * roundScale;
			int mWidth = (int) fullWidth;
			// With scale 10.8 this gives 1080 * 72 / 650 = 119.6, which is cut to 119 px.
			int mHeight = (int) (fullWidth * 72f / 650f);
			// Ahora baja una imagen repetible de 650x72
			Glide.with(this).asBitmap().load(R.drawable.papel1_1)
					.into(new SimpleTarget<Bitmap>(mWidth, mHeight) {
						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
							BitmapDrawable repeating = new BitmapDrawable(getResources(), resource);
							repeating.setTileModeY(Shader.TileMode.REPEAT);
							header.setBackgroundDrawable(repeating);
						}
					});
		}
		RelativeLayout box = new RelativeLayout(context);
		{
			box.addView(header);
			header.getLayoutParams().width = (int) (100 * scale);
			((RelativeLayout.LayoutParams) header.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}

		// Assigned both to a final local, which the Glide callback below captures, and to the
		// field.
		final AutoResizeTextView titleView = this.titleView = new AutoResizeTextView(context);
		titleView.setText(R.string.sala_compartir);
		titleView.setHeight((int) (8 * scale));
		titleView.setMinTextSize(4);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(0, (int) (3 * scale), 0, (int) (3 * scale));
		titleView.setTextColor(ThemeResources.getInstance().getGreyColor());
		titleView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
		{
			float roundScale = scale;
			float fullWidth = 100 * roundScale;
			int mWidth = (int) fullWidth;
			int mHeight = (int) (fullWidth * 72f / 650f);
			// Ahora baja una imagen repetible de 650x72
			Glide.with(this).asBitmap().load(R.drawable.papel1_3)
					.into(new SimpleTarget<Bitmap>(mWidth, mHeight) {
						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
							BitmapDrawable repeating = new BitmapDrawable(getResources(), resource);
							repeating.setTileModeY(Shader.TileMode.REPEAT);
							titleView.setBackgroundDrawable(repeating);
						}
					});
		}

		// Configure la partida en la parte superior
		content.setClipChildren(false);
		content.setClipToPadding(false);


		TextView numberView = new TextView(context);
		numberView.setId(IdGenerator.nextId());
		// Fills the game owner's name into the format string from resources.
		numberView.setText(String.format(getResources().getString(R.string.resultados_desafio_de), game.getOwner().getNombre()));
		numberView.setMaxLines(2);
		numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 8 * scale);
		numberView.setTypeface(typeface);
		numberView.setGravity(Gravity.CENTER_HORIZONTAL);
		numberView.setTextColor(textColor);
		content.addView(numberView);
		// Fixed 90 x 30 units; with at most two lines, longer owner names are clipped rather than
		// growing the row.
		numberView.getLayoutParams().width = (int) (90 * scale);
		numberView.getLayoutParams().height = (int) (30 * scale);
		((LinearLayout.LayoutParams) numberView.getLayoutParams()).gravity = Gravity.CENTER;
		((LinearLayout.LayoutParams) numberView.getLayoutParams()).setMargins(0, 0, (int) (4 * scale), 0);

		Context panelContext = getContext();
		winnerPanel = new RelativeLayout(panelContext);
		winnerPanel.setId(IdGenerator.nextId());
		// Starts hidden; showWinner makes it visible, and uses that visibility to run the star
		// animation and sound only once.
		winnerPanel.setVisibility(View.GONE);
		winnerPanel.setClipChildren(false);
		winnerPanel.setClipToPadding(false);

		ImageView medal = new ImageView(context);
		medal.setId(IdGenerator.nextId());
		winnerPanel.addView(medal);
		medal.getLayoutParams().height = (int) (30 * scale);
		// Width is the 30-unit height times 191/256; with scale 10.8 that is 324 * 191 / 256 =
		// 241.7, so 241 px.
		medal.getLayoutParams().width = (int) (30 * scale * 191 / 256f);
		((RelativeLayout.LayoutParams) medal.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
		((RelativeLayout.LayoutParams) medal.getLayoutParams()).setMargins(0, (int) (4 * scale), 0, 0);

		Glide.with(getContext())
				.load(R.drawable.medalla)
				.into(medal);

		winnerText = new AutoResizeTextView(context);
		winnerText.setHeight((int) (10 * scale));
		winnerText.setWidth((int) (80 * scale));
		winnerText.setMinTextSize(4);
		winnerText.setGravity(Gravity.CENTER);
		winnerText.setTextColor(ThemeResources.getInstance().getBlueColor());
		winnerText.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
		winnerPanel.addView(winnerText);
		((RelativeLayout.LayoutParams) winnerText.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
		((RelativeLayout.LayoutParams) winnerText.getLayoutParams()).addRule(RelativeLayout.BELOW, medal.getId());

		starOne = new ImageView(context);
		starOne.setId(IdGenerator.nextId());
		Glide.with(getContext())
				.load(R.drawable.star)
				.into(starOne);
		winnerPanel.addView(starOne);
		((RelativeLayout.LayoutParams) starOne.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		starOne.getLayoutParams().height = (int) (10 * scale);
		starOne.getLayoutParams().width = (int) (10 * scale);

		starTwo = new ImageView(context);
		starTwo.setId(IdGenerator.nextId());
		Glide.with(getContext())
				.load(R.drawable.star)
				.into(starTwo);
		winnerPanel.addView(starTwo);
		((RelativeLayout.LayoutParams) starTwo.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		starTwo.getLayoutParams().height = (int) (10 * scale);
		starTwo.getLayoutParams().width = (int) (10 * scale);


		starThree = new ImageView(context);
		starThree.setId(IdGenerator.nextId());
		Glide.with(getContext())
				.load(R.drawable.star)
				.into(starThree);
		winnerPanel.addView(starThree);
		((RelativeLayout.LayoutParams) starThree.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		starThree.getLayoutParams().height = (int) (10 * scale);
		starThree.getLayoutParams().width = (int) (10 * scale);


		content.addView(winnerPanel);
		((LinearLayout.LayoutParams) winnerPanel.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

		// Must exist before buildRanking runs, because buildRanking adds its rows to this field.
		rankingList = new LinearLayout(context);
		rankingList.setOrientation(LinearLayout.VERTICAL);

		// Computes the ordered ranking and adds its rows to rankingList; the returned list is kept
		// so showWinner can read the leader.
		List<PlayerSlot> actualRanking = buildRanking();

		content.addView(rankingList);


		Resources res = getResources();
		// The cast needs this resource to decode as a BitmapDrawable; the bitmap is scaled to a 10
		// x 10 unit square.
		Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.tachado)).getBitmap();
		Bitmap bScaled = Bitmap.createScaledBitmap(b, (int) (10 * scale), (int) (10 * scale), true);
		BitmapDrawable background = new BitmapDrawable(res, bScaled);
		// Repeats only horizontally, giving a one-tile-high strip across the 90-unit width.
		background.setTileModeX(Shader.TileMode.REPEAT);

		TextView declaration = new TextView(context);
		declaration.setText(" ");
		// The whole product is rounded down, so 10.8 gives 108 px.
		declaration.setHeight((int) (scale * 10));
		declaration.setBackgroundDrawable(background);

		content.addView(declaration);
		declaration.getLayoutParams().width = (int) (scale * 90);
		declaration.getLayoutParams().height = (int) (scale * 10);
		((LinearLayout.LayoutParams) declaration.getLayoutParams()).gravity = Gravity.CENTER;

		// Lista de variables
		LinearLayout varList = new LinearLayout(context);
		varList.setOrientation(LinearLayout.HORIZONTAL);
		varList.setGravity(Gravity.CENTER);

		content.addView(varList);
		((LinearLayout.LayoutParams) varList.getLayoutParams()).gravity = Gravity.CENTER;

		ImageView flagIcon = new ImageView(context);
		varList.addView(flagIcon);
		flagIcon.getLayoutParams().width = (int) (scale * 13);
		flagIcon.getLayoutParams().height = (int) (scale * 13);
		Glide.with(getContext())
				.load(R.drawable.idioma_128)
				.into(flagIcon);

		final AutoResizeTextView langText = new AutoResizeTextView(context);
		langText.setId(IdGenerator.nextId());
		// Shows the game language's description for the device locale's language code.
		langText.setText(game.getLanguage().getDescriptionFor(Locale.getDefault().getLanguage()));
		langText.setMaxLines(1);
		langText.setTypeface(typeface);
		langText.setTextColor(textColor);
		langText.setGravity(Gravity.CENTER_VERTICAL);
		varList.addView(langText);
		langText.getLayoutParams().width = (int) (20 * scale);
		langText.getLayoutParams().height = (int) (13 * scale);
		((LinearLayout.LayoutParams) langText.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		((LinearLayout.LayoutParams) langText.getLayoutParams()).setMargins(0, 0, (int) (4 * scale), 0);

		ImageView abcIcon = new ImageView(context);
		varList.addView(abcIcon);
		abcIcon.getLayoutParams().width = (int) (scale * 25);
		abcIcon.getLayoutParams().height = (int) (scale * 13);
		Glide.with(getContext())
				.load(R.drawable.abc_128)
				.into(abcIcon);
		((LinearLayout.LayoutParams) abcIcon.getLayoutParams()).setMargins((int) (2 * scale), 0, 0, 0);

		final AutoResizeTextView roundCountText = new AutoResizeTextView(context);
		roundCountText.setId(IdGenerator.nextId());
		// Concatenating with "" turns the number into text.
		roundCountText.setText("" + game.getRoundCount());
		roundCountText.setMaxLines(1);
		roundCountText.setTypeface(typeface);
		roundCountText.setTextColor(textColor);
		varList.addView(roundCountText);
		roundCountText.getLayoutParams().width = (int) (6 * scale);
		roundCountText.getLayoutParams().height = (int) (13 * scale);
		((LinearLayout.LayoutParams) roundCountText.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		((LinearLayout.LayoutParams) roundCountText.getLayoutParams()).setMargins(0, 0, (int) (4 * scale), 0);

		ImageView clockIcon = new ImageView(context);
		varList.addView(clockIcon);
		clockIcon.getLayoutParams().width = (int) (scale * 13);
		clockIcon.getLayoutParams().height = (int) (scale * 13);
		Glide.with(getContext())
				.load(R.drawable.clock_128)
				.into(clockIcon);

		final AutoResizeTextView timeText = new AutoResizeTextView(context);
		timeText.setId(IdGenerator.nextId());
		timeText.setText("" + game.getTimeLimit());
		timeText.setMaxLines(1);
		timeText.setTypeface(typeface);
		timeText.setTextColor(textColor);
		varList.addView(timeText);
		timeText.getLayoutParams().width = (int) (8 * scale);
		timeText.getLayoutParams().height = (int) (13 * scale);
		((LinearLayout.LayoutParams) timeText.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

		// Each call installs new LayoutParams, so the later call decides the result: WRAP_CONTENT,
		// centered horizontally, with a top margin of 5 units.
		centerLayout(rankingList);
		centerWithTopMargin(rankingList, (int) (5 * scale));
		LinearLayout shareLayout = createShareButton();
		content.addView(shareLayout);

		// Order of addView sets the vertical order: header box on top, content in the middle,
		// title strip at the bottom.
		addView(box);
		addView(content);
		addView(titleView);

		// Loaded before showWinner, which plays the sound using this id.
		soundId = soundManager.loadSound(context, R.raw.tada);

		// Runs last because it needs winnerText, the stars and soundId to be set up.
		showWinner(actualRanking);
	}


	private void centerLayout(LinearLayout layout) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layout.setLayoutParams(layoutParams);
	}


	/**
	 * Moves a star along a spiral 25 units out, starting at the given angle; the three stars use
	 * 0, 120 and 240 degrees.
	 */
	private void fadeOutStar(final View star, int angle) {
		// True makes the two animations share one interpolator.
		AnimationSet animationSet = new AnimationSet(true);
		// Star size is rebuilt the same way as the stars' 10*scale size.
		int height = (int) (scale * 10);
		int width = height;
		float distance = 25 * scale;
		Animation rotateAnimation = new SpiralAnimation(distance, angle, 0, 0, height, width);
		// The spiral lasts 6000 ms. The fade starts at 5000 ms and lasts 1000 ms, so both end
		// together, with the star fading out during the last second.
		rotateAnimation.setDuration(6000);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Hiding the star on completion keeps it from showing again at its laid-out
				// position once the animation ends.
				star.setVisibility(View.GONE);
			}
		});
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.fade_out);
		fadeOutAnimation.setStartOffset(5000);
		fadeOutAnimation.setDuration(1000);
		animationSet.addAnimation(rotateAnimation);
		animationSet.addAnimation(fadeOutAnimation);
		star.startAnimation(animationSet);
	}


	/**
	 * Builds one row: a 20-unit player card, a 51-unit name and a right-aligned 20-unit score, for
	 * 91 units in total.
	 */
	private LinearLayout createRankingRow(Context context, final PlayerSlot slot) {
		LinearLayout rankingRowLayout = new LinearLayout(context);
		rankingRowLayout.setOrientation(LinearLayout.HORIZONTAL);

		final PlayerCardView playerCard = new PlayerCardView(context, slot.player, (int) (20 * scale), false, true);
		rankingRowLayout.addView(playerCard);
		playerCard.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Tapping the card asks the host for the player's profile; see showPlayerProfile.
				showPlayerProfile(slot.player, playerCard);
			}
		});

		AutoResizeTextView nameText = new AutoResizeTextView(context);
		nameText.setId(IdGenerator.nextId());
		nameText.setText(slot.player.getNombre());
		nameText.setMaxLines(1);
		nameText.setMinTextSize(1);
		nameText.setWidth((int) (51 * scale));
		nameText.setHeight((int) (16 * scale));
		nameText.setPadding(0, (int) scale, 0, (int) scale);
		nameText.setTypeface(typeface);
		nameText.setTextColor(textColor);
		rankingRowLayout.addView(nameText);
		((LinearLayout.LayoutParams) nameText.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

		AutoResizeTextView scoreText = new AutoResizeTextView(context);
		scoreText.setId(IdGenerator.nextId());
		// seat holds the points summed in buildRanking, not a position.
		scoreText.setText("" + slot.seat);
		scoreText.setGravity(Gravity.RIGHT);
		scoreText.setPadding(0, (int) scale, 0, (int) scale);
		scoreText.setWidth((int) (20 * scale));
		scoreText.setHeight((int) (16 * scale));
		scoreText.setTypeface(typeface);
		scoreText.setTextColor(textColor);
		scoreText.setMinTextSize(1);
		rankingRowLayout.addView(scoreText);

		((LinearLayout.LayoutParams) scoreText.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;


		return rankingRowLayout;
	}


	/**
	 * Shows the card's loader and hands the request to the listener. The loader is hidden only
	 * when the host calls onPlayerSelected; the dialog is then built for the returned player.
	 */
	private void showPlayerProfile(Player player, final PlayerCardView card) {
		card.showLoader();
		listener.onPlayerProfile(player.getId(), new PlayerProfileListener() {
			@Override
			public void onPlayerSelected(final Player player) {
				card.hideLoader();
				Player currentPlayer = GameApi.getInstance().getCurrentPlayer(getContext());

				ChallengeItem challengeItem;
				// The ids are compared with equals because they are Integer objects, and == would
				// compare references. If the player is someone else, the dialog gets a
				// FavoriteChallengeItem; if it is the current player, it gets a FavoritesTab.
				if (!currentPlayer.getId().equals(player.getId())) {
					challengeItem = new FavoriteChallengeItem(player);
				} else {
					challengeItem = new FavoritesTab(player);
				}

				final PlayerDialog playerDialog = new PlayerDialog(getContext(), player, challengeItem);
				playerDialog.show();
			}
		});

	}

	private void centerWithTopMargin(View view, int marginTop) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, marginTop, 0, 0);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		view.setLayoutParams(layoutParams);
	}

	/**
	 * Every player starts at zero. For each round, every entry in its table values adds its
	 * position to the round host's total. The list is sorted by total, highest first, and a row is
	 * added to the rankingList view for each player.
	 */
	private List<PlayerSlot> buildRanking() {
		// Keyed by Player, so lookups depend on Player's equals and hashCode.
		Map<Player, PlayerSlot> currentRanking = new HashMap<>();

		// Inicializar el ranking para cada jugador con cero puntos
		for (Player player : game.getPlayers()) {
			currentRanking.put(player, new PlayerSlot(player));
		}

		// Sumar los puntos de cada jugador en los rounds
		for (Game2 round : game.getRounds()) {
			for (Table slot : round.getTableValues()) {
				// Precondition: each round host must be one of game.getPlayers(), otherwise get
				// returns null and the += fails.
				PlayerSlot playerResults = currentRanking.get(round.getHost());
				// All positions in a round go to that round's host; for example, a round hosted by
				// A with positions 1, 2 and 3 adds 6 to A.
				playerResults.seat += slot.getPosition();
			}
		}

		// Ordenar el ranking
		List<PlayerSlot> rankingList = new ArrayList<>(currentRanking.values());
		// The list comes from a HashMap, so players with equal totals keep no defined order.
		Collections.sort(rankingList, new Comparator<PlayerSlot>() {
			public int compare(PlayerSlot playerOne, PlayerSlot playerTwo) {
				// Descending order: for totals 7 and 3 this returns 3 - 7 = -4, so 7 comes first.
				return playerTwo.seat - playerOne.seat;
			}
		});

		// Mostrar el ranking
		for (final PlayerSlot slot : rankingList) {
			final LinearLayout row = createRankingRow(getContext(), slot);
			this.rankingList.addView(row);

		}
		return rankingList;
	}


	/**
	 * Counts how many players share the top total, then chooses the message. With one player at
	 * the top, it shows a personal or a general winner message depending on whether that player is
	 * the current player. With several, for example totals 9, 9 and 4, it shows the tie message.
	 */
	private void showWinner(List<PlayerSlot> ranking) {
		// With no players the panel stays hidden and nothing plays.
		if (ranking.size() == 0) {
			return;
		}

		int lastPosition = ranking.get(0).seat;
		int count = 0;
		for (PlayerSlot slot : ranking) {
			if (slot.seat == lastPosition) {
				count++;
			}
		}

		final String winnerPlayer = ranking.get(0).player.getNombre();
		final Integer winnerPlayerId = ranking.get(0).player.getId();
		Player currentPlayer = GameApi.getInstance().getCurrentPlayer(ValdeLiaApp.getInstance().getApplicationContext());

		String winnerMsg;
		if (count == 0) {
			winnerMsg = getContext().getResources().getString(R.string.sala_sin_ganador);
		} else if (count == 1) {
			if (currentPlayer.getId().equals(winnerPlayerId)) {
				winnerMsg = String.format(getContext().getResources().getString(R.string.ganador_yo), winnerPlayer);
			} else {
				winnerMsg = String.format(getContext().getResources().getString(R.string.ganador), winnerPlayer);
			}
		} else {
			winnerMsg = getContext().getResources().getString(R.string.sala_empate);
		}

		// The text is updated on every call, even when the panel is already showing.
		winnerText.setText(winnerMsg);

		if (winnerPanel.getVisibility() == View.VISIBLE) {
			return;
		}

		// Reached only the first time the panel is shown, so the stars and sound run once.
		winnerPanel.setVisibility(View.VISIBLE);
		starOne.setVisibility(View.VISIBLE);
		starTwo.setVisibility(View.VISIBLE);
		starThree.setVisibility(View.VISIBLE);
		fadeOutStar(starOne, 0);
		fadeOutStar(starTwo, 120);
		fadeOutStar(starThree, 240);

		soundManager.playSound(soundId, false);
	}


	protected LinearLayout createShareButton() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);

		shareButton = new ImageView(getContext());
		shareButton.setScaleType(ImageView.ScaleType.FIT_XY);
		Glide.with(getContext())
				.load(R.drawable.share_128)
				.into(shareButton);
		layout.addView(shareButton);
		shareButton.getLayoutParams().width = (int) (18 * scale);
		shareButton.getLayoutParams().height = (int) (18 * scale);
		((LinearLayout.LayoutParams) shareButton.getLayoutParams()).gravity = Gravity.BOTTOM;

		shareButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The button is disabled while the share callback runs on the click thread, then
				// enabled again when the callback returns.
				shareButton.setEnabled(false);
				// Passes the whole results view, not the button, as the view to share.
				listener.onShare(ResultsView.this);
				shareButton.setEnabled(true);
			}
		});

		return layout;
	}


	/**
	 * The host calls this callback once a requested profile is ready; ResultsView then hides the
	 * card loader and opens the player dialog.
	 */
	public interface PlayerProfileListener {
		public void onPlayerSelected(Player player);
	}

	/**
	 * Implemented by the embedding screen, which receives share taps and profile requests from
	 * this view.
	 */
	public interface ResultsListener {
		public void onShare(View view);

		public void onPlayerProfile(Integer playerId, PlayerProfileListener listener);
	}
}
