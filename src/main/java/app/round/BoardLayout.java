/*
 * Builds a vertical review board that shows, for each category, every active player's answer with
 * its points, the votes against it and a toggle for marking it, framed by three textured pieces: a
 * top strip, a middle container and a bottom strip. The constructor sizes everything from a unit
 * equal to 1% of the smaller screen side, then calls setUp to fill the middle container. setUp
 * reads the shared LanGameManager game state, builds one row per non-empty answer through
 * createRow, and records each row's views in the cells map under the player id joined with the
 * category. updateWord later finds rows through that map to show new vote counts and scores, and
 * refresh empties the container and runs setUp again.
 */
package app.round;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.IdGenerator;
import app.core.SpinTranslateAnimation;
import app.core.ThemeResources;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.model.Category;
import app.game2.PlayerScore;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.ConfirmView;

import game.lan.LanGameManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardLayout extends LinearLayout {

	/**
	 * Round letter, read from the game in setUp; createRow compares each upper-cased answer
	 * against it, so setUp assigns it before building any row.
	 */
	private String prefix;
	private LinearLayout container;
	private LinearLayout rowsLayout;
	Typeface typeface = ThemeResources.getInstance().getNunitoTypeface(getContext());
	private int textColor = ThemeResources.getInstance().getBlueColor();
	private int wordColor = ThemeResources.getInstance().getGreyColor();
	/**
	 * Row views keyed by player id concatenated with the category's string form; setUp clears it
	 * before rebuilding, and updateWord and the remove buttons look rows up by that same key.
	 */
	private Map<String, WordCell> cells;
	/**
	 * After the constructor, unitSize is 1% of the smaller screen side and unitHeight 1% of the
	 * larger one; every size on the board is a multiple of unitSize.
	 */
	private float unitSize;
	private float unitHeight;
	/**
	 * Twelve units tall; for example about 129 px when unitSize is 10.8.
	 */
	private int cellHeight;
	private BitmapDrawable underlineDrawable;
	private BitmapDrawable strikeDrawable;
	private ConfirmView loader;
	private LanGameManager game = LanGameManager.getInstance();
	/**
	 * Counts calls to refresh, so that the first call can skip the hint animation.
	 */
	private int refreshCount = 0;
	/**
	 * Number of rows built by the last setUp that got past the all-words check; showHintAnimation
	 * only runs when it is zero.
	 */
	private int wordCount;

	@SuppressLint("NewApi")
	public BoardLayout(Context context) {
		super(context);
		this.setOrientation(VERTICAL);
		this.setClipChildren(false);
		this.setClipToPadding(false);

		// For a 1080x1920 screen this gives unitSize 10.8 and unitHeight 19.2; in landscape
		// (1920x1080) the swap below yields the same two values.
		unitSize = (float) getResources().getDisplayMetrics().widthPixels / 100;
		unitHeight = (float) getResources().getDisplayMetrics().heightPixels
				/ 100;

		if (unitSize > unitHeight) {
			unitSize = unitHeight;
			unitHeight = (float) getResources().getDisplayMetrics().widthPixels
					/ 100;
		}

		cellHeight = (int) (unitSize * 12);

		// The underline and strike images are scaled to a cellHeight square and tiled along X, so
		// they stretch across labels of any width; the underline sits at the bottom and the strike
		// through the vertical middle.
		underlineDrawable = new BitmapDrawable(getResources(),
				Bitmap.createScaledBitmap(
						((BitmapDrawable) getResources().getDrawable(
								R.drawable.subrayado)).getBitmap(), cellHeight,
						cellHeight, true));
		underlineDrawable.setTileModeX(TileMode.REPEAT);
		underlineDrawable.setGravity(Gravity.BOTTOM);

		strikeDrawable = new BitmapDrawable(getResources(),
				Bitmap.createScaledBitmap(
						((BitmapDrawable) getResources().getDrawable(
								R.drawable.tachado)).getBitmap(), cellHeight,
						cellHeight, true));
		strikeDrawable.setTileModeX(TileMode.REPEAT);
		strikeDrawable.setGravity(Gravity.CENTER);

		// Board width equals the smaller screen side, so the board fits in either orientation.
		final int totalWidth = (int) (unitSize * 100);

		// top template
		final int topHeight = (int) (34 * (float) totalWidth / 605.0f);
		final ImageView bgView = new ImageView(context);
		// Glide loads the bitmap asynchronously at the target size, and the background is set only
		// when onResourceReady fires, so the strip can be briefly blank.
		Glide.with(this).asBitmap()
				.load(R.drawable.papel2_1_tex)
				.into(new SimpleTarget<Bitmap>(totalWidth, topHeight) {
					@Override
					public void onResourceReady(Bitmap b,
							Transition<? super Bitmap> imageAnimator) {
						final BitmapDrawable draw = new BitmapDrawable(
								getResources(), b);
						bgView.setBackgroundDrawable(draw);
					}
				});

		// middle template
		final int middleHeight = (int) (753.0f * (float) totalWidth / 605.0f);
		container = new LinearLayout(context);
		container.setClipChildren(false);
		container.setClipToPadding(false);
		container.setId(IdGenerator.nextId());
		container.setOrientation(LinearLayout.VERTICAL);
		Glide.with(this).asBitmap()
				.load(R.drawable.papel2_2_tex)
				.into(new SimpleTarget<Bitmap>(totalWidth, middleHeight) {
					@Override
					public void onResourceReady(Bitmap b,
							Transition<? super Bitmap> imageAnimator) {
						final BitmapDrawable draw = new BitmapDrawable(
								getResources(), b);
						container.setBackgroundDrawable(draw);
					}

				});
		// Animates rows and labels as setUp and refresh add and remove them.
		container.setLayoutTransition(new LayoutTransition());

		// bottom template
		final ImageView thirdContainer = new ImageView(context);
		thirdContainer.setScaleType(ScaleType.FIT_XY);
		Glide.with(getContext()).load(R.drawable.papel2_3_tex)
				.into(thirdContainer);

		cells = new HashMap<String, WordCell>();

		unitSize = (float) getResources().getDisplayMetrics().widthPixels / 100;
		if (unitSize > (float) getResources().getDisplayMetrics().heightPixels
				/ 100)
			unitSize = (float) getResources().getDisplayMetrics().heightPixels
					/ 100;

		// setUp fills the container before the three pieces are added, and the addView order
		// stacks them top, middle, bottom.
		setUp(context);
		addView(bgView);
		addView(container);
		addView(thirdContainer);
	}

	/**
	 * Replaces the layout params with wrap-content ones centred horizontally inside the vertical
	 * container.
	 */
	private void centerLayout(LinearLayout layout) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		layout.setLayoutParams(params);
	}

	/**
	 * Builds one horizontal row: nick (28 units), word (40 units) and score (10 units), plus a
	 * mark toggle and a red vote-total label (14 units) only when the answer scores. The row's
	 * views and base points go into cells under player id plus category. isPenalty strikes the
	 * word and shows "0", while cell.points keeps the computed score.
	 */
	private LinearLayout createRow(final Context context,
			final Category category, final PlayerScore playerScore,
			String wordText, boolean isPenalty, boolean isRepeated,  String score) {
		final LinearLayout layout = new LinearLayout(context);
		final WordCell cell = new WordCell();
		layout.setOrientation(HORIZONTAL);

		// nick

		final AutoResizeTextView nick = new AutoResizeTextView(context);
		nick.setId(IdGenerator.nextId());
		nick.setText(playerScore.teamName);
		nick.setFreezesText(true);
		nick.setGravity(Gravity.CENTER_VERTICAL);
		nick.setMinTextSize(10);

		nick.setMaxLines(1);
		nick.setWidth((int) (28 * unitSize));
		nick.setHeight(cellHeight);
		nick.setPadding((int) (2 * unitSize), (int) (1 * unitSize), 0,
				(int) (1 * unitSize));
		nick.setTypeface(typeface);
		nick.setTextColor(textColor);
		layout.addView(nick);

		// word
		final AutoResizeTextView word = new AutoResizeTextView(context);
		word.setId(IdGenerator.nextId());
		word.setFreezesText(true);
		word.setText(wordText);
		word.setGravity(Gravity.CENTER_VERTICAL);
		word.setMinTextSize(10);
		word.setMaxLines(1);
		word.setTextSize(20);
		word.setWidth((int) (40 * unitSize));
		word.setHeight(cellHeight);
		word.setPadding((int) (unitSize), (int) (unitSize), 0,
				(int) (unitSize));
		word.setTypeface(typeface);
		word.setTextColor(wordColor);

		if (isPenalty) {
			word.setBackgroundDrawable(strikeDrawable);
		}
		layout.addView(word);
		cell.wordView = word;

		// Null, empty or wrong-letter answers score 0, repeated ones 5 and unique ones 10; with
		// prefix "M", "mesa" becomes "MESA", matches, and scores 10, or 5 if another player gave
		// it too.
		int finalScore = (wordText == null || "".equals(wordText)
				|| !wordText.toUpperCase().startsWith(prefix)) ? 0
						: (isRepeated ? 5 : 10);

		// score
		final AutoResizeTextView s = new AutoResizeTextView(context);
		s.setId(IdGenerator.nextId());
		s.setFreezesText(true);
		// Only the text is forced to "0"; cell.points still holds finalScore, which updateWord
		// restores when votes drop back to zero.
		s.setText(isPenalty ? "0" : ("" + finalScore));
		s.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		s.setMinTextSize(10);
		s.setMaxLines(1);
		s.setPadding(0, (int) (1 * unitSize), 0, (int) (1 * unitSize));
		s.setWidth((int) (10 * unitSize));
		s.setHeight(cellHeight);
		s.setTypeface(typeface);
		s.setTextColor(textColor);
		layout.addView(s);
		cell.scoreView = s;
		cell.points = finalScore;

		// remove
		if (finalScore > 0) {
			final ImageView remove = new ImageView(context);
			remove.setId(IdGenerator.nextId());
			remove.setPadding(0, -(int) unitSize, 0, -(int) unitSize);
			// The starting icon reflects whether the game already marks this answer.
			boolean isChecked = game.game.isMarked(playerScore,
					category);
			int icon = isChecked ? R.drawable.remove_84
					: R.drawable.remove_gray_gif;
			Glide.with(getContext()).load(icon).into(remove);
			remove.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the marked state again at click time rather than using the value
					// captured at build time, flips it, swaps the icon on the button found through
					// cells, then sends one of two LanGameManager messages depending on the new
					// state.
					boolean isChecked = game.game.isMarked(playerScore,
							category);
					if (isChecked) {
						game.game.setMarked(playerScore, category, false);
						Glide.with(getContext())
						.load(R.drawable.remove_gray_gif)
						.into(cells.get(playerScore.getId() + String.valueOf(category)).removeButton);
						LanGameManager.getInstance().sendPlayerAnswer(playerScore.getId(),category);
					} else {
						game.game.setMarked(playerScore, category, true);
						Glide.with(getContext()).load(R.drawable.remove_84)
						.into(cells.get(playerScore.getId() + String.valueOf(category)).removeButton);
						LanGameManager.getInstance().sendWordAnswer(playerScore.getId(),category);
					}
				}
			});

			layout.addView(remove);
			cell.removeButton = remove;
			// Sizing happens after addView because a new view has no layout params until it has a
			// parent; 1.2 × 129 gives a 154 px square.
			remove.getLayoutParams().width = (int) ((double) cellHeight * 1.2);
			remove.getLayoutParams().height = (int) ((double) cellHeight * 1.2);
			// total check
			final AutoResizeTextView total = new AutoResizeTextView(context);
			total.setId(IdGenerator.nextId());
			total.setFreezesText(true);
			total.setMinTextSize(4);
			total.setMaxLines(1);
			// Shows the formatScore text, for example "2/3", or a single full-width space when
			// there are no votes.
			total.setText(score);
			total.setWidth((int) (14 * unitSize));
			total.setHeight(cellHeight);
			total.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			total.setPadding(0, (int) (1 * unitSize), 0, (int) (1 * unitSize));
			total.setTypeface(typeface);
			total.setTextColor(Color.RED);
			layout.addView(total);

			cell.totalView = total;
		}

		cells.put(playerScore.getId() + category, cell);
		return layout;
	}

	/**
	 * Category header, 80 units wide and one cell tall; the later setTextColor and
	 * setBackgroundDrawable calls override the black text and transparent background set before
	 * them, leaving themed text over the tiled underline.
	 */
	private TextView createWordLabel(Context context, Category category) {
		final AutoResizeTextView wordLabel = new AutoResizeTextView(context);
		wordLabel.setId(IdGenerator.nextId());
		wordLabel.setText(category.getDescription());
		wordLabel.setGravity(Gravity.CENTER);
		wordLabel.setHeight(cellHeight);
		wordLabel.setWidth((int) (80 * unitSize));
		wordLabel.setTextColor(Color.BLACK);
		wordLabel.setBackgroundColor(Color.TRANSPARENT);
		wordLabel.setTypeface(typeface);
		wordLabel.setTextColor(textColor);
		wordLabel.setMinTextSize(1.0f);

		wordLabel.setBackgroundDrawable(underlineDrawable);

		return wordLabel;
	}

	/**
	 * Hides the soft keyboard for the view holding focus in the game's activity, and does nothing
	 * when no view has focus or the service is unavailable.
	 */
	private void hideKeyboard() {
		View view = game.getActivity().getCurrentFocus();
		InputMethodManager inputManager = (InputMethodManager) game.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null && view != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Returns at once if the last build produced any rows; on an empty board it adds a
	 * 30-unit-square image to the container and plays a 3000 ms SpinTranslateAnimation plus a
	 * fade.
	 */
	private void showHintAnimation() {
		Log.d("rodando paja,  palabras",  " "+wordCount );
		if(wordCount>0){
			return;
		}
		final ImageView hint = new ImageView(getContext());
		container.addView(hint);
		hint.getLayoutParams().width = (int) (unitSize * 30);
		hint.getLayoutParams().height = (int) (unitSize * 30);
		Glide.with(getContext()).load(R.drawable.paja).into(hint);

		AnimationSet s = new AnimationSet(true);
		s.setInterpolator(new LinearInterpolator());

		Animation fade = AnimationUtils.loadAnimation(getContext(),
				R.anim.fade_out);
		fade.setDuration(400);
		// The fade starts at 2600 ms and lasts 400 ms, so it ends together with the 3000 ms slide.
		fade.setStartOffset(2600);
		s.addAnimation(fade);

		Animation slide = new SpinTranslateAnimation(unitSize * 100, 0,
				hint.getTop(), hint.getTop(), 30 * unitSize, 30 * unitSize);
		slide.setDuration(3000);
		s.addAnimation(slide);

		s.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The hint stays in the container, invisible, until the next refresh removes all
				// views.
				hint.setVisibility(INVISIBLE);
			}
		});
		hint.startAnimation(s);
	}

	/**
	 * Gives the view the given top margin and a fixed two-unit bottom margin, centred
	 * horizontally; setUp passes 12 units for category headers.
	 */
	private void applyMargins(View v, int top) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(0, top, 0, (int) (unitSize * 2));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		v.setLayoutParams(params);
	}

	/**
	 * Deducts ceil(totalPoints / totalUsers × users) from totalPoints and clamps at 0: with 10
	 * points and 3 users, 1 vote leaves 10 − ceil(3.33) = 6, 2 votes leave 3, and 3 votes leave 0.
	 * Zero votes return totalPoints unchanged. When totalUsers is 0 and users is not, the float
	 * division gives infinity, the int cast saturates and the result clamps to 0.
	 */
	public int remainingPoints(int totalPoints, int users, int totalUsers) {
		int remainingUsers = users != 0 ? totalPoints - (int) (Math.ceil(((float) totalPoints
				/ totalUsers) * users)) : totalPoints;

		return Math.max(remainingUsers, 0);
	}

	public void refresh() {
		Log.d("rodando paja,  refresh",  " "+wordCount );
		// Views must be removed before setUp, which appends the title, loader and rows again.
		container.removeAllViews();
		setUp(getContext());
		// Post-increment: the first call sees 0 and shows no hint, and later calls try the hint,
		// which itself requires an empty board.
		if(refreshCount++>0){
			showHintAnimation();
		}
		hideKeyboard();
	}

	/**
	 * Acts only on rows that have a totalView, that is, rows that scored. With votes, it shows the
	 * points left after remainingPoints and strikes the word at 0; for example 5 points with a
	 * threshold of 2 and 1 vote leaves 5 − ceil(2.5) = 2. With zero votes it clears the word
	 * background, including any strike, and shows the base points again.
	 */
	@SuppressLint("DefaultLocale")
	public void updateWord(PlayerScore playerScore, Category category,
			int totalUsers) {

		int validUsers = playerScore.getVotes(category);
		if(playerScore.getId() !=null && cells.get(playerScore.getId() + category)!= null && cells.get(playerScore.getId() + category).totalView!= null ){
			cells.get(playerScore.getId() + category).totalView.setText(formatScore(totalUsers, validUsers));

			WordCell cell = cells.get(playerScore.getId() + category);
			if (cell != null && validUsers >= 1) {
				int score = remainingPoints(cell.points, validUsers, totalUsers);

				if (score == 0) {
					cell.wordView.setBackgroundDrawable(strikeDrawable);
				}
				cell.scoreView.setText(String.valueOf(score));
			} else if (cell.wordView != null && validUsers == 0) {
				cell.wordView.setBackgroundColor(Color.TRANSPARENT);
				cell.scoreView.setText(String.valueOf(cell.points));
			}
		}
	}

	/**
	 * Always adds the round title and a hidden loader. Until the game reports that all words have
	 * arrived it stops there, and cells, wordCount and prefix keep their earlier values.
	 */
	public void setUp(Context context) {

		final AutoResizeTextView roundTitle = new AutoResizeTextView(context);
		roundTitle.setId(IdGenerator.nextId());
		roundTitle.setText(R.string.revision_titulo);
		roundTitle.setGravity(Gravity.CENTER);
		roundTitle.setHeight((int) (15 * unitSize));
		roundTitle.setBackgroundColor(Color.TRANSPARENT);
		roundTitle.setTypeface(typeface);
		roundTitle.setTextColor(textColor);
		roundTitle.setMinTextSize(1.0f);
		container.addView(roundTitle);

		loader = new ConfirmView(context);
		loader.setVisibility(View.GONE);
		container.addView(loader);
		// After addView the container has generated LinearLayout params, so the cast holds.
		LayoutParams param = (LayoutParams) loader.getLayoutParams();
		param.gravity = Gravity.CENTER;
		loader.setLayoutParams(param);

		if (!LanGameManager.getInstance().game.allWordsReceived()) {
			return;
		}

		cells.clear();

		List<Category> categories = LanGameManager.getInstance().game.categories;
		Collection<PlayerScore> playerScores = LanGameManager.getInstance().game.getActivePlayers();

		// The majority count is both the vote threshold in isValidCount and the denominator shown
		// in "votes/total".
		int totalUsers = LanGameManager.getInstance().game.getMajority(); 
		wordCount=0;
		prefix = game.game.getLetter();
		// Categories where no player gave a non-empty answer get no header or rows; rowsLayout is
		// replaced for each category, so the field ends up holding the last one.
		for (Category category : categories) {

			boolean isAnyPlayerMatch = false;
			for (PlayerScore playerScore : playerScores) {
				String wordText = playerScore.categoryResults.get(category);
				if (!(wordText == null || "".equals(wordText))) {
					isAnyPlayerMatch = true;
					break;
				}
			}

			if (isAnyPlayerMatch) {
				TextView wordLabel = createWordLabel(context, category);
				container.addView(wordLabel);
				applyMargins(wordLabel, (int) (unitSize * 12));

				rowsLayout = new LinearLayout(context);

				rowsLayout.setOrientation(VERTICAL);

				for (PlayerScore playerScore : playerScores) {
					String wordText = playerScore.categoryResults.get(category);
					if (wordText == null || "".equals(wordText)) {
						continue;
					}

					int validUsers = playerScore.getVotes(category);
					// The penalty flag is true once the votes reach the threshold, so such answers
					// are built already struck and shown as 0.
					LinearLayout row = createRow(context, category,
							playerScore, playerScore.categoryResults
							.get(category), isValidCount(totalUsers,
									validUsers), game.game.hasDuplicateAnswer(playerScore,
											category, playerScores),  formatScore(totalUsers, validUsers));
					rowsLayout.addView(row);
					wordCount+=1;
				}

				container.addView(rowsLayout);
				centerLayout(rowsLayout);
			}
		}
	}

	/**
	 * Two votes out of three give "2/3"; zero or negative votes give a single full-width space
	 * character.
	 */
	private String formatScore(int totalUsers, int validUsers) {
		return validUsers > 0 ? (validUsers + "/" + totalUsers) : "　";
	}

	/**
	 * With a threshold of 0, exactly one vote counts; otherwise the votes must reach the
	 * threshold, so with a threshold of 3, 3 votes return true and 2 return false.
	 */
	private boolean isValidCount(int totalUsers, int validUsers) {
		return (totalUsers == 0 && validUsers == 1)
				|| (totalUsers > 0 && validUsers >= totalUsers);
	}

	/**
	 * Shows the loader created by the most recent setUp, which the constructor has already run
	 * once.
	 */
	public void resetLoader() {
		loader.show();
	}

}
