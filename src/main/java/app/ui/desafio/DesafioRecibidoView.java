/*
 * Builds the page of a received or found challenge as one scrolled column on a wood background.
 * The column holds the owner's card and "challenges you" label, a row of language, rounds and
 * seconds, the category list, the other players in rows of three, and last either a play button or
 * a state message. Tapping a player card calls the listener's challengePlayer with that player's
 * id; when the callback returns the player, a PlayerDialog opens for them. showAnimated and
 * hideAnimated fade only the column, not the background.
 */
package app.ui.desafio;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.core.IdGenerator;
import app.core.ThemeResources;
import app.model.Category;
import app.model.Game;
import app.model.Player;
import app.rating.ChallengeItem;
import app.rating.FavoriteChallengeItem;
import app.rating.FavoritesTab;
import app.rating.PlayerCardView;
import app.rating.PlayerDialog;
import app.service.GameApi;

import com.bumptech.glide.Glide;
import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;

import java.util.Locale;

/**
 * A received or found challenge: who sent it, its language, rounds, time per round and categories,
 * and the challenged players. Any player's card opens their profile. Only a challenge still to be
 * played (state 1) offers the play button; one the others are playing (2) or an expired one (0)
 * says so instead.
 */
public class DesafioRecibidoView extends FrameLayout {

	/**
	 * play comes from the play button; challengePlayer gets a player id and must answer through
	 * the callback so the card's loader is hidden and the profile shown.
	 */
	public interface GameListener {
		void play();

		void challengePlayer(long playerId, PlayerSelectionCallback selectionCallback);
	}

	public interface PlayerSelectionCallback {
		void onPlayerSelected(Player player);
	}

	/**
	 * Called once the 300 ms fade-out of hideAnimated ends.
	 */
	public interface DismissCallback {
		void onHidden();
	}

	private final GameListener listener;
	private final float unit;
	private final Typeface typeface;
	private final LinearLayout content;

	public DesafioRecibidoView(Context context, GameListener listener, Game desafio) {
		super(context);
		this.listener = listener;
		// One unit is 1% of the shorter screen side.
		unit = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) / 100f;
		typeface = ThemeResources.getInstance().getNunitoTypeface(context);
		setBackgroundResource(R.drawable.madera_media);

		ScrollView scroll = new ScrollView(context);
		scroll.setId(IdGenerator.idFor("desafioRecibido.scroll"));
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		content.setClipChildren(false);
		content.setPadding(0, (int) (5 * unit), 0, (int) (10 * unit));
		scroll.addView(content, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));

		// With no owner there is no owner card or label, and the expired message gets an empty
		// name.
		Player owner = desafio.getOwner();
		if (owner != null) {
			content.addView(playerCard(owner, 30));
			AutoResizeTextView ownerText = text(ThemeResources.getInstance().getBlueColor());
			ownerText.setBackgroundResource(R.drawable.papel_rect_bla_200);
			ownerText.setText(owner.getNombre() + " " + getResources().getString(R.string.te_desafio));
			content.addView(ownerText, new LinearLayout.LayoutParams((int) (80 * unit), (int) (12 * unit)));
		}

		// Language, rounds and seconds per round, as on the results page.
		LinearLayout settings = row();
		content.addView(settings);
		((LinearLayout.LayoutParams) settings.getLayoutParams()).setMargins(0, (int) (4 * unit), 0, 0);
		icon(settings, R.drawable.idioma_128);
		// The language's description is chosen by the device's language code; a missing language
		// leaves the text empty.
		setting(settings, desafio.getLanguage() != null ? desafio.getLanguage().getDescriptionFor(Locale.getDefault().getLanguage()) : "", 20);
		icon(settings, R.drawable.abc_128);
		setting(settings, String.valueOf(desafio.getRoundCount()), 6);
		icon(settings, R.drawable.clock_128);
		// The row is three 13-unit icons, texts of 20, 6 and 8 units, and a 4-unit margin after
		// each text: 39 + 34 + 12 = 85 units.
		setting(settings, String.valueOf(desafio.getTimeLimit()), 8);

		AutoResizeTextView categoriesTitle = text(ThemeResources.getInstance().getGreyColor());
		categoriesTitle.setText(getResources().getString(R.string.categorias_subtitulo));
		content.addView(categoriesTitle, new LinearLayout.LayoutParams((int) (60 * unit), (int) (8 * unit)));
		for (Category category : desafio.getCategories()) {
			AutoResizeTextView categoryText = text(ThemeResources.getInstance().getBlueColor());
			categoryText.setText(category.getDescription());
			content.addView(categoryText, new LinearLayout.LayoutParams((int) (70 * unit), (int) (7 * unit)));
		}

		// The challenged players, three cards per row.
		LinearLayout current = null;
		int count = 0;
		for (Player player : desafio.getPlayers()) {
			// The owner already has the larger card at the top. When owner is null, equals(null)
			// is false, so every player is listed.
			if (player.equals(owner)) {
				continue;
			}
			// The post-increment means the first listed player (count 0) starts a row, so current
			// is never null when a card is added. Five players make rows of 3 and 2.
			if (count++ % 3 == 0) {
				current = row();
				content.addView(current);
				((LinearLayout.LayoutParams) current.getLayoutParams()).setMargins(0, (int) (3 * unit), 0, 0);
			}
			current.addView(playerCard(player, 22));
		}

		int state = desafio.getConnection().getId();
		// Only state 1 offers the play button.
		if (state == 1) {
			ImageView playButton = new ImageView(context);
			playButton.setId(IdGenerator.nextId());
			content.addView(playButton, new LinearLayout.LayoutParams((int) (30 * unit), (int) (30 * unit)));
			((LinearLayout.LayoutParams) playButton.getLayoutParams()).setMargins(0, (int) (6 * unit), 0, 0);
			Glide.with(context).load(R.drawable.btn_play_256).into(playButton);
			playButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DesafioRecibidoView.this.listener.play();
				}
			});
			AutoResizeTextView playText = text(ThemeResources.getInstance().getGreenColor());
			playText.setText(getResources().getString(R.string.jugar_ya));
			content.addView(playText, new LinearLayout.LayoutParams((int) (50 * unit), (int) (8 * unit)));
		} else {
			AutoResizeTextView stateText = text(ThemeResources.getInstance().getDarkRedColor());
			stateText.setBackgroundResource(R.drawable.papel_rect_bla_200);
			// State 0 puts the owner's name into the expired text; any other state shows the
			// waiting-for-players text.
			stateText.setText(state == 0
					? String.format(getResources().getString(R.string.desafio_expiro), owner != null ? owner.getNombre() : "")
					: getResources().getString(R.string.resultados_esperando_jugadores));
			content.addView(stateText, new LinearLayout.LayoutParams((int) (80 * unit), (int) (12 * unit)));
			((LinearLayout.LayoutParams) stateText.getLayoutParams()).setMargins(0, (int) (6 * unit), 0, 0);
		}
	}

	/**
	 * A player's card; a player with an id opens their profile when tapped, with a loader on the
	 * card until it comes.
	 */
	private PlayerCardView playerCard(final Player player, int size) {
		final PlayerCardView card = new PlayerCardView(getContext(), player, (int) (size * unit), true);
		card.setId(IdGenerator.nextId());
		// A player without an id gets no click handling, so that card is not tappable.
		if (player.getId() != null) {
			card.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// hideLoader is called only from the callback, so the loader stays on the card
					// until challengePlayer answers.
					card.showLoader();
					listener.challengePlayer(player.getId(), new PlayerSelectionCallback() {
						@Override
						public void onPlayerSelected(Player selected) {
							card.hideLoader();
							Player currentPlayer = GameApi.getInstance().getCurrentPlayer(getContext());
							// The current player's own card opens with a FavoritesTab; anyone
							// else's opens with a FavoriteChallengeItem.
							ChallengeItem challengeItem = currentPlayer.getId().equals(selected.getId())
									? new FavoritesTab(selected) : new FavoriteChallengeItem(selected);
							new PlayerDialog(getContext(), selected, challengeItem).show();
						}
					});
				}
			});
		}
		return card;
	}

	private LinearLayout row() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		row.setClipChildren(false);
		return row;
	}

	private void icon(LinearLayout parent, int drawable) {
		ImageView icon = new ImageView(getContext());
		// Icons are 13 units square, the same height as the setting texts beside them.
		parent.addView(icon, new LinearLayout.LayoutParams((int) (13 * unit), (int) (13 * unit)));
		Glide.with(getContext()).load(drawable).into(icon);
	}

	private void setting(LinearLayout parent, String value, int width) {
		AutoResizeTextView text = text(ThemeResources.getInstance().getBlueColor());
		text.setText(value);
		// width is in units; a 4-unit right margin separates the text from the next icon.
		parent.addView(text, new LinearLayout.LayoutParams((int) (width * unit), (int) (13 * unit)));
		((LinearLayout.LayoutParams) text.getLayoutParams()).setMargins(0, 0, (int) (4 * unit), 0);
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

	/**
	 * Unlike hideAnimated, this fade reports no end.
	 */
	public void showAnimated() {
		content.setAlpha(0f);
		content.animate().alpha(1f).setDuration(300);
	}

	public void hideAnimated(final DismissCallback callback) {
		content.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
			@Override
			public void run() {
				callback.onHidden();
			}
		});
	}
}
