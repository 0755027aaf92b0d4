/*
 * Runs a live multiplayer word-round screen as five panels in one ViewFlipper: lobby, letter draw,
 * play board, results and round scores, each stored at its Actions index. The activity binds to
 * LiveService, whose GameManager holds the shared round state. Once bound, updateView chooses
 * which panel to restore by comparing that state with what this device last showed. While resumed,
 * EventBus handlers on the main thread switch panels through showView, refresh panels, drive the
 * lobby and revision countdown labels and feed the chat. The activity also refreshes the player's
 * Google and Facebook logins, handles invites and manages a banner ad.
 */
package com.lannenia.valdelia.live.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import app.service.GameApi;
import app.service.LoginApi;
import app.service.WordService;

import app.game.ui.JuegoView;

import chat.ChatInputView;
import chat.ChatScrollView;

import com.lannenia.valdelia.MainActivity;
import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.lan.view.sorteo.SorteoLetterView;
import com.lannenia.valdelia.live.services.LiveService;
import com.lannenia.valdelia.live.view.puntajesRonda.MedalsDialog;
import com.lannenia.valdelia.live.view.puntajesRonda.RoundScoresHost;
import com.lannenia.valdelia.live.view.sorteo.LiveSorteoView;
import com.lannenia.valdelia.utils.SafeViewFlipper;
import com.lannenia.valdelia.view.commons.Displayable;
import com.lannenia.valdelia.view.commons.ToastHelper;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.config.AppConfig;

import app.valdelia.dialog.CustomTimerDialog;
import app.valdelia.dialog.TimerDialog;

import model.ConfigHolder;
import model.ConfigRef;
import model.CountMap;
import model.FlaggedName;
import model.GroupWrapper;
import model.HandlerBox;
import model.HandlerHolder;
import model.HandlerWrapper;
import model.IndexHolder;
import model.ItemList;
import model.ItemWrapper;
import model.LimitHolder;
import model.OffsetHolder;
import model.PairHolder;
import model.Placeholder;
import events.PlayerRequestEvent;
import model.PositionHolder;
import model.QueueHolder;
import model.RequestInfo;
import model.ResultWrapper;
import events.RevisionAcceptEvent;
import events.SalaEnterEvent;
import events.InexpectedShutDownEvent;
import model.Stage;
import model.TimeRange;
import model.TimedStage;
import events.WordsDeliveredEvent;
import model.WorkerConfig;

import facebook.FacebookConfig;

import app.game.Card;
import app.game.CategoryWord;
import app.game.ChatMessage;
import app.game.FaceInfo;
import app.game.GameManager;
import app.game.PlayerState;
import app.game.RoundView;

import app.session.LoginSession;

import app.core.IdGenerator;
import app.core.SoundManager;
import app.core.ThemeResources;

import app.callback.HttpRequestTask.HttpCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.game.settings.InvitePanel;
import app.game.settings.PenaltyView;
import app.game.settings.RoomListView;
import app.game.settings.TurnConfigDialog;

import app.connectivity.SocialLoginDialog;

import medals.Medal;

import app.model.ApiResponse;
import app.model.Category;
import app.model.FacebookAccount;
import app.model.Player;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.rating.AllFavoritesTab;
import app.rating.ChallengeItem;
import app.rating.HiddenFavoriteChallengeItem;
import app.rating.PlayerDialog;

import app.results.RoundResultsPanel;
import app.results.RoundResultsView;

import app.ui.score.ScoreView;

import actions.ActionIds;
import app.mode.ActivityCallbacks;
import actions.Actions;
import app.mode.Refreshable;

import game.lan.ActivePlayer;

import app.game2.PlayerScore;

import app.event.TimerEvent;

/**
 * The lobby panel receives this activity through setInvitadosDataProvider and calls back into
 * loadFacebookFriends, loadFavorites, onLinkInvite and the two "unavailable" fallbacks below.
 */
public class JuegoActivity extends FragmentActivity implements InvitePanel.GuestInviteListener{

	/**
	 * Static, so it is shared by every instance and read when the class loads; setAdsVisible
	 * overwrites it, and onResume resumes the banner only while it is true.
	 */
	public static boolean adsEnabled = AppConfig.getInstance().isAdsEnabled();

	/**
	 * Set in onServiceConnected and cleared by release; code that reads it without a null check
	 * assumes the service is already bound.
	 */
	private LiveService liveService;
	/**
	 * Created once in onStart; while it is null, onStart builds the whole view tree, so that
	 * construction happens only on the first start.
	 */
	private ViewFlipper viewFlipper;
	/**
	 * Set once updateView has picked a panel, so later calls do nothing; onPause clears it so the
	 * next resume picks again.
	 */
	private boolean viewReady;
	private ImageView closeButton;
	private TextView salaTimerView;
	private TextView revisionTimerView;
	private Animation salaTimerIn;
	private Animation revisionTimerIn;
	private Animation salaTimerOut;
	private Animation revisionTimerOut;
	/**
	 * One hundredth of the shorter screen side in pixels, and every size here is a multiple of it;
	 * on a 1080x1920 screen it is 10.8, so the close button is 15 * 10.8 = 162 px.
	 */
	private float scale;
	/**
	 * Read by release so that unbindService runs at most once, even though release is reached from
	 * both finish and onDestroy.
	 */
	private boolean serviceBound = false;
	protected ChatScrollView messagesView;

	protected ChatInputView chatInput;
	private LinearLayout rootLayout;
	private ScoreView scoreView;
	private Animation closeIn;
	private Animation closeOut ;
	/**
	 * Set just before the gear opens ConfiguracionLiveActivity, so the onPause that follows
	 * reports a different own vote; onResume clears it.
	 */
	private boolean configOpened;
	/**
	 * Counts the times showView has shown the play board; once it is positive, showing the results
	 * only clears the board instead of flipping.
	 */
	private int roundCount;
	protected GameRequestDialog gameRequestDialog;
	private AdView adView;
	/**
	 * The first onResume can run before the service connection arrives, so it must not treat a
	 * null service as lost; later resumes do.
	 */
	private boolean firstResume = true;
	
	/**
	 * Passed to bindService in onCreate and again on the first onStart; release unbinds it and
	 * then drops the reference.
	 */
	private ServiceConnection serviceConnection  = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast relies on LiveService returning its LocalBinder, which hands back the
			// service object itself.
			LiveService.LocalBinder binder = (LiveService.LocalBinder) service;
			liveService = binder.getService();
			serviceBound = true;
			// Called only after liveService is assigned, because onServiceBound and the methods it
			// calls read it.
			onServiceBound();
		}
	};

	/**
	 * Used by the close button and by onBackPressed; it does nothing on the letter draw panel, and
	 * every other current panel must implement Refreshable or the cast throws.
	 */
	private View.OnClickListener refreshListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(viewFlipper.getCurrentView() instanceof LiveSorteoView){
				return;
			}
			((Refreshable)viewFlipper.getCurrentView()).reset();
		}
	};

	/**
	 * Given to the panels' own close buttons; it disconnects from the room before finish, which
	 * also calls release.
	 */
	private View.OnClickListener closeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(liveService != null){
				liveService.disconnect();
			}
			finish();
		}
	};

	/**
	 * Builds the request for the first banner load in onStart; setAdsVisible builds its own plain
	 * request instead.
	 */
	private AdRequest createAdRequest() {
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		for (String id : AppConfig.getInstance().getTestDevices()) {
		}
		return adRequestBuilder.build();
	}

	/**
	 * Each id gets its own try because dismissDialog throws IllegalArgumentException for an id
	 * that was never shown, and one such failure must not stop the rest from being dismissed.
	 */
	private void dismissDialogs() {
		try{
			dismissDialog(ActionIds.DIALOG_PROGRESS);
		}catch(IllegalArgumentException x){

		}
		try{
			dismissDialog(10);
		}catch(IllegalArgumentException x){

		}
		try{
			dismissDialog(8);
		}catch(IllegalArgumentException x){

		}
	}

	/**
	 * Can run twice, from finish and then onDestroy; clearing liveService first makes the guarded
	 * handlers and callbacks treat the activity as detached.
	 */
	private void release() {
		liveService = null;

		if(adView != null){
			adView.destroy();
			rootLayout.removeView(adView);
		}

		dismissDialogs();

		// On the second call serviceBound is already false, so unbindService is not called again.
		if(serviceBound){
			unbindService(serviceConnection);

			serviceBound = false;
			serviceConnection = null;
		}
	}

	/**
	 * Needs the focused view's window token; with nothing focused the keyboard is left as it is.
	 */
	private void hideKeyboard() {
		View currentFocusedView = getCurrentFocus();
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(inputManager != null && currentFocusedView != null){
			inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Used as the end callback of the bonus animation, so the score bar settles on the service's
	 * counter after the animation.
	 */
	private void updateScore() {
		if(scoreView != null && liveService != null){
			scoreView.setCount(liveService.getCounter());
		}
	}

	/**
	 * Rebuilds the chat list from the game state's stored messages, for example after a bind or a
	 * resume.
	 */
	private void updateMessages() {
		if(liveService != null){
			if(liveService.getGameState() != null){
				List<ChatMessage> messages = liveService.getGameState().getMessages();
				showMessages(messages);
			}
		}
	}

	/**
	 * Rebuilds the player's linked accounts from the live sign-in sessions, then logs in; quiet
	 * suppresses the "entering" toast and skips pushing the player's own photo to the room.
	 */
	private void loginUser(final boolean quiet) {
		final Player player = GameApi.getInstance().getCurrentPlayer(this);

		// Each account type is removed before it is re-added, so a signed-out session leaves no
		// stale account and a signed-in one is not added twice.
		player.removeAccountByType(FacebookAccount.TYPE_GOOGLE);
		if(LoginSession.getInstance().isLoggedIn(getApplicationContext())){
			FacebookAccount account2 = new FacebookAccount(LoginSession.getInstance().getAccount(getApplicationContext()).getId(), FacebookAccount.TYPE_GOOGLE);
			account2.setToken(LoginSession.getInstance().getAccount(getApplicationContext()).getIdToken());
			player.addAccount(account2);
		}
		player.removeAccountByType(FacebookAccount.TYPE_FACEBOOK);
		// A Facebook account is added only when FacebookConfig reports a login and the SDK has a
		// current Profile.
		if(FacebookConfig.getInstance().isLoggedIn() && Profile.getCurrentProfile() != null){
			FacebookAccount account = new FacebookAccount(Profile.getCurrentProfile().getId(), FacebookAccount.TYPE_FACEBOOK);
			player.addAccount(account);
			account.setToken(AccessToken.getCurrentAccessToken().getToken());
		}
		if(!quiet){
			ToastHelper.showIcon(getApplicationContext(), getResources().getString(R.string.entrando), R.drawable.timer_256);
		}

		LoginApi.getInstance().login(getApplicationContext(), player, new HttpCallback<ApiResponse>() {

			@Override
			public void onSuccess(ApiResponse response) {
				// Only result code 1 counts as success; any other code shows the login-problem
				// toast, and a network failure shows an alert.
				if(response.getResultCode() == 1){
					ToastHelper.showIconUrl(getApplicationContext(), String.format(getResources().getString(R.string.bienvenido_fulano), response.getPlayer().getNombre()), response.getPlayer().getFoto());

					if(!quiet && liveService != null){
						liveService.updateOwnPhoto(response.getPlayer());
					}

					// The multiplier shown on the score bar is the player's fruit count returned
					// by the login.
					scoreView.setMultiplier(response.getPlayer().getFruits());
				}else{
					ToastHelper.showOrange(getApplicationContext(), getResources().getString(R.string.problema_login), R.drawable.remove_84);
				}
			}

			@Override
			public void onFailure(String error, Exception exception) {
				ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.problema_login));
			}
		});
	}

	/**
	 * Runs on every service connection: restores the panel and chat, then gives the lobby a data
	 * provider that reads the bound service directly.
	 */
	private void onServiceBound() {
		updateView();
		updateMessages();

		InvitePanel panel = (InvitePanel) getChild(Actions.LOBBY);
		panel.setDataProvider(new RoomListView.DataProvider() {

			@Override
			public Collection<PlayerState> getPlayers() {
				return liveService.getGameState().getPlayers();
			}

			@Override
			public GameManager getGame() {
				return liveService.getGameState();
			}
		});

		// The quiet login runs only for a player that already has an id, and only once per
		// service, because the started flag is kept on the service object.
		if(GameApi.getInstance().getCurrentPlayer(getApplicationContext()).getId() != null){
			if(!liveService.isStarted()){
				loginUser(true);
				liveService.setStarted(true);
			}
		}
	}

	/**
	 * Loads the full player record and opens PlayerDialog; your own profile gets the
	 * AllFavoritesTab item and anyone else a HiddenFavoriteChallengeItem.
	 */
	private void showPlayerDialog(Player player, final Context context) {
		final InvitePanel panel = (InvitePanel) getChild(Actions.LOBBY);
		// The lobby shows loading until either callback runs; a failure just stops the loading
		// with no message.
		panel.startLoading();

		GameApi.getInstance().loadPlayerByIdForLive(player.getId(), new HttpCallback<Player>() {

			@Override
			public void onSuccess(Player response) {
				Player current = GameApi.getInstance().getCurrentPlayer(context);
				ChallengeItem dp;

				if(current.getId() != null && current.getId().equals(response.getId())){
					dp = new AllFavoritesTab(response);
				}else{
					dp = new HiddenFavoriteChallengeItem(response);
				}

				new PlayerDialog(JuegoActivity.this, response, dp).show();
				panel.stopLoading();
			}

			@Override
			public void onFailure(String error, Exception exception) {
				panel.stopLoading();
			}
		}, true);
	}

	/**
	 * SHOW_IMPLICIT asks for the soft keyboard without forcing it, so the system may decline.
	 */
	private void showKeyboard(View v) {
		InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Returns early unless the service, its game state and the flipper all exist and no panel has
	 * been chosen since the last pause.
	 */
	private void updateView() {
		if(liveService == null){
			return;
		}
		if(liveService.getGameState() == null){
			return;
		}
		if(viewReady){
			return;
		}
		if(viewFlipper == null){
			return;
		}
		GameManager game = liveService.getGameState();
		// An active service means a round is starting, so the letter draw is started with the
		// game's time and turn limits; clearing the flag makes this happen once.
		if(liveService.isActive()){
			((LiveSorteoView)getChild(Actions.SORTEO)).startRound(game.getTimeLimit(), game.getTurnLimit());
			showView(Actions.SORTEO);
			viewReady = true;
			liveService.setActive(false);
		}else{
			// The current view is the game's position, and the first view is what showView last
			// recorded on this device, so comparing them tells whether this device fell behind.
			RoundView viewData = game.getCurrentView();
			RoundView firstViewData = game.getFirstView();
			int view;

			// A solo player, or any missing view or round, always lands in the lobby with no flip
			// animation.
			if(game.getPlayers().size() == 1 || firstViewData.view == null || viewData.view == null || viewData.round == null || firstViewData.round == null){
				((InvitePanel)getChild(Actions.LOBBY)).display();
				viewFlipper.clearAnimation();
				viewFlipper.setDisplayedChild(Actions.LOBBY);
				viewReady = true;
				return;
			}

			// In a different round this device always goes to the lobby; if the game is past the
			// lobby, the player also gets the "game in progress" toast and a WAITING vote.
			if(!viewData.round.equals(firstViewData.round)){
				if(viewData.view == Actions.LOBBY){
					view = Actions.LOBBY;
				} else {
					ToastHelper.showIconLong(getApplicationContext(), getResources().getString(R.string.juego_en_curso), R.drawable.timer_256);
					liveService.setOwnVote(PlayerScore.WAITING);
					view = Actions.LOBBY;
				}
				
			}else{
				if(viewData.round.equals(firstViewData.round) ){
					// Same round: if this device last showed the lobby or the draw while the game
					// is at the board or later (e.g. first LOBBY, current RESULTADOS), the player
					// missed the start and waits in the lobby.
					if((firstViewData.view == Actions.LOBBY || firstViewData.view == Actions.SORTEO) && viewData.view >= Actions.JUEGO){
						ToastHelper.showIconLong(getApplicationContext(), getResources().getString(R.string.juego_en_curso), R.drawable.timer_256);
						liveService.setOwnVote(PlayerScore.WAITING);
						view = Actions.LOBBY;
					}else{
						view  = viewData.view;
					}
					// If this device had already reached the board or later in this round, it
					// follows the game's current view, overriding the case above; e.g. first
					// JUEGO, current PUNTAJES gives PUNTAJES.
					if(firstViewData.view >= Actions.JUEGO){
						view = viewData.view;
					}
				} else{
					view = Actions.LOBBY;
				}
			}

			// When the board is already on screen, display() and the flip are both skipped, so the
			// board is left as it is.
			if(view == Actions.JUEGO && (viewFlipper.getCurrentView() instanceof JuegoView)){

			}else{
				((Displayable)getChild(view)).display();
				viewFlipper.clearAnimation();
				viewFlipper.setDisplayedChild(view);
			}
			viewReady = true;
		}
	}

	/**
	 * Returns on the first highlighted medal; an empty list gives false.
	 */
	private boolean  hasHighlighted(List<Medal> scores){
		for(Medal score : scores){
			if(score.isHighlighted()){
				return true;
			}
		}
		return false;
	}

	// ......................................................
	// ACTIONS
	// ......................................................

	@Override
	public void loadFacebookFriends(final InvitePanel panel) {
		// Hands FacebookConfig this activity and the app context; only the friends-loaded callback
		// is handled, and it passes the list to the lobby's friend invite.
		FacebookConfig.getInstance().loginAndFetchFriends(JuegoActivity.this, getApplicationContext(), new FacebookConfig.FriendsCallback() {

			@Override
			public void onFriendsLoaded(List<Player> friends) {
				panel.showFriendsInvite(friends);
			}
		});
	}

	/**
	 * Does nothing before the results panel exists.
	 */
	protected void setReportable(boolean b) {
		RoundResultsPanel panel = (RoundResultsPanel) getChild(Actions.RESULTADOS);
		if(panel != null){
			panel.setReportable(b);
		}
	}

	/**
	 * A successful fetch fills the lobby's favorites invite, and a failure shows an alert toast.
	 */
	@Override
	public void loadFavorites(final InvitePanel panel) {
		GameApi.getInstance().getFavoritesForLive(getApplicationContext(), new HttpCallback<List<Player>>() {

			@Override
			public void onSuccess(List<Player> response) {
				panel.showFavoritesInvite(response);
			}

			@Override
			public void onFailure(String error, Exception exception) {
				ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.favoritos_no_obtenidos));
			}
		});
	}
	
	/**
	 * This does nothing before the banner exists. Hiding pauses the banner, and showing resumes it
	 * and builds a fresh ad request.
	 */
	public void setAdsVisible(boolean b){
		if(adView == null){
			return;
		}
		// The static flag is updated as well, so onResume resumes the banner only while ads are
		// meant to be visible.
		adsEnabled = b;
		if(adsEnabled){
			adView.resume();
			adView.loadAd(new AdRequest.Builder().build());
			adView.setVisibility(View.VISIBLE);
		}else{
			adView.pause();
			adView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns without showing anything unless there is game state and the current player has at
	 * least one entry; otherwise it opens the medals dialog keyed by the round's used word.
	 */
	protected void showRoundResults() {
		if(liveService.getGameState() == null){
			return;
		}
		final PlayerState currentPlayer = liveService.getGameState().getCurrentPlayer();
		if(currentPlayer == null
				|| currentPlayer.getEntries() == null
						|| currentPlayer.getEntries().size() == 0){
			return;
		}
		MedalsDialog dialog = new MedalsDialog(JuegoActivity.this, new MedalsDialog.MedalDataSource() {

			@Override
			public List<Medal> getMedals() {
				return currentPlayer.getEntries();
			}

			@Override
			public String getKey() {
				return liveService.getGameState().getUsedWord();
			}
		});
		dialog.show();

		// A null account id leads to the social login dialog. Either Google or Facebook login
		// then reruns loginUser with feedback shown.
		if(currentPlayer.getAccountId() == null){
			final SocialLoginDialog loginDialog = new SocialLoginDialog(this);
			loginDialog.setListener(new MainActivity.LoginCallbacks() {

				@Override
				public void onLocalLogin(String username) {}

				@Override
				public void onGoogleLogin(boolean nickChosen) {
					loginUser(false);
				}

				@Override
				public void onFacebookLogin(boolean nickChosen) {
					loginUser(false);
				}

				@Override
				public void onGoogleSignOut() {}

			});
			loginDialog.show();
		}else{
			// For a player with an account, any highlighted medal earns exactly one fruit, and the
			// win sound plays only after the server confirms it.
			if(hasHighlighted(currentPlayer.getEntries())){
				if(currentPlayer.getAccountId() == null){
					final SocialLoginDialog loginDialog = new SocialLoginDialog(this);
					loginDialog.setListener(new MainActivity.LoginCallbacks() {

						@Override
						public void onLocalLogin(String username) {}

						@Override
						public void onGoogleLogin(boolean nickChosen) {
							loginUser(false);
						}

						@Override
						public void onFacebookLogin(boolean nickChosen) {
							loginUser(false);
						}

						@Override
						public void onGoogleSignOut() {}

					});
					loginDialog.show();
				}else{
					GameApi.getInstance().addFruitLive(getApplicationContext(), 1, currentPlayer.getId(), new HttpCallback<Integer>() {

						@Override
						public void onSuccess(Integer response) {
							SoundManager.getInstance().playWin(getApplicationContext());
						}

						@Override
						public void onFailure(String error, Exception exception) {}
					});
				}

			}
		}
	}

	// ......................................................
	// OVERRIDE
	// ......................................................

	@Override
	public void finish() {
		// super.finish runs first and release follows; onDestroy calls release again later.
		super.finish();
		release();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both sign-in helpers get every result so whichever login flow started the activity can
		// complete.
		super.onActivityResult(requestCode, resultCode, data);
		FacebookConfig.getInstance().onActivityResult(requestCode, resultCode, data);
		LoginSession.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// An open chat is closed first by simulating a click on its button, so the chat's own
		// toggle state stays in step.
		if(chatInput.isChatOpen()){
			chatInput.getBtnChat().performClick();
			return;
		}
		// Back otherwise acts like the close button and resets the current panel; super is never
		// called, so back never leaves the activity.
		refreshListener.onClick(null);
	}

	@Override
	public void onFaceInviteUnavailable() {
		final SocialLoginDialog loginDialog = new SocialLoginDialog(this, true);
		loginDialog.setListener(new MainActivity.LoginCallbacks() {

			@Override
			public void onLocalLogin(String username) {}

			@Override
			public void onGoogleLogin(boolean nickChosen) {}

			@Override
			public void onFacebookLogin(boolean nickChosen) {
				loginDialog.dismiss();		
				if(FacebookConfig.requestFriendsPermission){
					loadFacebookFriends((InvitePanel) getChild(Actions.LOBBY));
				}
				loginUser(false);
			}

			@Override
			public void onGoogleSignOut() {}

		});
		loginDialog.show();
	}

	@Override
	public void onFavoritesUnavailable() {
		// Either Google or Facebook login reloads favorites and runs a full login; a Google
		// sign-out marks words as not reportable. The results panel also calls this when the
		// player has no account.
		final SocialLoginDialog loginDialog = new SocialLoginDialog(this);
		loginDialog.setListener(new MainActivity.LoginCallbacks() {

			@Override
			public void onLocalLogin(String username) {}

			@Override
			public void onGoogleLogin(boolean nickChosen) {
				loadFavorites((InvitePanel) getChild(Actions.LOBBY));
				loginDialog.dismiss();

				loginUser(false);
			}

			@Override
			public void onFacebookLogin(boolean nickChosen) {
				loadFavorites((InvitePanel) getChild(Actions.LOBBY));
				loginDialog.dismiss();

				loginUser(false);
			}

			@Override
			public void onGoogleSignOut() {
				setReportable(false);
			}

		});
		loginDialog.show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLinkInvite() {
		if(liveService == null || liveService.getGameState().getLastPlayerId() == null){
			return;
		}

		Integer id = liveService.getGameState().getLastPlayerId();
		String roomCode = liveService.getGameState().getHint();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/html");
		share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.inv_titulo)); 
		share.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.inv_link), roomCode, id));
		startActivity(Intent.createChooser(share, getResources().getString(R.string.compartir_link)));
	}

	/**
	 * Every panel switch that must keep the close button, the ads and the recorded first view in
	 * step goes through here.
	 */
	public void showView(int view){
		// Entering the draw hides the close button and lobby timer and records the current round
		// as this device's round, which updateView compares later.
		if(view == Actions.SORTEO){
			animateCloseButton(false);
			hideSalaTimer();
			liveService.getGameState().getFirstView().round = liveService.getGameState().getCurrentView().round;
		}else if(view != Actions.JUEGO){
			animateCloseButton(true);
		}

		// Each board entry counts a round and hides the close button if it is showing.
		if(view == Actions.JUEGO){
			roundCount++;
			if(closeButton.getVisibility() == View.VISIBLE){
				animateCloseButton(false);
			}
		}

		// Only the results panel shows the banner; every other panel hides it.
		if(view == Actions.RESULTADOS){
			((RoundResultsPanel)getChild(Actions.RESULTADOS)).display();
			setAdsVisible(true);
		}else{
			setAdsVisible(false);
		}
		// After a round has been played, this path only clears the board and returns without
		// flipping or recording; the board's end animation then flips to results directly.
		if(view == Actions.RESULTADOS && roundCount > 0){
			((JuegoView)getChild(Actions.JUEGO)).clearBoard();
			return;
		}
		// Re-showing the current panel just clears the animation; any real change slides in from
		// the left.
		if(viewFlipper.getDisplayedChild() == view){
			viewFlipper.clearAnimation();
		}else{
			viewFlipper.setInAnimation(this, R.anim.left_in);
			viewFlipper.setOutAnimation(this, R.anim.left_out);
		}
		// The scores panel is shown and the revision timer hidden only once the game state reports
		// that all players answered.
		if(view == Actions.PUNTAJES && liveService.getGameState().allAnswered()){
			hideRevisionTimer();
			((RoundScoresHost)getChild(Actions.PUNTAJES)).show();
		}
		viewFlipper.setDisplayedChild(view);
		// Recording the shown panel is what updateView and onResume read back as this device's
		// position.
		liveService.getGameState().getFirstView().view = view;
	}

	/**
	 * Binds the service and prepares the close-button animations and the Facebook request dialog;
	 * the views are built later in onStart.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, which onStart calls later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Intent intent = new Intent(this, LiveService.class);
		// BIND_AUTO_CREATE starts LiveService if it is not already running.
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		closeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
		closeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);

		// The close button becomes visible when its slide-in starts and invisible when its
		// slide-out ends, so it is never hidden in the middle of a slide.
		closeIn.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				closeButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) {}
		});

		closeOut.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) {
				closeButton.setVisibility(View.INVISIBLE);
			}
		});

		// FacebookConfig is initialised before the request dialog registers with its callback
		// manager.
		FacebookConfig.getInstance().init(this);
		
		gameRequestDialog = new GameRequestDialog(this);
		gameRequestDialog.registerCallback(FacebookConfig.getInstance().getCallbackManager(), new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				@SuppressWarnings("unused")
				String id = result.getRequestId();
			}

			@Override
			public void onCancel() {}

			@Override
			public void onError(FacebookException exception) {}
		});
	}

	/**
	 * The event's priority is read as the panel index the sender is on; the lobby is refreshed for
	 * LOBBY or PUNTAJES, the results only when the event is enabled, and the scores for PUNTAJES.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDesconexionClienteEvent(RequestInfo event) {
		int view = event.getPriority();
		
		if(event.isActive()){
			ToastHelper.showIconUrl(getApplicationContext(), String.format(getResources().getString(R.string.fulano_fue_expulsado), event.getName()), event.getHandler().getFoto());
		}
		
		if(view == Actions.LOBBY || view == Actions.PUNTAJES){
			InvitePanel panel = (InvitePanel) getChild(Actions.LOBBY);
			if(panel != null){
				panel.display();
			}
		}
		if(view == Actions.RESULTADOS && event.isEnabled()){
			RoundResultsPanel panel = (RoundResultsPanel) getChild(Actions.RESULTADOS);
			if(panel != null){
				panel.display();
			}
		}
		if(view == Actions.PUNTAJES){
			RoundScoresHost panel = (RoundScoresHost) getChild(Actions.PUNTAJES);
			if(panel != null){
				panel.display();
			}
		}
	}

	/**
	 * Calls release again; the bound flag keeps unbindService from running a second time.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		release();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEntregaPalabras(WordsDeliveredEvent event) {
		RoundResultsPanel panel = (RoundResultsPanel) getChild(Actions.RESULTADOS);
		if(panel != null){
			panel.display();
		}
	}

	/**
	 * Removes the player only while the lobby is on screen.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEstadoJugadorEvent(HandlerWrapper event) {
		if(viewFlipper.getCurrentView() instanceof InvitePanel){
			((InvitePanel)viewFlipper.getCurrentView()).removePlayer(event.getHandler());
		}
	}

	/**
	 * Alerts the user, disconnects if still bound and closes the screen.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onInexpectedShutDownEvent(InexpectedShutDownEvent event){
		ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.error_conexion_sala));
		if(liveService != null){
			liveService.disconnect();
		}
		finish();
	}

	/**
	 * Chooses between an expulsion toast and a penalty warning from the penalty counts, naming
	 * either "you" or the other player.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onJugadorKickEvent(final PairHolder event) {
		// Expulsion when max > 2 and penalties >= max - 1, or when max is 2 and penalties is 2;
		// e.g. max 4 expels at 3 penalties, and at 2 penalties it warns "2 of 3".
		if(event.getInfo().getMaxPenalties() > 2 && event.getInfo().getPenalties() >= event.getInfo().getMaxPenalties() - 1
				|| (event.getInfo().getMaxPenalties() == 2 && event.getInfo().getPenalties() == 2)){
			String text;

			if(event.getInfo().getPlayerId().equals(liveService.getGameState().getCurrentPlayer().getId())){
				text = getResources().getString(R.string.te_expulsaron);
			}else{
				text = String.format(getResources().getString(R.string.lo_expulsaron), event.getHandler().getNombre());
			}

			ToastHelper.showOrange(getApplicationContext(), text, R.drawable.remove);
		}else{
			String text;

			if(event.getInfo().getPlayerId().equals(liveService.getGameState().getCurrentPlayer().getId())){
				// The limit shown is max - 1, except max 2 shows 2; with max below 2 neither
				// expulsion case matches, so this branch runs.
				text = String.format(getResources().getString(R.string.recibiste_penalizacion), event.getInfo().getPenalties(), event.getInfo().getMaxPenalties() == 2? 2 : event.getInfo().getMaxPenalties() - 1);
			}else{
				text = String.format(getResources().getString(R.string.recibio_penalizacion), event.getHandler().getNombre(), event.getInfo().getPenalties(), event.getInfo().getMaxPenalties() == 2? 2 : event.getInfo().getMaxPenalties() - 1);
			}

			ToastHelper.showYellow(getApplicationContext(), text, R.drawable.alert_84);
		}

	}

	/**
	 * The update makes words reportable when the group's word id equals the active player's id;
	 * the lobby is refreshed only while it is on screen.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onJugadorUpdateEvent(GroupWrapper event) {
		if(event.getGroup().getWordId().equals(ActivePlayer.getInstance().getPlayerId())){
			setReportable(true);
		}

		InvitePanel panel = (InvitePanel) getChild(Actions.LOBBY);
		if(panel != null && viewFlipper.getCurrentView() == panel){
			panel.display();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMensajeChat(ItemWrapper event) {
		addChatMessage(event.getItem());
	}

	/**
	 * The lobby list is updated only while the lobby or the scores panel is showing; the
	 * connection toast always appears.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNewJugadorEvent(HandlerBox event) {
		if(viewFlipper.getCurrentView() instanceof InvitePanel 
				|| viewFlipper.getCurrentView() instanceof RoundScoresHost){
			if(getChild(Actions.LOBBY) != null){
				((InvitePanel)getChild(Actions.LOBBY)).addPlayer(event.getHandler());
			}			
		}

		String toast = String.format(getResources().getString(R.string.conexion), event.getHandler().getNombre());
		ToastHelper.showIconUrl(getApplicationContext(), toast, event.getHandler().getFoto());
	}


	/**
	 * Unregisters from the bus, so no events reach this activity while paused, and clears
	 * viewReady so the next resume picks a panel again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(adView != null){
			adView.pause();
		}
		EventBus.getDefault().unregister(this);
		viewReady = false;

		if(liveService != null){
			// Words typed on the board are sent to the service before the activity leaves the
			// foreground.
			if(viewFlipper.getCurrentView() instanceof JuegoView){
				liveService.sendList(((JuegoView)viewFlipper.getCurrentView()).getPalabras());
			}
			
			// Opening the config screen reports a different own vote; any other pause also turns
			// service notifications back on.
			if(configOpened){				
				liveService.setOwnVote(4);
			} else{
				liveService.setNotificationsEnabled(true);
				liveService.setOwnVote(1);
			}
		}
	}

	/**
	 * The name falls back to the active player's name only when the stored name equals the empty
	 * string; a null name is kept.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPedidoJugadorEvent(PlayerRequestEvent event){
		Player current = GameApi.getInstance().getCurrentPlayer(getApplicationContext());
		PlayerState playerState = new PlayerState();
		playerState.setPhoto(current.getFoto());
		playerState.setName((!"".equals(current.getNombre()))?current.getNombre():ActivePlayer.getInstance().getName());
	}

	/**
	 * In the lobby this only refreshes the lobby; otherwise the results move on to the scores,
	 * medals are shown and the player's points are added.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPuntajesRondaEvent(final CountMap event) {
		if(viewFlipper.getCurrentView() instanceof InvitePanel){
			((InvitePanel)getChild(Actions.LOBBY)).display();
			return;
		}
		RoundScoresHost panel = (RoundScoresHost) getChild(Actions.PUNTAJES);

		if(viewFlipper.getCurrentView() instanceof RoundResultsPanel){
			showView(Actions.PUNTAJES);
		}
		if(panel != null){
			panel.display();
		}
		
		hideRevisionTimer();
		showRoundResults();
		// The player's own count goes to the service counter; e.g. 7 points add 7, the bar
		// animates +7 and then shows the service total.
		int points = event.countOf(liveService.getGameState().getCurrentPlayer().getId());
		liveService.addToCounter(points);

		if(scoreView != null){
			scoreView.startBonusAnimation(points, () -> updateScore());
		}
	}

	/**
	 * Ignored in the lobby; the handler, runner and timeout go straight to the results panel, as
	 * in onRevisionOkEvent.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRevisionNoEvent(TimedStage event) {
		if(viewFlipper.getCurrentView() instanceof InvitePanel){
			return;
		}
		RoundResultsPanel panel = (RoundResultsPanel) getChild(Actions.RESULTADOS);
		if(panel != null){
			panel.updateCounts(event.getHandler(), event.getRunner(), event.getTimeoutMs());
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRevisionOkEvent(Stage event) {
		if(viewFlipper.getCurrentView() instanceof InvitePanel){
			return;
		}
		RoundResultsPanel panel = (RoundResultsPanel) getChild(Actions.RESULTADOS);
		if(panel != null){
			panel.updateCounts(event.getHandler(), event.getRunner(), event.getTimeoutMs());
		}
	}

	/**
	 * Removes the player from the lobby list; code -1 also redisplays the lobby.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSalaEnterEvent(SalaEnterEvent event) {
		InvitePanel panel = (InvitePanel) getChild(Actions.LOBBY);
		if(panel != null){
			panel.removePlayer(event.getPlayer());
			if(event.getCode() == -1){
				panel.display();
			}
		}
	}

	/**
	 * Always returns to the lobby, and tells the player when the result says they were relocated.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onConfiguracionSalaEvent(ResultWrapper event){
		InvitePanel panel = (InvitePanel) getChild(Actions.LOBBY);
		if(panel != null){
			panel.display();
		}
		showView(Actions.LOBBY);
		if(event.getResult().isRelocated()){
			ToastHelper.showIconLong(getApplicationContext(), getResources().getString(R.string.reubicado), R.drawable.sala_join);
		}
	}

	/**
	 * Only the player the event names gets the gear button and the turn config dialog; anyone else
	 * loses the gear if it was showing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onConfiguradorEvent(HandlerHolder event){
		InvitePanel panel = (InvitePanel) getChild(Actions.LOBBY);
		
		if(panel == null){
			return;
		}
		
		if(liveService.getGameState().getCurrentPlayer().equals(event.getHandler())){
			panel.showGearButton();
			new TurnConfigDialog(JuegoActivity.this).show();
		}else if(panel.isGearVisible()){
			panel.hideGearButton();
		}
	}
	
	/**
	 * Empty and without super, so the framework's saved view state is never restored here.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {}

	@Override
	protected void onResume() {
		super.onResume();
		
		// After the first resume, a missing service or game state ends the activity because
		// nothing can be restored.
		if(!firstResume && (liveService == null || liveService.getGameState() == null)){
			finish();
			return;
		}
		firstResume = false;
		EventBus.getDefault().register(this);

		if(adView != null && adsEnabled){
			adView.resume();
		}
		
		// Every panel must implement ActivityCallbacks, or this cast throws.
		ActivityCallbacks view = (ActivityCallbacks) viewFlipper.getCurrentView();
		if(view != null){
			view.onResume(this);
		}

		updateView();
		updateMessages();

		if(liveService != null){
			liveService.setNotificationsEnabled(false);
			int toView = liveService.getGameState().getFirstView().view;
			// The own vote is -1 when this device was last in the lobby and 3 otherwise.
			liveService.setOwnVote(toView == Actions.LOBBY? -1 : 3);
		}

		configOpened = false;
	}

	/**
	 * Only shows an alert that the configuration changed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onConfiguracionEvent(ConfigHolder event){
		ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.cambio_de_config));
	}
	
	/**
	 * Ignored in the lobby; otherwise refreshes the scores panel.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRevisionAcceptEvent(RevisionAcceptEvent event){
		if(viewFlipper.getCurrentView() instanceof InvitePanel){
			return;
		}
		RoundScoresHost panel = (RoundScoresHost) getChild(Actions.PUNTAJES);
		if(panel != null){
			panel.display();
		}
	}

	/**
	 * Pairs with onResume: the current panel is told to pause; a null current view would throw
	 * here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		ActivityCallbacks view = (ActivityCallbacks) viewFlipper.getCurrentView();
		view.onPause(this);
	}

	/**
	 * Ignored in the lobby; otherwise the results panel's next button becomes visible.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onServerEntregaPalabrasEvent(final ConfigRef event){
		if(viewFlipper.getCurrentView() instanceof InvitePanel){
			return;
		}
		RoundResultsPanel panel = (RoundResultsPanel) getChild(Actions.RESULTADOS);
		if(panel == null){
			return;
		}
		panel.setNextVisible(true);
	}

	/**
	 * Recomputes scale on every start, but builds the views only on the first start, when the
	 * flipper does not exist yet.
	 */
	@SuppressLint("NewApi")
	@Override
	@SuppressWarnings("deprecation")
	protected void onStart() {
		super.onStart();

		android.util.DisplayMetrics display;
		

		display = getResources().getDisplayMetrics();

		// scale is the smaller of width/100 and height/100, so layouts fit the shorter side in
		// either orientation.
		scale = display.widthPixels / 100.0f;
		if(scale > display.heightPixels / 100.0f){
			scale = display.heightPixels / 100.0f;
		}

		if(!ValdeLiaApp.getInstance().isInitialized()){
			ValdeLiaApp.getInstance().initialize();
		}

		if(viewFlipper == null){
			Intent intent = new Intent(this, LiveService.class);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);

			RelativeLayout layout3 = new RelativeLayout(this);
			// The flipper is created before the panels because their callbacks use getChild to
			// reach one another.
			viewFlipper = new SafeViewFlipper(this);

			// lobby screen
			final InvitePanel panel = new InvitePanel(this, new InvitePanel.InviteCallbacks() {

				@Override
				public void onPlayerSelected(final PlayerState player) {
					Player toBeSaved = new Player(player);
					showPlayerDialog(toBeSaved, getApplicationContext());
				}

				@Override
				public void onFriendInvited(Player response) {
					FaceInfo info = new FaceInfo();
					info.personId = response.getId();
					if(response.getAccountByType(FacebookAccount.TYPE_FACEBOOK) != null){
						info.faceId = response.getAccountByType(FacebookAccount.TYPE_FACEBOOK).getId();
					}
					liveService.dispatchRoomInfo(info);
				}

				@Override
				public void onGearClicked() {
					// The flag must be set before startActivity, because the pause that follows
					// reads it.
					configOpened = true;
					Intent intent = new Intent(JuegoActivity.this, ConfiguracionLiveActivity.class);
					startActivity(intent);

				}

				@Override
				public void onPlayerRemoved(final PlayerState playerState) {

					final PenaltyView penaltyView = new PenaltyView(JuegoActivity.this);
					penaltyView.setYesAction(new Runnable() {

						@Override
						public void run() {
							// The player is reported to the service only if the penalty dialog is
							// confirmed.
							liveService.dispatchPlayerEvent(playerState);
						}
					});
					penaltyView.show();

				}

				@Override
				public void onInviteCancelled() {
					// Opens the Facebook game request dialog with the invite message; its result
					// is handled by the callback registered in onCreate.
					GameRequestContent content = new GameRequestContent.Builder()
		                .setMessage(getResources().getString(R.string.te_invito))
		                .build();
		            gameRequestDialog.show(content);
				}

			});
			panel.setOnCLickClose(closeListener);
			// This early provider checks for null because the lobby may ask before the service
			// binds; onServiceBound later replaces it.
			panel.setDataProvider(new RoomListView.DataProvider() {

				@Override
				public Collection<PlayerState> getPlayers() {
					return liveService != null ? liveService.getGameState().getPlayers() : null;
				}

				@Override
				public GameManager getGame() {
					return liveService != null ? liveService.getGameState() : null;
				}
			});
			panel.setInvitadosDataProvider(this);
			// Each panel is inserted at its Actions index, so getChild finds it only while those
			// constants match the insertion order; addView rejects an index past the current child
			// count.
			viewFlipper.addView(panel, Actions.LOBBY);

			// letter screen
			final SorteoLetterView sorteo = new LiveSorteoView(this);

			// The draw's letter is the game's used word; when the draw ends, the board is shown,
			// refreshed and the service is asked to start the round.
			sorteo.setProvider(new SorteoLetterView.LetterProvider() {

				@Override
				public String getLetter() {
					return liveService.getGameState().getUsedWord();
				}

				@Override
				public List<String> getLetters() {
					return liveService.getGameState().getLetters();
				}

				@Override
				public void onRoundFinished() {
					showView(Actions.JUEGO);
					JuegoView view = (JuegoView) getChild(Actions.JUEGO);
					if(view != null){
						view.display();
					}
					liveService.requestStart();
				}
			});

			sorteo.setRondasVisibles(true);
			viewFlipper.addView(sorteo, Actions.SORTEO);

			// juego screen
			final JuegoView juego = new JuegoView(this, new JuegoView.JuegoListener() {

				// Submitting locks the board's button so the same words are not sent twice.
				@Override
				public void submit(List<CategoryWord> collect) {
					liveService.submitWords(collect);
					((JuegoView)getChild(Actions.JUEGO)).lockButton();
				}

				@Override
				public String getName() {
					// Without a bound service the board gets an empty name, no categories and zero
					// time.
					if(liveService != null){
						return liveService.getGameState().getUsedWord();
					}
					return "";
				}

				@Override
				public List<Category> getCells() {
					if(liveService != null){
						return liveService.getGameState().getCategories();
					}
					return new ArrayList<>();
				}

				@Override
				public int getTime() {
					if(liveService != null){
						return liveService.getGameState().remainingTime;
					}
					return 0;
				}

				@Override
				public boolean isTimeLimited() {
					return false;

				}

				@Override
				public void onHintUsed() {
					// A hint costs one fruit, and the bar's multiplier drops by one only after the
					// server accepts it.
					if(liveService != null && liveService.getGameState() != null && liveService.getGameState().getCurrentPlayer() != null){
						PlayerState currentPlayer = liveService.getGameState().getCurrentPlayer();
						GameApi.getInstance().addFruitLive(getApplicationContext(), -1, currentPlayer.getId(), new HttpCallback<Integer>() {

							@Override
							public void onSuccess(Integer response) {
								scoreView.addMultiplier(-1);
							}

							@Override
							public void onFailure(String error, Exception exception) {}
						});
					}				}
			});
			// The end of the board animation flips straight to results without showView, so
			// neither the ads nor the recorded first view change here.
			juego.setJuegoAnimationListener(new JuegoView.JuegoAnimationListener() {

				@Override
				public void onStart() {

				}

				@Override
				public void onEnd() {
					viewFlipper.setDisplayedChild(Actions.RESULTADOS);
				}
			});
			juego.setOnCLickClose(closeListener);
			viewFlipper.addView(juego, Actions.JUEGO);

			// results screen
			RoundResultsPanel results = new RoundResultsPanel(this, new RoundResultsView.GameCallbacks() {

				// Marking an answer correct sends a vote; unmarking it sends an answer event for
				// that player and category.
				@Override
				public void onToggle(Integer pid, Category key, boolean correct) {
					if(correct){
						liveService.dispatchVote(pid, key);
					}else{
						liveService.dispatchAnswer(pid, key);
					}
				}

				@Override
				public GameManager getGame() {
					return liveService != null ? liveService.getGameState() : null;
				}

				@Override
				public void onRefreshed() {
					hideKeyboard();
				}

				@Override
				public void onNext() {
					((RoundScoresHost)getChild(Actions.PUNTAJES)).display();
					SoundManager.getInstance().playSlide(getApplicationContext());
					showView(Actions.PUNTAJES);
					liveService.dispatchStop();
				}
			});
			results.setOficialListener(new RoundResultsView.OficialListener() {

				@Override
				public void onNotReportable() {
					onFavoritesUnavailable();
				}

				// Reports a word's correctness to the server; a success thanks the player and a
				// failure is only logged.
				@Override
				public void onItemChanged(Card item, boolean correct) {
					WordService.getInstance().reportWordForLive(getApplicationContext(), item, correct, new HttpCallback<String>() {

						@Override
						public void onSuccess(String response) {
							ToastHelper.showIcon(getApplicationContext(), getResources().getString(R.string.gracias_voto),  R.drawable.btn_tick_blue_148);
						}

						@Override
						public void onFailure(String error, Exception exception) {
							Log.d("JuegoActivity", "Error/Exception: " + error);
							if(exception != null){
								exception.printStackTrace();
							}
						}
					});
				}
			});
			// Reporting is allowed only for a player that already has an id.
			results.setReportable(GameApi.getInstance().getCurrentPlayer(getApplicationContext()).getId() != null);
			results.setOnCLickClose(closeListener);
			viewFlipper.addView(results, Actions.RESULTADOS);

			// round score screen
			RoundScoresHost scores = new RoundScoresHost(getApplicationContext(), new RoundScoresHost.Callbacks() {

				// Next shows the scores, refreshes the lobby, returns there and tells the service
				// this player is ready.
				@Override
				public void onNext() {
					RoundScoresHost panel = ((RoundScoresHost)getChild(Actions.PUNTAJES));
					InvitePanel lobby = (InvitePanel) getChild(Actions.LOBBY);
					panel.show();
					lobby.display();
					SoundManager.getInstance().playSlide(getApplicationContext());
					showView(Actions.LOBBY);
					liveService.dispatchReadyEvent();
				}

				@Override
				public GameManager getGame() {
					return liveService != null ? liveService.getGameState() : null;
				}
			});
			scores.setOnCLickClose(closeListener);
			viewFlipper.addView(scores, Actions.PUNTAJES);

			layout3.addView(viewFlipper);

			// The close button is 15 * scale square; with scale 10.8 that is 162 px.
			final int cwidth = (int) (15 * scale);
			final int cheight = (int) (15 * scale);

			Player current = GameApi.getInstance().getCurrentPlayer(getApplicationContext());

			// The score bar spans 100 * scale, the whole shorter side, and starts with a count of
			// zero; its id lets the close button sit below it.
			scoreView = new ScoreView(this).setMultiplier(current.getFruits()).setCount(0);
			scoreView.setId(IdGenerator.idFor("live.estado"));
			layout3.addView(scoreView);
			scoreView.getLayoutParams().width = (int) (100 * scale);
			scoreView.getLayoutParams().height = (int) (9 * scale);
			((RelativeLayout.LayoutParams)scoreView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
			((RelativeLayout.LayoutParams)scoreView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			closeButton = new ImageView(this);
			closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
			// This button resets the current panel through refreshListener, while the panels' own
			// close buttons leave the room.
			closeButton.setOnClickListener(refreshListener);
			com.bumptech.glide.Glide.with(getApplicationContext()).load(R.drawable.btn_close_256).into(closeButton);
			layout3.addView(closeButton);
			((RelativeLayout.LayoutParams)closeButton.getLayoutParams()).width = cwidth;
			((RelativeLayout.LayoutParams)closeButton.getLayoutParams()).height = cheight;
			((RelativeLayout.LayoutParams)closeButton.getLayoutParams()).addRule(RelativeLayout.BELOW, scoreView.getId());
			((RelativeLayout.LayoutParams)closeButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((RelativeLayout.LayoutParams)closeButton.getLayoutParams()).setMargins(0, - (int) (1 *scale), 0, 0);
			closeButton.setLayoutParams(closeButton.getLayoutParams());

			// TIMER para la sala
			salaTimerView = new TextView(getApplicationContext());
			// The lobby timer label is 60 x 10 scale units with 5-scale text, centred 8 units from
			// the top and hidden until its slide-in starts.
			salaTimerView.setId(IdGenerator.nextId());
			salaTimerView.setWidth((int)(60 * scale));
			salaTimerView.setHeight((int)(10 * scale));
			salaTimerView.setMaxLines(1);
			salaTimerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 5);
			salaTimerView.setPadding((int)(2*scale),0,(int)(2*scale), (int)(1*scale));
			salaTimerView.setText("");
			salaTimerView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getApplicationContext()));
			salaTimerView.setTextColor(ThemeResources.getInstance().getGreenColor());
			salaTimerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			salaTimerView.setVisibility(View.INVISIBLE);
			layout3.addView(salaTimerView);
			com.bumptech.glide.Glide.with(this).load(R.drawable.papel_rect_ver_200).into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
				
				@Override
				public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
					salaTimerView.setBackground(resource);
				}

				@Override
				public void onLoadCleared(Drawable placeholder) {
					
				}
			});
			((RelativeLayout.LayoutParams)salaTimerView.getLayoutParams()).width = (int)(60 * scale );
			((RelativeLayout.LayoutParams)salaTimerView.getLayoutParams()).height = (int)(10 * scale );
			((RelativeLayout.LayoutParams)salaTimerView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
			((RelativeLayout.LayoutParams)salaTimerView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
			((RelativeLayout.LayoutParams)salaTimerView.getLayoutParams()).setMargins(0, (int) (8 * scale), 0, 0);
			salaTimerView.setLayoutParams(salaTimerView.getLayoutParams());

			// fillAfter keeps the label at its end position; it becomes visible when the slide-in
			// starts and GONE when the slide-out ends.
			salaTimerIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bajar);
			salaTimerIn.setFillAfter(true);
			salaTimerIn.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					salaTimerView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {}

				@Override
				public void onAnimationEnd(Animation arg0) {
				}
			});
			salaTimerOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.subir);
			salaTimerOut.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {}

				@Override
				public void onAnimationRepeat(Animation arg0) {}

				@Override
				public void onAnimationEnd(Animation arg0) {
					salaTimerView.setVisibility(View.GONE);
				}
			});
			// Ending as GONE matters: the tick handlers slide a label in only while it is
			// INVISIBLE, its initial state, and only if the slide-out has not started.
			salaTimerOut.setFillAfter(true);

			// TIMER para la revision
			revisionTimerView = new TextView(getApplicationContext());
			// Same layout as the lobby timer but in blue, at the same spot; onTimerStartTickEvent
			// slides it out before the lobby timer comes in.
			revisionTimerView.setId(IdGenerator.nextId());
			revisionTimerView.setWidth((int)(60 * scale));
			revisionTimerView.setHeight((int)(10 * scale));
			revisionTimerView.setMaxLines(1);
			revisionTimerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 5);
			revisionTimerView.setPadding((int)(2*scale),0,(int)(2*scale), (int)(1*scale));
			revisionTimerView.setText("");
			revisionTimerView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getApplicationContext()));
			revisionTimerView.setTextColor(ThemeResources.getInstance().getBlueColor());
			revisionTimerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			revisionTimerView.setVisibility(View.INVISIBLE);
			layout3.addView(revisionTimerView);
			com.bumptech.glide.Glide.with(this).load(R.drawable.papel_rect_bla_200).into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {

				@Override
				public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
					revisionTimerView.setBackground(resource);
				}

				@Override
				public void onLoadCleared(Drawable placeholder) {

				}
			});
			((RelativeLayout.LayoutParams)revisionTimerView.getLayoutParams()).width = (int)(60 * scale );
			((RelativeLayout.LayoutParams)revisionTimerView.getLayoutParams()).height = (int)(10 * scale );
			((RelativeLayout.LayoutParams)revisionTimerView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
			((RelativeLayout.LayoutParams)revisionTimerView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
			((RelativeLayout.LayoutParams)revisionTimerView.getLayoutParams()).setMargins(0, (int) (8 * scale), 0, 0);
			revisionTimerView.setLayoutParams(revisionTimerView.getLayoutParams());

			revisionTimerIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bajar);
			revisionTimerIn.setFillAfter(true);
			revisionTimerIn.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					revisionTimerView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {}

				@Override
				public void onAnimationEnd(Animation arg0) {
				}
			});
			revisionTimerOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.subir);
			revisionTimerOut.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {}

				@Override
				public void onAnimationRepeat(Animation arg0) {}

				@Override
				public void onAnimationEnd(Animation arg0) {
					revisionTimerView.setVisibility(View.GONE);
				}
			});
			revisionTimerOut.setFillAfter(true);
			
			// The chat history sits at the top left and the input bar at the bottom left over the
			// game layer; init runs after the input is added to the layout.
			messagesView = new ChatScrollView(getApplicationContext());
			messagesView.setId(IdGenerator.nextId());
			chatInput = new ChatInputView(getApplicationContext(), new ChatInputView.ChatListener() {

				@Override
				public void onMessageSent(String text) {
					liveService.sendChatMessage(text);
				}
				@Override
				public void onFocusRequested() {
					// The history's toggle result decides whether the keyboard opens on the
					// message field or closes.
					if(messagesView.toggle()){
						showKeyboard(chatInput.getEtMensaje());
					}else{
						hideKeyboard();
					}
				}
			});
			chatInput.setId(IdGenerator.nextId());
			layout3.addView(messagesView);
			((RelativeLayout.LayoutParams)messagesView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			((RelativeLayout.LayoutParams)messagesView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);	
			messagesView.setLayoutParams(messagesView.getLayoutParams());

			layout3.addView(chatInput);
			((RelativeLayout.LayoutParams)chatInput.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			((RelativeLayout.LayoutParams)chatInput.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			chatInput.setLayoutParams(chatInput.getLayoutParams());
			
			chatInput.init();

			// The root stacks the banner, at full width and wrap height, above the game layer;
			// setContentView runs only after both are added.
			rootLayout = new LinearLayout(this);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			com.bumptech.glide.Glide.with(getApplicationContext()).load(R.drawable.madera_iluminada).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).dontAnimate().into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
				
				@Override
				public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
					rootLayout.setBackground(resource);
				}

				@Override
				public void onLoadCleared(Drawable placeholder) {
					
				}
			});

			// The banner's ad unit comes from AppConfig and it uses a smart banner size.
			adView = new AdView(getApplicationContext());
			adView.setAdUnitId(AppConfig.getInstance().getBannerAdUnitId());
			adView.setAdSize( AdSize.SMART_BANNER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rootLayout.addView(adView, params);
			adView.loadAd(createAdRequest());

			rootLayout.addView(layout3);

			setContentView(rootLayout);

		}
	}

	/**
	 * Shows the draw, starts it with the game's limits, and after 4000 ms asks it to stop if it
	 * still exists.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onStartGameEvent(FlaggedName event) {
		Log.d("juegoactivity", "onStartGame");
		final LiveSorteoView sorteo = (LiveSorteoView) getChild(Actions.SORTEO);
		showView(Actions.SORTEO);
		SoundManager.getInstance().playSlide(getApplicationContext());
		sorteo.startRound(liveService.getGameState().getTimeLimit(), liveService.getGameState().getTurnLimit());
		// Interval and length are both 4000 ms, so only onFinish does any work.
		new CountDownTimer(4000, 4000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				final SorteoLetterView sorteo = (LiveSorteoView) getChild(Actions.SORTEO);
				if(sorteo == null){
					return;
				}
				sorteo.requestStop();
			}
		}.start();
	}

	/**
	 * Dialogs are dismissed on every stop, not only when the activity finishes.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		dismissDialogs();
	}

	/**
	 * updateTime takes the end before the start.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTickCronometroEvent(TimeRange event) {
		JuegoView view = (JuegoView) getChild(Actions.JUEGO);
		if(view != null){
			view.updateTime(event.getEnd(), event.getStart());
		}
	}

	/**
	 * Outside the lobby, the board's words, or an empty list without a board, are handed to the
	 * service through the event's queue, and then the results are shown.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimeoutCronoEvent(QueueHolder event) {
		if(viewFlipper.getCurrentView() instanceof InvitePanel){
			return;
		}
		final List<Card> words = new ArrayList<Card>();
		JuegoView view = (JuegoView) getChild(Actions.JUEGO);
		final List<Card> list = view != null ? view.getPalabras() : words;
		// An interrupted put shows a communication alert, and the flow still moves on to the
		// results.
		try {
			event.getQueue().put(list);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.error_comunicacion));
		}
		showView(Actions.RESULTADOS);
		new TimerDialog(JuegoActivity.this).show();
	}

	/**
	 * Same handoff as the timed stop; a stop called by this player only shows the results, while
	 * one called by someone else shows their name and photo in the dialog.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimeoutManualEvent(WorkerConfig event) {
		if(viewFlipper.getCurrentView() instanceof InvitePanel){
			return;
		}
		final List<Card> words = new ArrayList<Card>();
		JuegoView view = (JuegoView) getChild(Actions.JUEGO);
		final List<Card> list = view != null ? view.getPalabras() : words;
		try {
			event.getQueue().put(list);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.error_comunicacion));
		}
		if(event.getId().equals(ActivePlayer.getInstance().getPlayerId())){
			showView(Actions.RESULTADOS);
			return;
		}

		String title = "";
		// The dialog reads static fields, so they are set before it is built; iconUrl is
		// overwritten only when a handler is present.
		if(event.getHandler() != null){
			title = event.getHandler().getNombre();
			CustomTimerDialog.iconUrl = event.getHandler().getFoto();
		}
		CustomTimerDialog.title = title;
		showView(Actions.RESULTADOS);
		new CustomTimerDialog(JuegoActivity.this).show();
	}

	/**
	 * Acts only on the board; the warning toast always shows, but validated words are applied only
	 * while the player has fruits.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimeoutManualValidadoEvent(ItemList event) {
		if(!(viewFlipper.getCurrentView() instanceof JuegoView)){
			return;
		}
		JuegoView view = (JuegoView) getChild(Actions.JUEGO);
		String errorMsg = getResources().getString(R.string.validacion_stop);
		ToastHelper.showYellow(getApplicationContext(), errorMsg, R.drawable.remove_84);
		Map<Integer, CategoryWord> map = new HashMap<>();
		// Keys by category id, so a later word for the same category replaces an earlier one.
		for(CategoryWord item : event.getItems()){
			map.put(item.getCategoryId(), item);
		}

		Player current = GameApi.getInstance().getCurrentPlayer(getApplicationContext());
		if(current.getFruits() > 0){
			view.setPalabrasValidadas(map);
		}
	}

	/**
	 * Sets the revision countdown text and slides the label in, as onTimerStartEvent does for the
	 * lobby timer.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimerRevisionEvent(final PositionHolder event) {
		revisionTimerView.setText(String.format(getResources().getString(R.string.timer_revision), formatTime(event.position)));
		revisionTimerView.startAnimation(revisionTimerIn);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimerRevisionTickEvent(IndexHolder event) {
		if(revisionTimerView.getVisibility() == View.INVISIBLE && !revisionTimerOut.hasStarted()){
			revisionTimerView.startAnimation(revisionTimerIn);
		}
		revisionTimerView.setText(String.format(getResources().getString(R.string.timer_revision), formatTime(event.index)));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimerStartEvent(final OffsetHolder event) {
		salaTimerView.setText(String.format(getResources().getString(R.string.timer_sala), formatTime(event.offset)));
		salaTimerView.startAnimation(salaTimerIn);
	}

	/**
	 * A lobby tick slides out a visible revision timer, then slides the lobby timer in if it has
	 * not yet been hidden.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimerStartTickEvent(LimitHolder event) {
		if(revisionTimerView.getVisibility() == View.VISIBLE){
			revisionTimerView.startAnimation(revisionTimerOut);
		}
		if(salaTimerView.getVisibility() == View.INVISIBLE && !salaTimerOut.hasStarted()){
			salaTimerView.startAnimation(salaTimerIn);
		}
		salaTimerView.setText(String.format(getResources().getString(R.string.timer_sala), formatTime(event.limit)));
	}

	/**
	 * Hides the lobby timer with its slide-out.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onInterruptStartEvent(Placeholder event) {
		hideSalaTimer();
	}

	/**
	 * Refreshes the multiplier from the stored player's fruit count, and does nothing without a
	 * player.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimerTick(TimerEvent event){
		Player current = GameApi.getInstance().getCurrentPlayer(ValdeLiaApp.getInstance().getApplicationContext());
		if(current == null){
			return;
		}
		scoreView.setMultiplier(current.getFruits());
	}

	/**
	 * Expects whole seconds, not negative: 125 gives "2:05", 60 gives "1:00" and 9 gives "0:09".
	 */
	private String formatTime(int remainingTime) {
		String min = String.valueOf(remainingTime / 60);
		int seg = (remainingTime % 60);
		String secs = String.valueOf(seg < 10 ? "0" + seg : seg);
		return min + ":" + secs;
	}

	public void addChatMessage(ChatMessage message) {
		messagesView.addMessage(message);
	}

	/**
	 * Returns null before onStart has built the flipper; callers check for that.
	 */
	public View getChild(int index) {
		return viewFlipper != null ? viewFlipper.getChildAt(index): null;
	}

	/**
	 * Starts the slide-out even when the label is already hidden.
	 */
	protected void hideRevisionTimer() {
		revisionTimerView.startAnimation(revisionTimerOut);
	}

	protected void hideSalaTimer() {
		salaTimerView.startAnimation(salaTimerOut);
	}

	public void showMessages(List<ChatMessage> messages) {
		messagesView.setMensajes(messages);
	}

	public void animateCloseButton(boolean in) {
		closeButton.startAnimation(in ? closeIn : closeOut);
	}
}
