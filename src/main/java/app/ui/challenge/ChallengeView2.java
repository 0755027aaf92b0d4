/*
 * Builds the challenges hub in code as a scroll view over one vertical column. The column holds,
 * in this order, the top bar (fruits button and count, rankings button, search button), the play
 * and create row, and three sections, each a header row followed by a container of card rows.
 * setDesafios makes a ChallengeView for each challenge and calls apply on the card's Fruit with
 * this hub, which is where a card reaches addToMyTurn, addToOpponentTurn or addToFinished. The
 * hub's flat card list and each section's own list are kept in step by stopAll,
 * hideCompletedChallenges and animateOutFinished. Clearing a section releases its cards.
 */
package app.ui.challenge;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.transition.Explode;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.core.IdGenerator;
import app.core.ThemeResources;
import app.event.TimerEvent;
import app.model.Game;

import com.bumptech.glide.Glide;
import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.Loader;
import com.lannenia.valdelia.view.commons.SpinnerLoader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The challenges hub: the fruits, rankings and search buttons, the play and create buttons, and
 * the challenge cards in three lists (my turn, the others' turn, finished) that each card's state
 * piece chooses. Registered on the event bus while shown, it keeps the fruit count current.
 */
public class ChallengeView2 extends FrameLayout implements Loader {

	/**
	 * Everything the hub asks of its host. The play and create listeners are read once, in the
	 * constructor, so the host has to have them ready before building the hub.
	 */
	public interface ChallengeListener {
		void onCreate2();

		void onSearch();

		/**
		 * Clear the finished challenges.
		 */
		void onClose();

		void onAchievements();

		void onFruits();

		OnClickListener getCreateListener();

		OnClickListener getPlayListener();
	}

	/**
	 * Called from the end action of enterAnimated or exitAnimated, once the 300 ms fade is over.
	 */
	public interface AnimationDoneCallback {
		void onDone();
	}

	private final ChallengeListener listener;
	/**
	 * Pixels in 1% of the shorter screen side; every size is a count of units cast to int. For
	 * example, on a 1080 x 1920 screen the unit is 10.8, so a 16-unit button is 172 px.
	 */
	private final float unit;
	private final Typeface typeface;
	private final LinearLayout content;
	private final AutoResizeTextView fruitsText;
	private final ImageView achievementsButton;
	private final Section myTurn;
	private final Section opponentTurn;
	private final Section finished;
	/**
	 * Every card made by setDesafios, whichever section took it; each Section also keeps a list of
	 * the cards it shows.
	 */
	private final List<ChallengeView> cards = new ArrayList<>();
	/**
	 * Start and stop calls are passed to this SpinnerLoader, whose finished listener does nothing.
	 */
	private final Loader loader;

	public ChallengeView2(Context context, ChallengeListener listener, int fruits) {
		super(context);
		this.listener = listener;
		// One unit is 1% of the shorter screen side.
		unit = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) / 100f;
		typeface = ThemeResources.getInstance().getNunitoTypeface(context);

		ScrollView scroll = new ScrollView(context);
		scroll.setId(IdGenerator.idFor("desafios.scroll"));
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		content.setClipChildren(false);
		// 3 units of space above the top bar and 10 below the last section.
		content.setPadding(0, (int) (3 * unit), 0, (int) (10 * unit));
		scroll.addView(content, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));

		LinearLayout topBar = row();
		content.addView(topBar);
		ImageView fruitsButton = button(topBar, R.drawable.btn_fruta2_287, 16);
		fruitsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChallengeView2.this.listener.onFruits();
			}
		});
		fruitsText = text(ThemeResources.getInstance().getDarkRedColor());
		topBar.addView(fruitsText, new LinearLayout.LayoutParams((int) (14 * unit), (int) (10 * unit)));
		// This call must come after fruitsText is assigned on the line before, because setFruits
		// writes to it.
		setFruits(fruits);
		// Kept as a field because pulseAchievements animates it and stopAll clears its animation.
		achievementsButton = button(topBar, R.drawable.btn_medalla_128, 16);
		achievementsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChallengeView2.this.listener.onAchievements();
			}
		});
		ImageView searchButton = button(topBar, R.drawable.search_64, 16);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChallengeView2.this.listener.onSearch();
			}
		});

		LinearLayout actions = row();
		content.addView(actions);
		// Both buttons are 30 units square; their click handling belongs wholly to the host's
		// listeners.
		button(actions, R.drawable.btn_play_256, 30).setOnClickListener(listener.getPlayListener());
		button(actions, R.drawable.btn_new_chal_287, 30).setOnClickListener(listener.getCreateListener());

		// Each Section adds its header and rows to content while it is being built, so the order
		// of these three lines is the order on screen below the action row.
		myTurn = new Section(R.string.desafios_tu_turno, R.drawable.papel_rect_ver_200, ThemeResources.getInstance().getGreenColor());
		opponentTurn = new Section(R.string.desafios_turno_rivales, R.drawable.papel_rect_ama_200, ThemeResources.getInstance().getBlueColor());
		finished = new Section(R.string.desafios_terminados, R.drawable.papel_rect_nar_200, ThemeResources.getInstance().getDarkRedColor());
		// The close button goes in the finished header, beside its title, so it is hidden together
		// with that header while the finished list is empty.
		ImageView closeButton = button(finished.header, R.drawable.btn_close_256, 9);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChallengeView2.this.listener.onClose();
			}
		});

		loader = new SpinnerLoader(context, this, unit, new SpinnerLoader.LoadFinishedListener() {
			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * A titled list of cards, three per row; hidden while empty.
	 */
	private class Section {
		/**
		 * A row with the title paper (the finished section also has its close button); it is shown
		 * only while the section has cards.
		 */
		final LinearLayout header;
		final LinearLayout rows;
		final List<ChallengeView> cards = new ArrayList<>();

		/**
		 * Uses the outer view's content, unit and helpers, so a Section can be built only after
		 * those fields are set. The margin casts work because adding a view to a LinearLayout
		 * without params gives it LinearLayout.LayoutParams.
		 */
		Section(int title, int paper, int color) {
			header = row();
			content.addView(header);
			((LinearLayout.LayoutParams) header.getLayoutParams()).setMargins(0, (int) (5 * unit), 0, (int) (2 * unit));
			AutoResizeTextView titleText = text(color);
			titleText.setBackgroundResource(paper);
			titleText.setText(getResources().getString(title));
			header.addView(titleText, new LinearLayout.LayoutParams((int) (60 * unit), (int) (10 * unit)));
			rows = new LinearLayout(getContext());
			rows.setOrientation(LinearLayout.VERTICAL);
			rows.setClipChildren(false);
			content.addView(rows);
			header.setVisibility(GONE);
		}

		void add(ChallengeView card) {
			LinearLayout current;
			// A new row starts at card counts 0, 3, 6 and so on. The fifth card (size 4, 4 % 3 =
			// 1) goes into the second row, which already holds one card.
			if (cards.size() % 3 == 0) {
				current = row();
				rows.addView(current);
				((LinearLayout.LayoutParams) current.getLayoutParams()).setMargins(0, 0, 0, (int) (3 * unit));
			} else {
				// The last child of rows is always the row still filling, because only add puts
				// rows there and clear removes them all.
				current = (LinearLayout) rows.getChildAt(rows.getChildCount() - 1);
			}
			current.addView(card);
			((LinearLayout.LayoutParams) card.getLayoutParams()).setMargins((int) unit, 0, (int) unit, 0);
			cards.add(card);
			header.setVisibility(VISIBLE);
		}

		/**
		 * Each card is released before its view is dropped, so no removed card keeps its state
		 * piece.
		 */
		void clear() {
			for (ChallengeView card : cards) {
				card.release();
			}
			cards.clear();
			rows.removeAllViews();
			header.setVisibility(GONE);
		}
	}

	/**
	 * Children are not clipped, so scaled or oversized children can draw beyond their row.
	 */
	private LinearLayout row() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		row.setClipChildren(false);
		return row;
	}

	private ImageView button(LinearLayout parent, int drawable, int size) {
		ImageView button = new ImageView(getContext());
		button.setId(IdGenerator.nextId());
		// size is in units; 2 units of margin on the left and right.
		parent.addView(button, new LinearLayout.LayoutParams((int) (size * unit), (int) (size * unit)));
		((LinearLayout.LayoutParams) button.getLayoutParams()).setMargins((int) (2 * unit), 0, (int) (2 * unit), 0);
		Glide.with(getContext()).load(drawable).into(button);
		return button;
	}

	private AutoResizeTextView text(int color) {
		AutoResizeTextView text = new AutoResizeTextView(getContext());
		text.setId(IdGenerator.nextId());
		text.setTypeface(typeface);
		text.setTextColor(color);
		text.setGravity(Gravity.CENTER);
		text.setMinTextSize(1);
		text.setMaxLines(1);
		return text;
	}

	private void setFruits(int fruits) {
		fruitsText.setText(String.valueOf(fruits));
	}

	/**
	 * Replaces the cards: each challenge gets a card, and the card's state piece puts it in its
	 * list.
	 */
	public void setDesafios(List<Game> desafios) {
		// The old cards are released first; otherwise their state pieces would stay registered
		// after being replaced.
		stopAll();
		for (Game desafio : desafios) {
			ChallengeView card = new ChallengeView(getContext(), desafio);
			cards.add(card);
			// Only the add methods put a card on screen, so a card that none of them receives
			// stays in cards but is never shown.
			card.getFruit().apply(this);
		}
	}

	public void addToMyTurn(ChallengeView card) {
		myTurn.add(card);
	}

	public void addToOpponentTurn(ChallengeView card) {
		opponentTurn.add(card);
	}

	public void addToFinished(ChallengeView card) {
		finished.add(card);
	}

	/**
	 * Releases every card (their state pieces leave the event bus) and empties the lists.
	 */
	public void stopAll() {
		myTurn.clear();
		opponentTurn.clear();
		finished.clear();
		// The section clears do not touch the hub's own list, so it is emptied here.
		cards.clear();
		achievementsButton.clearAnimation();
	}

	/**
	 * The finished cards fly out together and their list goes away.
	 */
	public void hideCompletedChallenges() {
		// Explode exists only from API 21; on older devices the finished cards just disappear.
		if (Build.VERSION.SDK_INT >= 21) {
			TransitionManager.beginDelayedTransition(this, new Explode());
		}
		// removeAll has to run before finished.clear(), which empties finished.cards; afterwards
		// it would have nothing left to remove.
		cards.removeAll(finished.cards);
		finished.clear();
	}

	/**
	 * Fades the finished cards out one by one from the given position, then drops the list.
	 */
	public void animateOutFinished(final int position) {
		// Ends the recursion once every card has faded. Started at 0 with three finished cards,
		// the fades chain for about 450 ms before the list is dropped.
		if (position >= finished.cards.size()) {
			cards.removeAll(finished.cards);
			finished.clear();
			return;
		}
		// A faded card stays at alpha 0 until the final clear releases it and removes it.
		finished.cards.get(position).animate().alpha(0f).setDuration(150).withEndAction(new Runnable() {
			@Override
			public void run() {
				animateOutFinished(position + 1);
			}
		});
	}

	/**
	 * Draws the eye to the rankings button after points were won.
	 */
	public void pulseAchievements() {
		// Grows to 130% over 250 ms and then shrinks back over 250 ms, half a second in all.
		achievementsButton.animate().scaleX(1.3f).scaleY(1.3f).setDuration(250).withEndAction(new Runnable() {
			@Override
			public void run() {
				achievementsButton.animate().scaleX(1f).scaleY(1f).setDuration(250);
			}
		});
	}

	public void enterAnimated(final AnimationDoneCallback callback) {
		// Alpha is set to 0 first so the fade always starts from invisible, including after
		// exitAnimated has left it at 0.
		content.setAlpha(0f);
		content.animate().alpha(1f).setDuration(300).withEndAction(new Runnable() {
			@Override
			public void run() {
				callback.onDone();
			}
		});
	}

	public void exitAnimated(final AnimationDoneCallback callback) {
		content.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
			@Override
			public void run() {
				callback.onDone();
			}
		});
	}

	@Override
	public void startLoading() {
		loader.startLoading();
	}

	@Override
	public void stopLoading() {
		loader.stopLoading();
	}

	/**
	 * Fruits grow back over time (the player's own clock), so the count follows the ticks.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimerTick(TimerEvent event) {
		// With no player the count is left as it last was.
		if (ValdeLiaApp.getInstance().getPlayer() != null) {
			setFruits(ValdeLiaApp.getInstance().getPlayer().getFruits());
		}
	}
}
