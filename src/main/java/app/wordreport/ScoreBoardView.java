/*
 * Builds a scrollable score sheet for one player's rounds of a game: a paper-textured frame, a
 * header with that player's letter image, the fastest round's time, optional medals, and one
 * titled block of rows per category. The constructor sizes everything from one screen unit, then
 * calls findBestRound and setUp in that order, because setUp reads the fastestRound and topRound
 * that findBestRound stores. Each row's views are kept in rowsById, keyed by table id, so the
 * dialog callbacks and updateRow can restyle a row later. setDesafio swaps the game and refresh
 * rebuilds the rows; animationCount and rowCount decide when the empty-sheet animation plays.
 */
package app.wordreport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.LetterResources;

import app.model.Category;
import app.model.Game;
import app.model.Game2;
import app.model.Player;
import app.model.Table;

import app.service.GameApi;

import app.core.IdGenerator;
import app.core.SpinTranslateAnimation;
import app.core.ThemeResources;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to both dialog types it opens from the rows; every callback looks up a row by table id,
 * so it assumes that row was built by the current setUp.
 */
public class ScoreBoardView extends LinearLayout implements
		ConfirmDialog.ConfirmListener, ReportWordDialog.ReportActionListener {

	/**
	 * Number of player rows built by the last setUp, summed over all categories; showPajaAnimation
	 * plays only when this is zero.
	 */
	private int rowCount;

	/**
	 * Field initializers run after the LinearLayout super constructor, so getContext() already
	 * returns the context passed in.
	 */
	Typeface typeface = ThemeResources.getInstance().getNunitoTypeface(
			getContext());
	private int textColor = ThemeResources.getInstance().getBlueColor();
	private int highlightColor = ThemeResources.getInstance().getGreenColor();
	private int accentColor = ThemeResources.getInstance().getDarkRedColor();
	private int secondaryColor = ThemeResources.getInstance().getGreyColor();
	/**
	 * Formats millisecond times as seconds with two decimals, e.g. 12340 ms becomes 12340 / 1000f
	 * and then "12.34".
	 */
	DecimalFormat decimalFormat = new DecimalFormat("0.00");

	/**
	 * size unit
	 */
	private float cellUnit;
	/**
	 * size for text cells
	 */
	private int cellSize;
	/**
	 * Both drawables are square bitmaps of cellSize pixels that repeat along x; the underline sits
	 * at the bottom of a title and the strike is centred over a word.
	 */
	private BitmapDrawable underlineDrawable;
	private BitmapDrawable strikeDrawable;

	/**
	 * Only rounds whose getName() equals this value are read when picking best rounds and building
	 * rows, and it also keys the letter image.
	 */
	private String playerId;

	/**
	 * Counts refresh calls; the first refresh never plays the animation.
	 */
	private int animationCount = 0;

	private LinearLayout rowsContainer;

	/**
	 * Maps a table id to the views of its row; setUp clears it before rebuilding, and a later row
	 * with the same id replaces the earlier entry.
	 */
	private Map<Long, WordViewHolder> rowsById;

	protected Game game;
	/**
	 * Set by findBestRound; a time of Long.MAX_VALUE means no qualifying round, and setUp then
	 * skips the clock block.
	 */
	private Game2 fastestRound;
	/**
	 * Set by findBestRound to this player's round with the highest nonzero score; isTopPlayer
	 * compares against it.
	 */
	private Game2 topRound;

	/**
	 * Holds the round medal added only when the current player is the top scorer; it starts
	 * INVISIBLE until blinkMedals reveals it.
	 */
	private ImageView fastestIcon;

	/**
	 * Holds the second medal, added only when the current player's id matches fastestRound's code;
	 * also hidden until blinkMedals.
	 */
	private ImageView bestTimeIcon;

	/**
	 * Told through onChanged when a row is settled: true from onRemove, false from onAccept.
	 */
	private ChallengeView.ChallengeListener changeListener;
	private boolean showRetry;

	@SuppressLint("NewApi")
	public ScoreBoardView(Context context, String playerId, Game desafio,
			boolean showRetry) {
		super(context);
		this.playerId = playerId;
		this.game = desafio;
		this.showRetry = showRetry;

		setOrientation(LinearLayout.VERTICAL);
		setClipChildren(false);
		setClipToPadding(false);

		// One unit is a hundredth of the shorter screen side, so layouts keep proportions in
		// either orientation; on a 1080 x 1920 screen that is 10.8 px.
		cellUnit = getResources().getDisplayMetrics().widthPixels / 100.0f;
		float heightunit = getResources().getDisplayMetrics().heightPixels / 100.0f;
		if (cellUnit > heightunit) {
			cellUnit = heightunit;
		}
		// Text cells are 11 units tall, e.g. (int) (11 * 10.8) = 118 px.
		cellSize = (int) (11 * cellUnit);

		underlineDrawable = new BitmapDrawable(
				getResources(),
				Bitmap.createScaledBitmap(((BitmapDrawable) getResources()
						.getDrawable(R.drawable.subrayado)).getBitmap(),
						cellSize, cellSize, true));
		underlineDrawable.setTileModeX(TileMode.REPEAT);
		underlineDrawable.setGravity(Gravity.BOTTOM);

		strikeDrawable = new BitmapDrawable(
				getResources(),
				Bitmap.createScaledBitmap(((BitmapDrawable) getResources()
						.getDrawable(R.drawable.tachado)).getBitmap(),
						cellSize, cellSize, true));
		strikeDrawable.setTileModeX(TileMode.REPEAT);
		strikeDrawable.setGravity(Gravity.CENTER);

		// The sheet is 100 units wide, the full width of the shorter screen side.
		final int width = ((int) (cellUnit * 100));
		final ImageView scoreTopImage = new ImageView(context);
		addView(scoreTopImage);
		scoreTopImage.getLayoutParams().width = width;
		// Keeps the header texture's 605 : 34 aspect ratio; a 1080 px width gives a height of 60
		// px.
		scoreTopImage.getLayoutParams().height = (int) (width * 34 / 605f);
		scoreTopImage.setScaleType(ScaleType.FIT_XY);
		com.bumptech.glide.Glide.with(getContext())
				.load(R.drawable.papel2_1_tex)
				.into(scoreTopImage);

		// The frame stacks the stretched body texture under rowsContainer, so the paper grows with
		// however many rows setUp adds.
		FrameLayout rowsFrame = new FrameLayout(context);
		rowsFrame.setClipChildren(false);
		rowsFrame.setClipToPadding(false);
		addView(rowsFrame);
		rowsFrame.getLayoutParams().width = width;

		final ImageView scoreBodyImage = new ImageView(context);

		// marco externo en el layout principal
		rowsFrame.addView(scoreBodyImage);

		scoreBodyImage.getLayoutParams().width = width;
		scoreBodyImage.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		scoreBodyImage.setScaleType(ScaleType.FIT_XY);
		com.bumptech.glide.Glide.with(getContext())
				.load(R.drawable.papel2_2_tex)
				.into(scoreBodyImage);

		// Layout* externo a los datos
		rowsContainer = new LinearLayout(context);

		rowsContainer.setClipChildren(false);
		rowsContainer.setClipToPadding(false);

		// A generated id lets relative layout rules and state saving refer to this container.
		rowsContainer.setId(IdGenerator.nextId());
		rowsContainer.setOrientation(VERTICAL);
		rowsFrame.addView(rowsContainer);

		rowsById = new HashMap<Long, WordViewHolder>();

		// Must run before setUp, which reads fastestRound, topRound and the time sentinel.
		fastestRound = findBestRound();

		setUp(context);

		final ImageView scoreFooterImage = new ImageView(context);
		addView(scoreFooterImage);
		scoreFooterImage.getLayoutParams().width = width;
		// Footer texture with the same 605 width ratio, e.g. 1080 * 18 / 605 gives 32 px.
		scoreFooterImage.getLayoutParams().height = (int) (width * 18 / 605f);
		scoreFooterImage.setScaleType(ScaleType.FIT_XY);
		com.bumptech.glide.Glide.with(getContext())
				.load(R.drawable.papel2_3_tex)
				.into(scoreFooterImage);

		cellUnit = getResources().getDisplayMetrics().widthPixels / 100.0f;
		heightunit = getResources().getDisplayMetrics().heightPixels / 100.0f;
		if (cellUnit > heightunit) {
			cellUnit = heightunit;
		}

	}

	/**
	 * Replaces the container's layout params with wrap-content, centred horizontally; call it only
	 * after the view has been added to a LinearLayout.
	 */
	private void centerLayout(LinearLayout container) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		container.setLayoutParams(lp);
	}

	/**
	 * Builds one horizontal row for a player's table in a category (name, word, score and a
	 * per-category action or footer), records its views in rowsById and then calls updateRow, so
	 * both the holder and the map entry exist before that call.
	 */
	private LinearLayout buildRankRow(Context context, Category category,
			Player player, Table orden) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);

		WordViewHolder holder = new WordViewHolder();

		boolean respuestaValida;
		AutoResizeTextView lineText = new AutoResizeTextView(context);
		lineText.setId(IdGenerator.nextId());
		lineText.setText(player.getNombre());
		lineText.setFreezesText(true);
		lineText.setGravity(Gravity.CENTER_VERTICAL);
		lineText.setMinTextSize(10f);
		lineText.setMaxLines(1);
		lineText.setWidth((int) (28 * cellUnit));
		lineText.setHeight(cellSize);

		lineText.setPadding((int) (2 * cellUnit), (int) cellUnit, 0,
				(int) cellUnit);

		lineText.setTypeface(typeface);
		lineText.setTextColor(textColor);
		row.addView(lineText);

		// A table counts as carried when its victories reach the game's majority, or equal exactly
		// 1 when the majority is 0; such words get the strike and a score of "0".
		respuestaValida = isCountValid(game.getMajority(),
				orden.getVictoryNumber());

		final AutoResizeTextView wordText = new AutoResizeTextView(context);
		wordText.setId(IdGenerator.nextId());

		wordText.setFreezesText(true);
		wordText.setText(orden.getOwnerPhoto());
		wordText.setGravity(Gravity.CENTER_VERTICAL);
		wordText.setMinTextSize(10f);
		wordText.setMaxLines(1);

		wordText.setTextSize(20);

		wordText.setWidth((int) (40 * cellUnit));
		wordText.setHeight(cellSize);

		wordText.setPadding((int) (1 * cellUnit), (int) cellUnit, 0,
				(int) cellUnit);
		wordText.setTypeface(typeface);

		wordText.setTextColor(secondaryColor);

		if (respuestaValida) {
			wordText.setBackgroundDrawable(strikeDrawable);
		}

		holder.titleView = wordText;

		// When the owner name differs from the word shown, the word is wrapped with a smaller
		// second line holding the owner name in grey and the time in light red.
		if (!orden.getOwnerName().equals(orden.getOwnerPhoto())) {
			RelativeLayout mejorsubtitulo = new RelativeLayout(context);
			mejorsubtitulo.addView(wordText);
			final AutoResizeTextView mejorsubtituloText = new AutoResizeTextView(context);
			mejorsubtituloText.setId(IdGenerator.nextId());
			mejorsubtitulo.addView(mejorsubtituloText);
			String texto = orden.getOwnerName() + " ("
					+ decimalFormat.format(orden.getTime() / 1000.0f) + " "
					+ getResources().getString(R.string.seg) + ") ";
			SpannableStringBuilder spBuilder = new SpannableStringBuilder(
					texto);
			ForegroundColorSpan color2 = new ForegroundColorSpan(Color.rgb(255,
					120, 120));
			spBuilder.setSpan(new ForegroundColorSpan(
					Color.rgb(120, 120, 120)), 0, orden.getOwnerName().length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			spBuilder.setSpan(color2, orden.getOwnerName().length(),
					texto.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			mejorsubtituloText.setText(spBuilder);
			mejorsubtituloText.setMinTextSize(1);
			mejorsubtituloText.setTypeface(typeface);
			mejorsubtituloText.setWidth((int) (40 * cellUnit));

			// Half a cell tall and pulled up by 0.3 of a cell with a negative margin so it tucks
			// under the word.
			mejorsubtituloText.setHeight((int) (cellSize * 0.5));
			((RelativeLayout.LayoutParams) mejorsubtituloText.getLayoutParams())
					.addRule(RelativeLayout.BELOW, wordText.getId());

			((RelativeLayout.LayoutParams) mejorsubtituloText.getLayoutParams())
					.setMargins(0, -(int) (cellSize * 0.3), 0, 0);
			row.addView(mejorsubtitulo);
		} else {
			row.addView(wordText);
		}

		holder.position = orden.getPosition();
		AutoResizeTextView scoreString = new AutoResizeTextView(context);
		scoreString.setId(IdGenerator.nextId());

		scoreString.setFreezesText(true);
		// The conditional binds first, so an uncounted table shows its position as text, e.g.
		// position 7 shows "7".
		scoreString.setText(respuestaValida ? "0" : "" + holder.position);

		scoreString.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		scoreString.setMinTextSize(10f);
		scoreString.setMaxLines(1);
		scoreString.setPadding(0, (int) cellUnit, 0, (int) cellUnit);
		scoreString.setWidth((int) (cellUnit * 10));
		scoreString.setHeight(cellSize);
		scoreString.setTypeface(typeface);
		scoreString.setTextColor(textColor);
		row.addView(scoreString);
		holder.subtitleView = scoreString;

		// Non-official categories get an action button unless the row has no retry position and no
		// victory number or points; a positive position also adds the red score footer.
		if (!category.isOfficial()) {
			if ((!showRetry || holder.position <= 0)
					&& orden.getVictoryNumber() <= 0
					&& orden.getVictoryPoints() <= 0) {

			} else {
				final ImageView actionButton = new ImageView(context);

				actionButton.setId(IdGenerator.nextId());
				actionButton.setPadding(0, -(int) cellUnit, 0, -(int) cellUnit);

				// Icon choice checks min seats first, then max seats, then falls back to the
				// animated alert.
				final int imageId = orden.getMinSeats() > 0 ? R.drawable.remove_84
						: orden.getMaxSeats() > 0 ? R.drawable.tick_84
						: R.drawable.alert_84_gif;

				com.bumptech.glide.Glide.with(getContext())
						.load(imageId)
						.into(actionButton);

				actionButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ConfirmDialog confirmDialog = new ConfirmDialog(
								getContext(), orden, showRetry);
						confirmDialog.setListener(ScoreBoardView.this);
						confirmDialog.show();
					}
				});
				row.addView(actionButton);
				holder.iconView = actionButton;

				holder.iconView.getLayoutParams().width = cellSize;
				holder.iconView.getLayoutParams().height = cellSize;
			}

			if (holder.position > 0) {
				final AutoResizeTextView footerText = new AutoResizeTextView(context);
				footerText.setId(IdGenerator.nextId());

				footerText.setFreezesText(true);
				footerText.setMinTextSize(4f);
				footerText.setMaxLines(1);
				// Shows the players who did not vote it against those who did, e.g. 5 players and
				// 3 victories gives "2-3".
				footerText
						.setText(buildScoreText(orden.getVictoryNumber(), game
								.getPlayers().size() - orden.getVictoryNumber()));
				footerText.setWidth((int) (cellUnit * 14));

				footerText.setHeight(cellSize);
				footerText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				footerText.setPadding(0, (int) cellUnit, 0, (int) cellUnit);
				footerText.setTypeface(typeface);
				footerText.setTextColor(Color.RED);
				row.addView(footerText);
				holder.footerView = footerText;
			}
		} else if (!category.isOfficial()
				|| "".equals(orden.getOwnerPhoto())) {
			// Reached only for official categories whose word is empty; the icon is an empty
			// placeholder 14 units wide and gets no click handler.
			final ImageView chartIcon = new ImageView(context);
			chartIcon.setId(IdGenerator.nextId());
			row.addView(chartIcon);
			holder.iconView = chartIcon;

			holder.iconView.getLayoutParams().width = (int) (14 * cellUnit);
			holder.iconView.getLayoutParams().height = cellSize;

		} else {
			final ImageView actionButton = new ImageView(context);

			actionButton.setId(IdGenerator.nextId());
			actionButton.setPadding(0, -(int) cellUnit, 0, -(int) cellUnit);
			// A finished table with a positive position shows the remove icon, a finished one at
			// position 0 shows the tick, and any unfinished one shows the alert.
			final int imageId = orden.isFinished() && orden.getPosition() > 0 ? R.drawable.remove_84
					: orden.isFinished() && orden.getPosition() == 0 ? R.drawable.tick_84
							: R.drawable.alert_84;
			com.bumptech.glide.Glide.with(getContext())
					.load(imageId)
					.into(actionButton);
			actionButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Finished tables ignore taps, so a report dialog can only be opened while the
					// table is still open.
					if (orden.isFinished()) {
						return;
					}
					final ReportWordDialog respuesta = new ReportWordDialog(getContext(), orden);
					respuesta.setListener(ScoreBoardView.this);
					respuesta.show();
				}
			});
			row.addView(actionButton);
			holder.iconView = actionButton;
			holder.iconView.getLayoutParams().width = cellSize;
			holder.iconView.getLayoutParams().height = cellSize;

		}

		// The holder must be mapped before updateRow, which looks it up by the same id and returns
		// early when it is missing.
		rowsById.put(orden.getId(), holder);

		updateRow(orden);
		return row;
	}

	/**
	 * Category header line, 80 units wide and one cell tall, with the repeating underline as its
	 * background; the last colour set, textColor, is the one that shows.
	 */
	private TextView buildTitleView(Context context, Category category) {
		AutoResizeTextView titleView = new AutoResizeTextView(context);
		titleView.setId(IdGenerator.nextId());
		titleView.setText(category.getDescription());
		titleView.setGravity(Gravity.CENTER);
		titleView.setHeight(cellSize);
		titleView.setWidth((int) (cellUnit * 80));
		titleView.setTextColor(Color.BLACK);
		titleView.setBackgroundColor(Color.TRANSPARENT);
		titleView.setTypeface(typeface);
		titleView.setTextColor(textColor);
		titleView.setMinTextSize(1);
		titleView.setBackgroundDrawable(underlineDrawable);

		return titleView;
	}

	/**
	 * Plays only when the last setUp built no rows: a 30-unit image moves under
	 * SpinTranslateAnimation for 3000 ms while a fade starting at 2600 ms runs 400 ms, so both end
	 * together.
	 */
	private void showPajaAnimation() {
		if (rowCount > 0) {
			return;
		}

		final ImageView pajaImage = new ImageView(getContext());
		rowsContainer.addView(pajaImage);
		// The cast applies to cellUnit before the multiply, so 10.8 becomes 10 and the side is 300
		// px.
		pajaImage.getLayoutParams().width = (int) cellUnit * 30;
		pajaImage.getLayoutParams().height = (int) cellUnit * 30;

		com.bumptech.glide.Glide.with(getContext()).load(R.drawable.paja).into(pajaImage);
		AnimationSet fadeout = new AnimationSet(true);
		fadeout.setInterpolator(new LinearInterpolator());
		Animation fo = AnimationUtils.loadAnimation(getContext(),
				R.anim.fade_out);
		fo.setDuration(400);
		fo.setStartOffset(2600);
		fadeout.addAnimation(fo);

		Animation a1 = new SpinTranslateAnimation(cellUnit * 100, 0,
				pajaImage.getTop(), pajaImage.getTop(), cellUnit * 30,
				cellUnit * 30);

		a1.setDuration(3000);

		fadeout.addAnimation(a1);

		fadeout.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE keeps the image's space in the container until the next refresh
				// removes it.
				pajaImage.setVisibility(View.INVISIBLE);
			}
		});
		pajaImage.startAnimation(fadeout);
	}

	/**
	 * Gives a view a fresh wrap-content params with the given top margin, a 2-unit bottom margin
	 * and horizontal centring.
	 */
	private void setRowMargins(View scoreBoardItemParent, int top) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, top, 0, (int) (2 * cellUnit));
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		scoreBoardItemParent.setLayoutParams(lp);

	}

	/**
	 * The map lookup and its iconView must both be present for this id, or the dereference throws.
	 */
	@Override
	public void onPending(Table orden) {
		final int imageId = R.drawable.alert_84_gif;
		com.bumptech.glide.Glide.with(getContext()).load(imageId).into(rowsById.get(orden.getId()).iconView);
		updateRow(orden);
	}

	@Override
	public void onExpired(Table orden) {
		final int imageId = R.drawable.alert_84_gif;
		com.bumptech.glide.Glide.with(getContext()).load(imageId).into(rowsById.get(orden.getId()).iconView);
		updateRow(orden);
	}

	@Override
	public void onRemoved(Table orden) {
		final int imageId = R.drawable.remove_84;
		com.bumptech.glide.Glide.with(getContext()).load(imageId).into(rowsById.get(orden.getId()).iconView);
		updateRow(orden);
	}

	@Override
	public void onRemove(Table orden) {
		final int imageId = R.drawable.tick_84;
		com.bumptech.glide.Glide.with(getContext()).load(imageId).into(rowsById.get(orden.getId()).iconView);
		orden.setFinished(true);
		if (changeListener != null) {
			changeListener.onChanged(orden, true);
		}
	}

	@Override
	public void onConfirmed(Table orden) {
		final int imageId = R.drawable.tick_84;
		com.bumptech.glide.Glide.with(getContext()).load(imageId).into(rowsById.get(orden.getId()).iconView);
		updateRow(orden);
	}

	@Override
	public void onAccept(Table orden) {
		final int imageId = R.drawable.remove_84;
		com.bumptech.glide.Glide.with(getContext()).load(imageId).into(rowsById.get(orden.getId()).iconView);
		orden.setFinished(true);
		if (changeListener != null) {
			changeListener.onChanged(orden, false);
		}
	}

	/**
	 * Reveals hidden medals with a zoom: if the round medal is hidden it animates first and the
	 * second medal follows when it ends; otherwise only a hidden second medal animates. Each icon
	 * is made VISIBLE when its animation starts.
	 */
	public void blinkMedals() {
		if (fastestIcon != null
				&& fastestIcon.getVisibility() == View.INVISIBLE) {
			Animation zoomOut = AnimationUtils.loadAnimation(getContext()
					.getApplicationContext(), R.anim.zoom_out_fade);
			zoomOut.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					fastestIcon.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The chained step runs whatever the second medal's current visibility is, as
					// long as it exists.
					if (bestTimeIcon == null) {
						return;
					}
					Animation zoomOut2 = AnimationUtils.loadAnimation(
							getContext().getApplicationContext(),
							R.anim.zoom_out_fade);
					zoomOut2.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							bestTimeIcon.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
					bestTimeIcon.startAnimation(zoomOut2);
				}
			});
			fastestIcon.startAnimation(zoomOut);
		} else if (bestTimeIcon != null
				&& bestTimeIcon.getVisibility() == View.INVISIBLE) {
			Animation zoomOut2 = AnimationUtils.loadAnimation(getContext()
					.getApplicationContext(), R.anim.zoom_out_fade);
			zoomOut2.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					bestTimeIcon.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			bestTimeIcon.startAnimation(zoomOut2);
		}
	}

	/**
	 * Builds "tachadas-aciertos", colouring the first number with highlightColor, the dash with
	 * textColor and the second number with accentColor; e.g. (3, 2) gives "2-3" with spans over
	 * 0..1, 1..2 and 2..3.
	 */
	protected SpannableStringBuilder buildScoreText(int aciertos,
			int tachadas) {
		ForegroundColorSpan colorBlack = new ForegroundColorSpan(accentColor);
		ForegroundColorSpan colorRojo = new ForegroundColorSpan(highlightColor);
		final String texto = tachadas + "-" + aciertos;
		SpannableStringBuilder spBuilder = new SpannableStringBuilder(texto);
		ForegroundColorSpan color = new ForegroundColorSpan(textColor);
		spBuilder.setSpan(colorRojo, 0, texto.indexOf("-"),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spBuilder.setSpan(color, texto.indexOf("-"),
				texto.indexOf("-") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spBuilder.setSpan(colorBlack, texto.indexOf("-") + 1, texto.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return spBuilder;
	}

	/**
	 * Scans this player's rounds once, keeping the fastest time and the highest score; strict
	 * comparisons mean the earliest round wins a tie. Both results are stored in fields, and the
	 * fastest one is also returned.
	 */
	protected Game2 findBestRound() {
		fastestRound = new Game2();
		// Long.MAX_VALUE is the sentinel for no qualifying time, which setUp checks before drawing
		// the clock block.
		fastestRound.setTime(Long.MAX_VALUE);

		topRound = new Game2();

		int currentScore = 0;

		for (Game2 round : game.getRounds()) {
			if (!round.getName().equals(playerId)) {
				continue;
			}
			// A time of 0 or exactly the time limit times 1000 is skipped, so a round that hit the
			// limit never counts as fastest.
			if (round.getTime() != 0
					&& round.getTime() != game.getTimeLimit() * 1000
					&& round.getTime() < fastestRound.getTime()) {
				fastestRound = round;
			}
			currentScore = round.getScore();
			// A zero score never becomes top, so with no scoring rounds topRound stays a fresh
			// Game2.
			if (currentScore != 0 && currentScore > topRound.getScore()) {
				topRound = round;
			}
		}
		return fastestRound;
	}

	/**
	 * Lowers a position by its share of mistakes against the majority, rounded up and clamped at
	 * 0; e.g. position 10, majority 4 and 1 mistake give ceil(2.5) = 3, so 7, and 4 mistakes give
	 * 0.
	 */
	public int scaledValue(int position, int mistakes, int majority) {
		int result = position;
		if (mistakes != 0) {
			// With majority 0 and a positive position the float division gives Infinity, the int
			// cast gives Integer.MAX_VALUE, and the clamp returns 0.
			int ceilMinusOne = (int) Math.ceil((float) position / majority
					* mistakes);
			result -= ceilMinusOne;
		}
		return Math.max(result, 0);
	}

	/**
	 * Rebuilds the rows from the current game without recomputing best rounds, so after setDesafio
	 * call this to show the new data.
	 */
	public void refresh() {
		rowsContainer.removeAllViews();

		setUp(getContext());
		// Post-increment means the first call sees 0 and skips the animation, while later calls
		// play it when no rows were built.
		if (animationCount++ > 0) {
			showPajaAnimation();
		}
	}

	/**
	 * Refreshes a row's footer and score; it does nothing for rows without a footer, which only
	 * non-official rows with a positive position have.
	 */
	public void updateRow(Table orden) {
		int respuestas = orden.getVictoryNumber();
		int mayoria = game.getMajority();
		if (orden.getId() == null
				|| rowsById.get(orden.getId()) == null
				|| rowsById.get(orden.getId()).footerView == null) {
			return;
		}
		// Footer text is rebuilt with the same "non-voters-voters" split used when the row was
		// built.
		rowsById.get(orden.getId()).footerView.setText(buildScoreText(
				orden.getVictoryNumber(),
				game.getPlayers().size() - orden.getVictoryNumber()));

		WordViewHolder holder = rowsById.get(orden.getId());

		// With no victories the strike is cleared and the raw position is shown again.
		if (holder == null || respuestas < 1) {
			if (holder.titleView != null) {
				holder.titleView.setBackgroundColor(Color.TRANSPARENT);
				holder.subtitleView.setText(String.valueOf(holder.position));
			}
			return;
		}

		int scaledPos = scaledValue(holder.position, respuestas, mayoria);

		// A zero scaled score strikes the word; a nonzero result leaves the current background as
		// it is.
		if (scaledPos == 0) {
			holder.titleView.setBackgroundDrawable(strikeDrawable);
		}

		holder.subtitleView.setText(String.valueOf(scaledPos));
	}

	/**
	 * Appends the header, the optional legend, the fastest-time block and the medals, then one
	 * titled block per category; it relies on fastestRound already being set, and it rebuilds
	 * rowsById and rowCount from scratch.
	 */
	public void setUp(Context context) {

		// The 60-unit letter image is pulled up 20 units with a negative margin so it overlaps the
		// paper header.
		final ImageView letterImage = new ImageView(getContext());
		rowsContainer.addView(letterImage);
		letterImage.getLayoutParams().width = (int) (cellUnit * 60);
		letterImage.getLayoutParams().height = (int) (cellUnit * 60);

		((LinearLayout.LayoutParams) letterImage.getLayoutParams())
				.setMargins(0, -(int) (cellUnit * 20), 0, 0);
		((LinearLayout.LayoutParams) letterImage.getLayoutParams()).gravity = Gravity.CENTER;
		com.bumptech.glide.Glide.with(getContext())
				.load(LetterResources.letterIds.get(playerId))
				.into(letterImage);

		AutoResizeTextView titleText = new AutoResizeTextView(context);
		titleText.setId(IdGenerator.nextId());
		titleText.setText(R.string.revision_titulo);
		titleText.setGravity(Gravity.CENTER);
		titleText.setHeight((int) (cellUnit * 15));
		titleText.setBackgroundColor(Color.TRANSPARENT);
		titleText.setTypeface(typeface);
		titleText.setTextColor(textColor);
		titleText.setMinTextSize(1);
		rowsContainer.addView(titleText);

		// The two-line voting legend is shown only when the game's official-only flag equals 0.
		if (game.getOfficialOnly().equals(0)) {
			TextView leyenda = new TextView(context);
			leyenda.setId(IdGenerator.nextId());
			leyenda.setText(getResources().getString(R.string.explicacion_votos));
			leyenda.setGravity(Gravity.CENTER);
			leyenda.setHeight((int) (cellUnit * 20));
			leyenda.setBackgroundColor(Color.TRANSPARENT);
			leyenda.setTypeface(typeface);
			leyenda.setTextColor(secondaryColor);
			leyenda.setLines(2);
			leyenda.setTextSize(12);
			leyenda.setPadding((int) (2 * cellUnit), 0, (int) (2 * cellUnit), 0);
			rowsContainer.addView(leyenda);
		}
		// The clock, time and author lines appear only when findBestRound found a qualifying time.
		if (fastestRound.getTime() != Long.MAX_VALUE) {
			// Marco hora round
			final ImageView clockImage = new ImageView(context);
			clockImage.setId(IdGenerator.nextId());
			rowsContainer.addView(clockImage);
			clockImage.getLayoutParams().width = (int) (cellUnit * 20);
			clockImage.getLayoutParams().height = (int) (cellUnit * 20);
			com.bumptech.glide.Glide.with(getContext())
					.load(R.drawable.clock_128)
					.into(clockImage);
			((LinearLayout.LayoutParams) clockImage.getLayoutParams()).gravity = Gravity.CENTER;

			AutoResizeTextView timeText = new AutoResizeTextView(context);
			timeText.setId(IdGenerator.nextId());
			timeText.setText(decimalFormat.format(fastestRound.getTime() / 1000.0f)
					+ " " + getResources().getString(R.string.seg));
			timeText.setHeight((int) (cellUnit * 8));
			timeText.setWidth((int) (cellUnit * 85));
			timeText.setTypeface(typeface);
			timeText.setGravity(Gravity.CENTER);
			timeText.setTextColor(Color.RED);
			timeText.setMinTextSize(2);
			rowsContainer.addView(timeText);
			((LinearLayout.LayoutParams) timeText.getLayoutParams()).gravity = Gravity.CENTER;

			AutoResizeTextView authorText = new AutoResizeTextView(context);
			authorText.setId(IdGenerator.nextId());
			// With no host the author line stays empty but still takes its 10-unit height.
			authorText
					.setText(fastestRound.getHost() != null ? getResources().getString(
							R.string.por)
							+ " " + fastestRound.getHost().getNombre() : "");
			authorText.setHeight((int) (cellUnit * 10));
			authorText.setWidth((int) (cellUnit * 85));
			authorText.setGravity(Gravity.CENTER);
			authorText.setTypeface(typeface);
			authorText.setTextColor(textColor);
			authorText.setMinTextSize(2);
			rowsContainer.addView(authorText);
			((LinearLayout.LayoutParams) authorText.getLayoutParams()).gravity = Gravity.CENTER;
			((LinearLayout.LayoutParams) authorText.getLayoutParams())
					.setMargins(0, -(int) (cellUnit * 2), 0, 0);
		}

		// Medals need a connection id of 5 and the current player being either the top scorer or
		// the fastest round's code.
		Player yo = GameApi.getInstance().getCurrentPlayer(getContext());

		final boolean esElGanador = isTopPlayer(yo);
		boolean mostrarMedallas = true;
		if (game.getConnection().getId() != 5) {
			mostrarMedallas = false;
		} else if (!(esElGanador || yo.getId().equals(fastestRound.getCode()))) {
			mostrarMedallas = false;
		}
		if (mostrarMedallas) {
			LinearLayout bonusLayout = new LinearLayout(getContext());
			bonusLayout.setOrientation(LinearLayout.HORIZONTAL);
			bonusLayout.setGravity(Gravity.CENTER);

			AutoResizeTextView winnerText = new AutoResizeTextView(context);
			winnerText.setId(IdGenerator.nextId());
			winnerText.setText(yo.getNombre()
					+ getResources().getString(R.string.ganaste_medallas));
			winnerText.setGravity(Gravity.CENTER);
			winnerText.setHeight((int) (cellUnit * 10));
			winnerText.setWidth((int) (cellUnit * 85));
			winnerText.setGravity(Gravity.CENTER);
			winnerText.setTypeface(typeface);
			winnerText.setTextColor(highlightColor);
			winnerText.setMinTextSize(2);
			rowsContainer.addView(winnerText);
			((LinearLayout.LayoutParams) winnerText.getLayoutParams()).gravity = Gravity.CENTER;
			((LinearLayout.LayoutParams) winnerText.getLayoutParams())
					.setMargins(0, 0, 0, 0);
			// Each medal is added only for the claim it matches, so the row can hold zero, one or
			// two icons.
			if (esElGanador) {
				fastestIcon = new ImageView(context);
				bonusLayout.addView(fastestIcon);

				fastestIcon.getLayoutParams().width = (int) (cellUnit * 15);
				fastestIcon.getLayoutParams().height = (int) (cellUnit * 15);
				fastestIcon.setVisibility(View.INVISIBLE);
				((LinearLayout.LayoutParams) fastestIcon.getLayoutParams()).gravity = Gravity.CENTER;
				com.bumptech.glide.Glide.with(getContext())
						.load(R.drawable.medalla_ronda)
						.into(fastestIcon);
			}
			if (yo.getId().equals(fastestRound.getCode())) {
				bestTimeIcon = new ImageView(context);
				bonusLayout.addView(bestTimeIcon);
				bestTimeIcon.getLayoutParams().width = (int) (cellUnit * 15);
				bestTimeIcon.getLayoutParams().height = (int) (cellUnit * 15);
				bestTimeIcon.setVisibility(View.INVISIBLE);
				((LinearLayout.LayoutParams) bestTimeIcon.getLayoutParams()).gravity = Gravity.CENTER;
				com.bumptech.glide.Glide.with(getContext())
						.load(R.drawable.medalla_rapido)
						.into(bestTimeIcon);
			}
			rowsContainer.addView(bonusLayout);
			((LinearLayout.LayoutParams) bonusLayout.getLayoutParams()).gravity = Gravity.CENTER;
			((LinearLayout.LayoutParams) bonusLayout.getLayoutParams()).width = (int) (cellUnit * 100);
		}

		// Clearing here drops holders from the previous build, so callbacks only reach rows built
		// in this pass.
		rowsById.clear();

		List<Category> categories = game.getCategories();
		rowCount = 0;
		boolean atLeastOneRound = false;

		// A category is skipped when none of this player's rounds has a table for it; the inner
		// loop stops at the first round that has one.
		for (Category category : categories) {
			for (Game2 roundo : game.getRounds()) {
				if (!roundo.getName().equals(playerId)) {
					continue;
				}
				Table ordenTmp = roundo.getTable(category);
				atLeastOneRound = ordenTmp != null;
				if (atLeastOneRound)
					break;
			}
			if (!atLeastOneRound) {
				continue;
			}

			// Each category gets a title with a 12-unit top gap, then a centred vertical block of
			// its player rows.
			TextView titleView = buildTitleView(context, category);
			rowsContainer.addView(titleView);
			setRowMargins(titleView, (int) (cellUnit * 12));

			LinearLayout rowsLayout = new LinearLayout(context);

			rowsLayout.setOrientation(VERTICAL);
			Table myOrden;
			// Rows follow the order of game.getPlayers(); for each player the first matching round
			// hosted by them with a table in this category is used, and players without one get no
			// row.
			for (final Player actor : game.getPlayers()) {
				myOrden = null;

				for (Game2 round : game.getRounds()) {
					if (round.getName().equals(playerId)
							&& actor.equals(round.getHost())) {
						myOrden = round.getTable(category);
						if (myOrden != null) {
							break;
						}
					}
				}
				if (myOrden == null) {
					continue;
				}

				rowsLayout.addView(buildRankRow(context, category,
						actor, myOrden));

				rowCount++;
			}
			rowsContainer.addView(rowsLayout);
			centerLayout(rowsLayout);
		}
	}

	/**
	 * True when some round with topRound's name, made by the given player, has the same top score,
	 * so a tied score also counts as top.
	 */
	protected boolean isTopPlayer(Player yo) {
		for (Game2 round : game.getRounds()) {
			if (round.getName().equals(topRound.getName())
					&& round.getCode().equals(yo.getId())
					&& round.getScore() == topRound.getScore()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Majority 0 needs exactly one victory; a positive majority needs at least that many, e.g.
	 * majority 3 passes 3 or more and fails 2.
	 */
	private boolean isCountValid(int majority, int victories) {
		return (majority == 0 && victories == 1)
				|| (majority > 0 && victories >= majority);
	}

	/**
	 * Switches the row to the static alert icon without calling updateRow.
	 */
	@Override
	public void onReviewed(Table orden) {
		final int imageId = R.drawable.alert_84;
		com.bumptech.glide.Glide.with(getContext()).load(imageId).into(rowsById.get(orden.getId()).iconView);
	}

	/**
	 * Recomputes fastestRound and topRound for the new game but keeps the current views; call
	 * refresh afterwards to rebuild them.
	 */
	public void setDesafio(Game game) {
		this.game = game;
		fastestRound = findBestRound();
	}

	/**
	 * Only onRemove and onAccept use this listener, and a null listener is skipped.
	 */
	public void setListener(ChallengeView.ChallengeListener listener) {
		this.changeListener = listener;
	}
}
