/*
 * Shows a dialog with a scrollable grid of player cards, three per row, leaving out excluded
 * players, and reports card taps to a listener. The constructor sizes the window from the visible
 * display frame. show() builds the whole view tree through createContentView and then
 * populatePlayers, so the title, invite and favorite-bar settings must be made before show(). A
 * card tap passes the current favorite flag to the listener, then clears favorite mode. Unless
 * removeOnSelect is false, the tap then removes the player from the caller's list and rebuilds the
 * grid, and the dialog dismisses itself when no cards are left.
 */
package com.lannenia.valdelia.desafios.view.creacion;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.core.IdGenerator;
import app.core.ImageUtils;
import app.core.ThemeResources;

import app.model.Player;
import app.rating.PlayerCardView;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.utils.AutoResizeTextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChallengeCreationView extends Dialog {

	/**
	 * Callbacks for taps. onPlayerClicked receives the favorite flag as it stood before the tap
	 * cleared it.
	 */
	public interface ChallengeCreationListener {

		void onPlayerClicked(PlayerCardView card, Player player, boolean favorite);

		void onInviteClicked();

	}

	/**
	 * size is the shorter side of the visible display frame, and nearly every dimension below is a
	 * fraction of it. height is 98% of the frame height.
	 */
	protected int size, height;
	/**
	 * players is the list the caller passes in, and removePlayer removes entries from it. Players
	 * in excludedPlayers are skipped when the grid is built but stay in players.
	 */
	protected List<Player> players, excludedPlayers = new ArrayList<Player>();
	/**
	 * favoriteMode only becomes true through the favorite icon, and only when showFavoriteBar was
	 * set before show().
	 */
	protected boolean showFavoriteBar, favoriteMode;
	private ImageView favoriteIcon;
	protected String title;
	/**
	 * row is the row being filled while populatePlayers runs. cardsContainer holds every row.
	 */
	protected LinearLayout row, cardsContainer;
	private ChallengeCreationListener listener;
	private AutoResizeTextView titleView;
	protected boolean removeOnSelect = true;
	protected boolean showInvite = false;
	/**
	 * Maps each card view to its player. It is cleared and refilled on every rebuild, so its size
	 * is the number of cards on screen.
	 */
	private Map<View, Player> playerViews;

	/**
	 * A null excludedPlayers becomes an empty list, so populatePlayers can call contains on it
	 * without a check.
	 */
	public ChallengeCreationView(Context context, List<Player> players, List<Player> excludedPlayers) {
		super(context);
		this.players = players;
		this.excludedPlayers = excludedPlayers != null ? excludedPlayers : new ArrayList<Player>();
		playerViews = new HashMap<View, Player>();
		// Must come before any content is set, and content is set only in show().
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		// computeSize must run before lp is filled, because width and height are read from size
		// and height.
		computeSize(displayRectangle);
		lp.width = size;
		lp.height = height;
		setBackdropColor(0X00000000);
		window.setAttributes(lp);
		setWindowAnimation(R.style.PostitDialogAnimation);
	}

	/**
	 * Does nothing when the favorite bar is disabled. With showMessage true and the mode off, it
	 * shows a toast, swaps the icon and turns the mode on. Any other call, including a second icon
	 * tap, turns it off and restores the icon. So the icon toggles the mode, while a card tap
	 * (false) always clears it.
	 */
	private void toggleFavorite(boolean showMessage) {
		if (!showFavoriteBar) {
			return;
		}
		if (showMessage && !favoriteMode) {
			Context context = ValdeLiaApp.getInstance().getApplicationContext();
			Toast.makeText(getContext(), context.getResources().getString(R.string.toca_al_jugador), Toast.LENGTH_SHORT).show();
			Glide.with(getContext()).load(R.drawable.btn_close_256).into(favoriteIcon);
			favoriteMode = true;
		} else {
			Glide.with(getContext()).load(R.drawable.btn_vidrio_nar_256).into(favoriteIcon);
			favoriteMode = false;
		}
	}

	/**
	 * One animator instance is shared by all four change types. It moves translationX from 0 to 1
	 * over 500 ms.
	 */
	protected void setupLayoutTransition(ViewGroup container) {
		ObjectAnimator transitionAnimator = ObjectAnimator.ofFloat(null, "translationX", 0f, 1f).setDuration(500);
		LayoutTransition transition = new LayoutTransition();
		transition.setAnimator(LayoutTransition.APPEARING, transitionAnimator);
		transition.setAnimator(LayoutTransition.DISAPPEARING, transitionAnimator);
		transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, transitionAnimator);
		transition.setAnimator(LayoutTransition.CHANGE_APPEARING, transitionAnimator);
		container.setLayoutTransition(transition);
	}

	/**
	 * Builds ScrollView > container, with children in the order title, invite, cards, favorite
	 * bar. Each is optional except the cards. With size 1080, the title is 864 by 162 px with a
	 * 108 px bottom margin.
	 */
	@SuppressLint("NewApi") protected View createContentView(Context context) {
		Typeface nunitoFont = ThemeResources.getInstance().getNunitoTypeface(getContext());
		cardsContainer = new LinearLayout(context);
		cardsContainer.setOrientation(LinearLayout.VERTICAL);
		cardsContainer.setClipToPadding(false);
		cardsContainer.setClipChildren(false);
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setClipToPadding(false);
		container.setClipChildren(false);
		if (title != null) {
			titleView = new AutoResizeTextView(context);
			titleView.setId(IdGenerator.nextId());
			titleView.setMaxLines(1);
			titleView.setPadding((int) (size * 0.02), 0, (int) (size * 0.02), (int) (size * 0.01));
			titleView.setText(title);
			titleView.setTypeface(nunitoFont);
			titleView.setTextColor(ThemeResources.getInstance().getBlueColor());
			titleView.setGravity(Gravity.CENTER);
			// The background arrives asynchronously at 90% by 15% of size. Once ready, it is tiled
			// vertically so it fills the view's height.
			Glide.with(getContext()).asBitmap().load(R.drawable.papel_rect_bla_200).into(new SimpleTarget<Bitmap>((int) (size * 0.9), (int) (size * 0.15)) {

				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					BitmapDrawable bitmapDrawable = new BitmapDrawable(getContext().getResources(), resource);
					bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);
					titleView.setBackground(bitmapDrawable);
				}
			});
			// Adding the view first makes LinearLayout attach its own LayoutParams, which is why
			// the casts below succeed.
			container.addView(titleView);
			ViewGroup.LayoutParams params = titleView.getLayoutParams();
			((LinearLayout.LayoutParams) params).width = (int) (size * 0.8);
			((LinearLayout.LayoutParams) params).height = (int) (size * 0.15);
			((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER;
			((LinearLayout.LayoutParams) params).setMargins(0, 0, 0, (int) (size * 0.1));
			titleView.setLayoutParams(params);
		}
		if (showInvite) {
			final AutoResizeTextView inviteView = new AutoResizeTextView(context);
			inviteView.setId(IdGenerator.nextId());
			inviteView.setMaxLines(1);
			inviteView.setPadding((int) (size * 0.02), 0, (int) (size * 0.02),
					(int) (size * 0.01));
			inviteView.setText(getContext().getResources().getString(
					R.string.invitar_amigos));
			inviteView.setTypeface(nunitoFont);
			inviteView.setTextColor(ThemeResources.getInstance()
					.getGreyColor());
			inviteView.setGravity(Gravity.CENTER);
			// Same asynchronous tiled background, with a 70% by 12% target.
			Glide.with(getContext()).asBitmap().load(R.drawable.papel_rect_bla_200).into(new SimpleTarget<Bitmap>((int) (size * 0.7), (int) (size * 0.12)) {

				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					BitmapDrawable bitmapDrawable = new BitmapDrawable(getContext().getResources(), resource);
					bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);
					inviteView.setBackground(bitmapDrawable);
				}
			});
			container.addView(inviteView);
			// The negative top margin pulls the invite up into the title's bottom margin. With
			// size 1080, it sits 97 px higher against a 108 px margin, which leaves an 11 px gap.
			ViewGroup.LayoutParams params = inviteView.getLayoutParams();
			((LinearLayout.LayoutParams) params).width = (int) (size * 0.6);
			((LinearLayout.LayoutParams) params).height = (int) (size * 0.1);
			((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER;
			((LinearLayout.LayoutParams) params).setMargins(0, -(int) (size * 0.09), 0,
					(int) (size * 0.1));
			inviteView.setLayoutParams(params);
			inviteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Calls the listener without a null check, so a listener has to be set before
					// the invite view is tapped.
					listener.onInviteClicked();
				}
			});
			final Animation inviteAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(),
					R.anim.microrotacion);
			inviteAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					inviteView.startAnimation(inviteAnimation);
				}
			});
			inviteView.startAnimation(inviteAnimation);
		}
		// Added after title and invite and before the favorite bar, which fixes the vertical
		// order.
		container.addView(cardsContainer);
		if (showFavoriteBar) {
			LinearLayout favoriteBar = new LinearLayout(context);
			favoriteBar.setOrientation(LinearLayout.HORIZONTAL);
			favoriteBar.setClipToPadding(false);
			favoriteBar.setClipChildren(false);
			container.addView(favoriteBar);
			ViewGroup.LayoutParams params = favoriteBar.getLayoutParams();
			((LinearLayout.LayoutParams) params).setMargins(0, (int) (size * 0.2), 0, (int) (size * 0.1));
			((LinearLayout.LayoutParams) favoriteBar.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
			((LinearLayout.LayoutParams) favoriteBar.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
			favoriteIcon = new ImageView(context);
			favoriteIcon.setId(IdGenerator.nextId());
			favoriteBar.addView(favoriteIcon);
			// The icon is sized from height, not size: 10% of a 1881 px window is 188 px.
			favoriteIcon.getLayoutParams().width = (int) (height * 0.1);
			favoriteIcon.getLayoutParams().height = (int) (height * 0.1);
			Glide.with(getContext()).load(R.drawable.btn_vidrio_nar_256).into(favoriteIcon);
			favoriteIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleFavorite(true);
				}
			});
			Resources resources = context.getResources();
			InputStream ins = context.getResources().openRawResource(R.drawable.papel_rect_bla_200);
			// Decoded synchronously here, unlike the title and invite backgrounds, which load
			// through Glide.
			Bitmap bitmap = ImageUtils.decodeScaled(ins, (int) (size * 0.5), (int) (size * 0.1), false);
			Drawable resourceDrawable = new BitmapDrawable(resources, bitmap);
			AutoResizeTextView favoriteText = new AutoResizeTextView(context);
			favoriteText.setBackground(resourceDrawable);
			favoriteText.setPadding((int) (size * 0.02), 0, (int) (size * 0.02),
					(int) (size * 0.01));
			favoriteText.setText(context.getResources().getString(R.string.borrar_favorito));
			favoriteText.setTypeface(nunitoFont);
			favoriteText.setTextColor(ThemeResources.getInstance().getGreyColor());
			favoriteBar.addView(favoriteText);
			params = favoriteText.getLayoutParams();
			((LinearLayout.LayoutParams) params).width = (int) (size * 0.5);
			((LinearLayout.LayoutParams) params).height = (int) (size * 0.09);
			((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER;
			((LinearLayout.LayoutParams) params).setMargins(-(int) (size * 0.01), 0, 0, 0);
			favoriteText.setLayoutParams(params);
		}
		ScrollView scrollView = new ScrollView(context);
		// The id set last is the one the view keeps.
		scrollView.setId(IdGenerator.nextId());
		scrollView.setId(IdGenerator.idFor("categorias.scroll"));
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		scrollView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		scrollView.addView(container);
		// cardsContainer has layout params only after being added to container.
		cardsContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		((LinearLayout.LayoutParams) cardsContainer.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
		populatePlayers(cardsContainer);
		// The transition is attached after the first fill, so the initial rows appear without it.
		// Later rebuilds through refresh do animate.
		setupLayoutTransition(cardsContainer);
		return scrollView;
	}

	/**
	 * Rebuilds the grid from scratch: it empties each row, then the rows, then the card map. idx
	 * counts only shown players, so exclusions leave no gaps. For example, seven players with one
	 * excluded give two full rows of three.
	 */
	protected void populatePlayers(LinearLayout container) {
		for (int i = 0; i < container.getChildCount(); i++) {
			((LinearLayout) container.getChildAt(i)).removeAllViews();
		}
		container.removeAllViews();
		playerViews.clear();
		int idx = 0;
		for (final Player player : players) {
			if (excludedPlayers.contains(player)) {
				continue;
			}
			// three cards per row
			if (idx % 3 == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER);
				row.setClipToPadding(false);
				row.setClipChildren(false);
				container.addView(row);
				setupLayoutTransition(row);
			}
			// Each card is 32% of size (345 px at 1080), so three cards fill 96% of the row.
			final PlayerCardView playerCard = new PlayerCardView(getContext(), player, (int) (size * 0.32), true, true);
			row.addView(playerCard);
			((LinearLayout.LayoutParams) playerCard.getLayoutParams()).gravity = Gravity.CENTER;
			playerViews.put(playerCard, player);
			playerCard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The player is found through the map, and favoriteMode is read before
						// toggleFavorite(false) clears it.
						listener.onPlayerClicked((PlayerCardView) v, playerViews.get(v), favoriteMode);
					}
					toggleFavorite(false);
					if (!removeOnSelect) {
						return;
					}
					// Removal rebuilds the grid, so this card and its listener are discarded.
					removePlayer((PlayerCardView) v);
				}
			});
			idx++;
		}
		playerViews.size();
	}

	/**
	 * Removes the player from the caller's list and the map. When no cards remain, it dismisses,
	 * and refresh still rebuilds from the remaining players afterwards.
	 */
	public void removePlayer(PlayerCardView card) {
		players.remove(playerViews.get(card));
		playerViews.remove(card);
		if (playerViews.size() == 0) {
			dismissDialog();
		}
		refresh();
	}

	/**
	 * size is the shorter frame side, which the 1.0 factor leaves unchanged. A 1080 by 1920 frame
	 * gives size 1080 and height 1881.
	 */
	protected void computeSize(Rect displayRectangle) {
		int width = displayRectangle.width();
		int distance = displayRectangle.height() < width ? displayRectangle.height() : width;
		size = (int) (distance * 1.0f);
		height = (int) (displayRectangle.height() * 0.98f);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching the window also dismisses, through the same overridable hook that removePlayer
		// uses.
		dismissDialog();
	}

	/**
	 * The content is rebuilt on every call, so settings changed before each show() take effect.
	 * Layout params exist only after setContentView.
	 */
	@Override public void show() {
		View view = createContentView(getContext());
		setContentView(view);
		view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		super.show();
	}

	private void setWindowAnimation(int animationStyle) {
		// Changes the attribute object that getAttributes returns directly, after the constructor
		// has already applied lp.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.windowAnimations = animationStyle;
	}

	/**
	 * A hook that subclasses can override. removePlayer and onDetachedFromWindow both go through
	 * it.
	 */
	protected void dismissDialog() {
		dismiss();
	}

	/**
	 * Needs cardsContainer, which exists only after show() has built the content.
	 */
	public void refresh() {
		populatePlayers(cardsContainer);
	}

	protected void setBackdropColor(int color) {
		getWindow().getDecorView().setBackgroundColor(color);
	}

	/**
	 * Read only while content is built, so it has to be set before show().
	 */
	public void setFavoriteBarEnabled(boolean show) {
		this.showFavoriteBar = show;
	}

	/**
	 * Read only while content is built, so it has to be set before show().
	 */
	public void setInviteEnabled(boolean show) {
		this.showInvite = show;
	}

	/**
	 * Read at tap time, so it can be changed while the dialog is open.
	 */
	public void setListener(ChallengeCreationListener listener) {
		this.listener = listener;
	}

	/**
	 * Read at each card tap. When false, tapped cards stay in the grid and in players.
	 */
	public void setRemoveOnSelect(boolean removeOnSelect) {
		this.removeOnSelect = removeOnSelect;
	}

	/**
	 * A null title leaves out the title view. The value is read only during show().
	 */
	public void setTitle(String title) {
		this.title = title;
	}

}
