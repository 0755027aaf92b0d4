/*
 * Shows a LAN game's waiting room as a vertical stack: a tiled paper column with a title, the
 * host's connection info, a hidden winner panel and a score-sorted player list, framed by two
 * decorative strips. The constructor builds every view once and sizes each one in multiples of
 * minUnit. refresh, which addPlayer also uses, rebuilds the player rows from LanGameManager's
 * players and then shows or hides the winner panel based on whether the game has finished.
 * updatePlayer changes only one row's status icon through playerIcons, which refreshPlayers
 * refills on each rebuild, so it reaches only players listed at the last refresh.
 */
package app.view.settings;

import com.bumptech.glide.request.target.SimpleTarget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import actions.Actions;

import app.core.IdGenerator;
import app.core.SoundManager;
import app.core.SpiralAnimation;
import app.core.ThemeResources;
import com.bumptech.glide.Glide;

import com.bumptech.glide.request.transition.Transition;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.ToastHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import game.lan.ActivePlayer;
import game.lan.LanGameManager;

import app.game2.PlayerScore;

import com.bumptech.glide.request.RequestOptions;

public class LobbyView extends LinearLayout {

	/**
	 * The middle column. It holds the title, address, winner panel and player list, with
	 * footerPanel stacked above it and footerText below it.
	 */
	LinearLayout contentLayout;
	private AutoResizeTextView winnerText;
	private RelativeLayout winnerPanel;
	private LinearLayout waitingLayout, playerList;
	private ImageView firstStar, secondStar, thirdStar, cupImage;
	Typeface typeface = ThemeResources.getInstance().getNunitoTypeface(getContext());
	private AutoResizeTextView footerText;
	/**
	 * One percent of the longer and shorter screen sides. On a 1080x1920 screen, minUnit is 10.8
	 * and maxUnit is 19.2.
	 */
	private float maxUnit;
	private float minUnit;
	private int textColor = ThemeResources.getInstance().getBlueColor();
	private int tadaSoundId;
	/**
	 * Maps a player id to the status icon in that player's current row. refreshPlayers clears and
	 * refills it, and a duplicate id keeps the icon of the later row.
	 */
	private Map<String, ImageView> playerIcons = new HashMap<String, ImageView>();
	private SoundManager soundPlayer = SoundManager.getInstance();

	@SuppressLint("NewApi")
	public LobbyView(Context context) {
		super(context);
		minUnit = getResources().getDisplayMetrics().widthPixels / 100.0F;
		maxUnit = getResources().getDisplayMetrics().heightPixels / 100.0F; // conver al vertical
		// Swaps the values so minUnit always comes from the shorter side. In landscape at
		// 1920x1080, width gives 19.2 and height 10.8, so after the swap minUnit is 10.8 and
		// maxUnit is 19.2.
		if (minUnit > maxUnit) {
			minUnit = maxUnit;
			maxUnit = getResources().getDisplayMetrics().widthPixels / 100.0F;
		}
		setOrientation(VERTICAL);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// Full width of the shorter side, for example 1080 px.
		final float panelWidth = 100 * minUnit;
		// The body tile is requested at panelWidth by 0.0413 of it, about 44 px at 1080. It
		// repeats vertically, so the background stretches with the column's height.
		Glide.with(this).asBitmap().load(R.drawable.papel1_2).into(new SimpleTarget<Bitmap>((int) panelWidth, (int) (0.0413 * panelWidth)) {
			@Override
			public void onResourceReady(Bitmap r, Transition<? super Bitmap> transition) {
				BitmapDrawable b = new BitmapDrawable(LobbyView.this.getResources(), r);
				b.setTileModeY(Shader.TileMode.REPEAT);
				contentLayout.setBackgroundDrawable(b);
			}

		});

		ImageView footerImage = new ImageView(context);
		// Height is 72/650 of the width, so 1080 * 72 / 650 gives 119 px after truncation.
		Glide.with(this).asBitmap().load(R.drawable.papel1_1).into(new SimpleTarget<Bitmap>((int) panelWidth, (int) (72 * panelWidth / 650)) {
			@Override
			public void onResourceReady(Bitmap r, Transition<? super Bitmap> transition) {
				BitmapDrawable b = new BitmapDrawable(LobbyView.this.getResources(), r);
				b.setTileModeY(Shader.TileMode.REPEAT);
				footerImage.setBackgroundDrawable(b);
			}
		});
		RelativeLayout footerPanel = new RelativeLayout(context);
		footerPanel.addView(footerImage);
		// Layout params are read only after addView, because a view has none until a parent
		// assigns defaults. The same add-then-size order is used throughout.
		footerImage.getLayoutParams().width = (int) panelWidth;
		((RelativeLayout.LayoutParams) footerImage.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// This strip is added last, below contentLayout. It gets the papel1_3 background at the
		// same size as the top strip.
		footerText = new AutoResizeTextView(context);
		footerText.setHeight((int) (8 * minUnit));
		footerText.setMinTextSize(4);
		footerText.setGravity(Gravity.RIGHT);
		footerText.setPadding(0, 0, (int) (2 * minUnit), (int) (2 * minUnit));
		footerText.setTextColor(ThemeResources.getInstance().getGreyColor());
		footerText.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));

		Glide.with(this).asBitmap().load(R.drawable.papel1_3).into(new SimpleTarget<Bitmap>((int) panelWidth, (int) (72 * panelWidth / 650)) {
			@Override
			public void onResourceReady(Bitmap r, Transition<? super Bitmap> transition) {
				BitmapDrawable b = new BitmapDrawable(LobbyView.this.getResources(), r);
				b.setTileModeY(Shader.TileMode.REPEAT);
				footerText.setBackgroundDrawable(b);
			}
		});

		ImageView titleImage = new ImageView(context);
		titleImage.setId(IdGenerator.nextId());
		titleImage.setScaleType(ImageView.ScaleType.FIT_XY);
		Glide.with(getContext()).load(R.drawable.titulo_700).into(titleImage);
		contentLayout.addView(titleImage);
		((LinearLayout.LayoutParams) titleImage.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
		titleImage.getLayoutParams().height = (int) (20 * minUnit);
		// Keeps the title's 700:155 proportion. At a minUnit of 10.8, the height is 216 px and the
		// width is 975 px.
		titleImage.getLayoutParams().width = (int) (20 * minUnit * 700 / 155);
		// Taps less than 350 ms apart increment clicks, and a slower tap resets it to 0. The first
		// tap after a pause sets 0, so six more quick taps reach 6 and send a letter, and every
		// sixth quick tap after that sends another.
		titleImage.setOnClickListener(new OnClickListener() {

			private long lastClick = 0;
			private int clicks = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 350) {
					clicks = clicks + 1;
					if (clicks % 6 == 0) {
						LanGameManager.getInstance().sendRandomLetter();// genero una nueva letra
					}
				} else {
					clicks = 0;
				}

				// Updated on every tap, so the 350 ms window runs between consecutive taps rather
				// than from the first one.
				lastClick = System.currentTimeMillis();

			}
		});

		// Connection info is only shown to the host. When the server also runs it
		// shows the Bluetooth name, otherwise the local IP.
		if (LanGameManager.getInstance().isHost()) {
			final AutoResizeTextView address = new AutoResizeTextView(context);
			address.setMinTextSize(4);
			address.setId(IdGenerator.nextId());
			address.setGravity(Gravity.CENTER);
			address.setHeight((int) (8 * minUnit));
			address.setWidth((int) (90 * minUnit));
			address.setBackgroundColor(Color.TRANSPARENT);
			address.setTypeface(typeface);
			address.setTextColor(ThemeResources.getInstance().getGreyColor());
			if (LanGameManager.getInstance().isServerRunning()) {
				address.setText(LanGameManager.getInstance().getBluetoothName());
			} else {
				address.setText("IP: " + LanGameManager.getInstance().getLocalIpAddress(context));
			}
			contentLayout.addView(address);
		}

		// Turning off clipping lets the spiralling stars draw outside winnerPanel and the column
		// bounds.
		contentLayout.setClipChildren(false);
		contentLayout.setClipToPadding(false);
		final Context ctx = getContext();
		winnerPanel = new RelativeLayout(ctx);
		winnerPanel.setId(IdGenerator.nextId());
		// Stays GONE until showWinner finds a finished game. Its visibility also decides whether
		// the star animation and sound run.
		winnerPanel.setVisibility(View.GONE);
		winnerPanel.setClipChildren(false);
		winnerPanel.setClipToPadding(false);
		cupImage = new ImageView(context);
		// A generated id is needed so winnerText can be placed BELOW the cup.
		cupImage.setId(IdGenerator.nextId());
		winnerPanel.addView(cupImage);
		cupImage.getLayoutParams().height = (int) (30 * minUnit);
		// Keeps the cup's 237:242 proportion. At a minUnit of 10.8, the height is 324 px and the
		// width is 317 px.
		cupImage.getLayoutParams().width = (int) (30 * minUnit * 237 / 242);
		((RelativeLayout.LayoutParams) cupImage.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
		((RelativeLayout.LayoutParams) cupImage.getLayoutParams()).setMargins(0, (int) (4 * minUnit), 0, 0);
		Glide.with(getContext()).load(R.drawable.copa2).into(cupImage);
		winnerText = new AutoResizeTextView(context);
		winnerText.setHeight((int) (10 * minUnit));
		winnerText.setWidth((int) (80 * minUnit));
		winnerText.setMinTextSize(4);
		winnerText.setGravity(Gravity.CENTER);
		winnerText.setTextColor(ThemeResources.getInstance().getBlueColor());
		winnerText.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));

		winnerPanel.addView(winnerText);
		((RelativeLayout.LayoutParams) winnerText.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
		((RelativeLayout.LayoutParams) winnerText.getLayoutParams()).addRule(RelativeLayout.BELOW, cupImage.getId());

		// The three stars sit stacked at the panel centre. showWinner animates each one with a
		// different second argument (0, 120, 240), so they separate from one another.
		firstStar = new ImageView(context);
		firstStar.setId(IdGenerator.nextId());
		Glide.with(getContext()).load(R.drawable.star).into(firstStar);
		winnerPanel.addView(firstStar);
		((RelativeLayout.LayoutParams) firstStar.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		firstStar.getLayoutParams().height = (int) (10 * minUnit);
		firstStar.getLayoutParams().width = (int) (10 * minUnit);

		secondStar = new ImageView(context);
		secondStar.setId(IdGenerator.nextId());
		Glide.with(getContext()).load(R.drawable.star).into(secondStar);
		winnerPanel.addView(secondStar);
		((RelativeLayout.LayoutParams) secondStar.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		secondStar.getLayoutParams().height = (int) (10 * minUnit);
		secondStar.getLayoutParams().width = (int) (10 * minUnit);

		thirdStar = new ImageView(context);
		thirdStar.setId(IdGenerator.nextId());
		Glide.with(getContext()).load(R.drawable.star).into(thirdStar);
		winnerPanel.addView(thirdStar);
		((RelativeLayout.LayoutParams) thirdStar.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		thirdStar.getLayoutParams().height = (int) (10 * minUnit);
		thirdStar.getLayoutParams().width = (int) (10 * minUnit);

		contentLayout.addView(winnerPanel);
		((LinearLayout.LayoutParams) winnerPanel.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

		// Built once and reused. refreshPlayers attaches it only while exactly one player is
		// listed.
		waitingLayout = createWaitingRow(getContext());
		// Lista de jugadores
		playerList = new LinearLayout(context);
		playerList.setOrientation(LinearLayout.VERTICAL);
		refreshPlayers();
		contentLayout.addView(playerList);
		centerLayout(playerList);
		// Replaces the params set by centerLayout with new ones that keep horizontal centring and
		// add a top margin.
		setTopMargin(playerList, (int) (5 * minUnit));
		addView(footerPanel);
		addView(contentLayout);
		addView(footerText);
		// Loaded once here. showWinner plays it each time the winner panel first appears.
		tadaSoundId = soundPlayer.loadSound(context, R.raw.tada);
	}

	/**
	 * Installs new wrap-content params centred horizontally, discarding any earlier margins.
	 */
	private void centerLayout(LinearLayout pList) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		pList.setLayoutParams(params);
	}

	private void hideWithAnimation(final View target, final int i) {
		// Runs a 6000 ms spiral together with a fade that starts at 5000 ms and lasts 1000 ms, so
		// the star fades during the final second and both finish at 6 s.
		AnimationSet set = new AnimationSet(true);
		// The cast applies before the multiply, so at a minUnit of 10.8 the last two arguments are
		// 100, while the first is 270.0.
		Animation spirallAnimation = new SpiralAnimation(25 * minUnit, i, 0, 0, 10 * (int) minUnit, 10 * (int) minUnit);
		spirallAnimation.setDuration(6000);
		spirallAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			// Without fillAfter the view would snap back to its start state when the animation
			// ends. Setting it GONE keeps the star hidden until showWinner shows it again.
			@Override
			public void onAnimationEnd(Animation arg0) {
				target.setVisibility(View.GONE);
			}
		});

		Animation fadeOut = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.fade_out);
		fadeOut.setStartOffset(5000);
		fadeOut.setDuration(1000);

		set.addAnimation(spirallAnimation);
		set.addAnimation(fadeOut);

		target.startAnimation(set);
	}

	/**
	 * Builds one row: avatar, status icon, name, score. Registers the status icon in playerIcons
	 * under the player id so updatePlayer can update it later.
	 */
	private LinearLayout createPlayerRow(Context context, PlayerScore person) {
		LinearLayout pr = new LinearLayout(context);
		pr.setOrientation(LinearLayout.HORIZONTAL);
		final ImageView userImage;
		// With an icon URL, the avatar is circle-cropped, shows the timer while loading and falls
		// back to user128 on error. Without a URL, user128 loads directly.
		if (person.getIconUrl() != null) {

			userImage = new ImageView(context);
			Glide.with(getContext().getApplicationContext()).load(person.getIconUrl()).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.timer_64).error(R.drawable.user128).into(userImage);
		} else {
			userImage = new ImageView(context);

			Glide.with(getContext()).load(R.drawable.user128).into(userImage);
		}
		userImage.setId(IdGenerator.nextId());
		userImage.setPadding(0, 0, 0, 0);
		pr.addView(userImage);
		userImage.getLayoutParams().width = (int) (16 * minUnit);
		userImage.getLayoutParams().height = (int) (16 * minUnit);
		((LinearLayout.LayoutParams) userImage.getLayoutParams()).gravity = Gravity.BOTTOM;
		((LinearLayout.LayoutParams) userImage.getLayoutParams()).setMargins((int) (1 * minUnit), 0, 0, 0);
		ImageView ready = new ImageView(context);
		ready.setId(IdGenerator.nextId());
		updateIcon(person, ready);
		pr.addView(ready);
		ready.getLayoutParams().width = (int) (8 * minUnit);
		ready.getLayoutParams().height = (int) (8 * minUnit);
		((LinearLayout.LayoutParams) ready.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

		((LinearLayout.LayoutParams) ready.getLayoutParams()).setMargins((int) (1 * minUnit), 0, (int) (1 * minUnit), 0);
		// put replaces any earlier icon stored under the same id.
		playerIcons.put(person.getId(), ready);

		AutoResizeTextView name = new AutoResizeTextView(context);
		name.setId(IdGenerator.nextId());

		name.setText(person.teamName);
		name.setMaxLines(1);
		name.setMinTextSize(1);

		// The row widths add up to 16 + 8 + 51 + 20 = 95 units, plus 3 units of margins, which
		// fits within the 100-unit panel.
		name.setWidth((int) (51 * minUnit));
		name.setHeight((int) (14 * minUnit));
		name.setPadding(0, (int) (1 * minUnit), 0, (int) (1 * minUnit));
		name.setTypeface(typeface);
		name.setTextColor(textColor);
		pr.addView(name);
		((LinearLayout.LayoutParams) name.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

		AutoResizeTextView score = new AutoResizeTextView(context);
		score.setId(IdGenerator.nextId());
		score.setText("" + person.score);
		score.setGravity(Gravity.RIGHT);
		score.setPadding(0, (int) (1 * minUnit), 0, (int) (1 * minUnit));
		score.setWidth((int) (20 * minUnit));
		score.setHeight((int) (14 * minUnit));
		score.setTypeface(typeface);
		score.setTextColor(textColor);
		score.setMinTextSize(1);
		pr.addView(score);
		((LinearLayout.LayoutParams) score.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		return pr;
	}

	private LinearLayout createWaitingRow(Context context) {
		LinearLayout root;
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		ImageView pic = new ImageView(context);
		pic.setId(IdGenerator.nextId());
		pic.setPadding((int) (2 * minUnit), (int) (2 * minUnit), (int) minUnit, (int) minUnit);

		root.addView(pic);
		pic.getLayoutParams().width = (int) (14 * minUnit);
		pic.getLayoutParams().height = (int) (14 * minUnit);
		Glide.with(getContext()).load(R.drawable.timer_64).into(pic);
		String message;
		if (LanGameManager.getInstance().isServerRunning()) {
			message = getContext().getResources().getString(R.string.sala_esperando_jugador_bt);
		} else {
			WifiManager wifiMgr = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			// getSSID returns the network name in double quotes when it decodes as UTF-8, and
			// those quotes are formatted into the message. The message is fixed here because later
			// refreshes reuse this row.
			String name = wifiInfo.getSSID();
			message = String.format(getContext().getResources().getString(R.string.sala_esperando_jugador), name);
		}
		AutoResizeTextView text = new AutoResizeTextView(context);
		text.setId(IdGenerator.nextId());
		text.setText(message);
		text.setGravity(Gravity.CENTER);
		text.setMaxLines(2);
		text.setMinTextSize(4);
		// The 14-unit timer plus this 83-unit text takes 97 units of the panel width.
		text.setWidth((int) (83 * minUnit));
		text.setHeight((int) (15 * minUnit));
		text.setPadding((int) (1 * minUnit), (int) (1 * minUnit), 0, (int) (1 * minUnit));
		text.setTypeface(typeface);
		text.setTextColor(ThemeResources.getInstance().getGreyColor());
		root.addView(text);
		return root;
	}

	/**
	 * Icon rules: null player or anyone not in the lobby shows the timer. In the lobby, a player out
	 * of the round shows a star for the round's medal, else a green tick, and anyone else shows
	 * the timer.
	 */
	private void updateIcon(PlayerScore p, ImageView image) {
		final int timer = R.drawable.timer_64;
		final int star = R.drawable.star;
		final int ok = R.drawable.tick_green_128;
		// Each branch loads into the same view, so a later call replaces the image from an earlier
		// one.
		if (p == null) {
			Glide.with(getContext()).load(timer).into(image);
			return;
		}
		if (p.actionState == Actions.LOBBY) {
			if (p.getStatus() == PlayerScore.STATUS_ANSWERED) {
				if (p.completed) {
					Glide.with(getContext()).load(star).into(image);
				} else {
					Glide.with(getContext()).load(ok).into(image);
				}
			} else {
				Glide.with(getContext()).load(timer).into(image);
			}
		} else {
			Glide.with(getContext()).load(timer).into(image);
		}
	}

	private void setTopMargin(View target, int pixels) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The bottom margin evaluates to 0.
		params.setMargins(0, pixels, 0, (int) (0 * minUnit));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		target.setLayoutParams(params);
	}

	private void refreshPlayers() {
		// Clearing first stops ids of departed players from pointing at discarded views. The rows
		// themselves must already be gone: refresh removes them, and at construction the list is
		// still empty.
		playerIcons.clear();
		Collection<PlayerScore> tmpList = LanGameManager.getInstance().getPlayers();
		// ORDENO POR SCORE
		List<PlayerScore> sorted = new ArrayList<PlayerScore>(tmpList);
		// Sorts by descending score. For scores 30 and 50, compare returns 50 - 30 = 20, which
		// places the 50 first. Collections.sort is stable, so equal scores keep the manager's
		// order.
		Collections.sort(sorted, new Comparator<PlayerScore>() {
			@Override
			public int compare(PlayerScore arg0, PlayerScore arg1) {
				return arg1.score - arg0.score;
            }

        });

		for (PlayerScore player : sorted) {
			View row = createPlayerRow(getContext(), player);
			playerList.addView(row);
			// Rows are 18 units tall, leaving room around the 16-unit avatar.
			row.getLayoutParams().height = (int) (18 * minUnit);
		}

		// Zero or two or more players remove the waiting row. removeView does nothing if the row
		// is not attached.
		if (sorted.size() == 1) {
			// teng que meter la ultima fila que dice esperando jugadores
			playerList.addView(waitingLayout);
		} else {

			playerList.removeView(waitingLayout);
		}
	}

	private void showWinner() {
		// When the game is not finished, the panel is hidden and nothing is animated.
		if (LanGameManager.getInstance().game.isFinished() == false) {
			hideWinner();
			return;
		}
		String name = LanGameManager.getInstance().game.getWinnerName();
		String winnerId = LanGameManager.getInstance().game.getWinnerId();
		int result = LanGameManager.getInstance().game.getWinnerResult();

		String strGanador;
		// A result of 0 means no winner and 1 means a single named winner. Any other value is
		// treated as a tie.
		if (result == 0) {
			strGanador = getContext().getResources().getString(R.string.sala_sin_ganador);
		} else if (result == 1) {
			// The active player's id is compared against the winner id to choose the "you won"
			// text.
			if (ActivePlayer.getInstance().getId().equals(winnerId)) {
				strGanador = String.format(getContext().getResources().getString(R.string.ganador_yo), name);
			} else {
				strGanador = String.format(getContext().getResources().getString(R.string.ganador), name);
			}

		} else {
			strGanador = getContext().getResources().getString(R.string.sala_empate);
		}

		// The text is updated on every refresh. The early return below makes sure the stars and
		// sound run only when the panel changes from hidden to shown.
		winnerText.setText(strGanador);
		if (winnerPanel.getVisibility() == View.VISIBLE) {
			return;
		}
		winnerPanel.setVisibility(View.VISIBLE);
		// The stars must be made visible again because the previous animation left them GONE.
		firstStar.setVisibility(View.VISIBLE);
		secondStar.setVisibility(View.VISIBLE);
		thirdStar.setVisibility(View.VISIBLE);
		hideWithAnimation(firstStar, 0);
		hideWithAnimation(secondStar, 120);
		hideWithAnimation(thirdStar, 240);

		soundPlayer.playSound(tadaSoundId, false);
	}

	/**
	 * Updates only the status icon of a row built at the last refresh. Unknown ids are ignored,
	 * and name or score changes need refresh.
	 */
	public void updatePlayer(PlayerScore player) {
		if (player == null) {
			return;
		}
		ImageView icon = playerIcons.get(player.getId());
		if (icon != null) {
			updateIcon(player, icon);
		}
	}

	public void refresh() {
		// Must run before refreshPlayers because waitingLayout is reused, and addView throws if a
		// child still has a parent.
		playerList.removeAllViews();
		refreshPlayers();
		showWinner();
	}

	private void hideWinner() {
		winnerPanel.setVisibility(View.GONE);

	}

	/**
	 * Shows the character card a player drew with the title's fast taps.
	 */
	public void setCardInfo(int cardId) {
		// Shows a toast with empty text and the avatar drawable that LanGameManager maps to
		// cardId.
		ToastHelper.showIcon(getContext(), "", LanGameManager.getInstance().getAvatarResource(cardId));
	}

	public void addPlayer(PlayerScore changedPlayer) {
		// Rebuilds the whole list rather than inserting a single row.
		refresh();

	}

}
