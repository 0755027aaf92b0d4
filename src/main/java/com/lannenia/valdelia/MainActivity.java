/*
 * Runs the main menu: it routes the player into live rooms, express challenges, local connectivity
 * dialogs and logins, and shows interstitial and rewarded ads around those paths. Each menu tap
 * sets flowMode and then either asks for a name or account or calls syncAccount; after a
 * successful server login, flowMode decides whether an express challenge starts or resultsDialog
 * reopens. Live player counts appear only once serviceReady (certificates loaded) and
 * settingsLoaded (initial lobby data fetched) are both true. refreshPlayerCount is called from
 * each of those completions and from the LiveService binding, so whichever finishes last shows the
 * counts. Before a room join or a lobby opens, an interstitial may be shown, and pendingAction
 * records which of the two runs once the ad closes or fails to show. EventBus delivery is active
 * only between onResume and onPause.
 */
package com.lannenia.valdelia;

import actions.ActionIds;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.transition.Explode;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import app.callback.HttpRequestTask;
import app.connectivity.BluetoothDialog;
import app.connectivity.ConnectivityDialog;
import app.connectivity.MainMenuView;
import app.connectivity.NameLoginDialog;
import app.connectivity.PostitLoginDialog;
import app.connectivity.ServerChoiceDialog;
import app.connectivity.WifiClientDialog;
import app.core.FileUtils;
import app.core.SoundManager;
import app.core.TlsCertificates;
import app.game.LabeledCount;
import app.game.PlayerProfile;
import app.model.ApiResponse;
import app.model.Category;
import app.model.FacebookAccount;
import app.model.GameSettings;
import app.model.Language;
import app.model.LobbyConfig;
import app.model.Player;
import app.model.ServerInfo;
import app.rating.RateDialog;
import app.service.ChallengeService;
import app.service.GameApi;
import app.service.LanguageService;
import app.service.LoginApi;
import app.ui.score.LiveSelectionDialog;
import com.lannenia.valdelia.desafios.activities.JuegoDesafioActivity;
import com.lannenia.valdelia.desafios.activities.MainDesafiosActivity;
import com.lannenia.valdelia.desafios.comService.FirebaseIdService;
import com.lannenia.valdelia.live.activities.JuegoActivity;
import com.lannenia.valdelia.live.activities.LobbyLiveActivity;
import com.lannenia.valdelia.live.activities.RankingLiveActivity;
import com.lannenia.valdelia.live.services.LiveService;
import com.lannenia.valdelia.view.commons.NoFruitsDialog;
import com.lannenia.valdelia.view.commons.ToastHelper;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import game.lan.ActivePlayer;
import game.lan.LanGameManager;

import events.DesafioCorregibleEvent;
import events.DesafioCreadoEvent;
import events.DesafioGanadoEvent;
import events.DesafioTerminadoEvent;
import events.LevelUpEvent;

import model.IdHolder;
import events.InexpectedShutDownEvent;
import model.RetryPolicy;

import results.GameResultListener;

import app.config.AppConfig;
import app.session.LoginSession;
import players.AppHolder;
import facebook.FacebookConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends Activity {
    /**
     * Static, so a loaded rewarded ad outlives this activity instance; onResume loads one only
     * while this is null, and showRewardedAd clears it as soon as the ad is shown.
     */
    private static RewardedAd rewardedAd;
    /**
     * Values for flowMode. MODE_LIVE is set by the play button and continues into an express
     * challenge after login. MODE_CHALLENGE is set by the live button and reopens resultsDialog.
     * MODE_ONLINE_LOGIN is set by ranking, and MODE_LOCAL by the online button.
     */
    private static int MODE_LOCAL = 1;
    private static int MODE_LIVE = 2;
    private static int MODE_CHALLENGE = 3;
    private static int MODE_ONLINE_LOGIN = 4;
    /**
     * Rating prompt shown from onStart; it is dismissed by shareGame, or by request code 101010
     * when the user comes back from the store page.
     */
    private RateDialog joinDialog;
    /**
     * Lobby data from getInitialData; openLobby refuses with an error toast while this is still
     * null.
     */
    private LobbyConfig roomSettings;
    /**
     * Either ACTION_LOBBY or ACTION_NONE. It is set just before an interstitial is shown, and
     * fullScreenCallback reads it to choose between openLobby and updateSessionState.
     */
    private int pendingAction;
    private AppHolder appHelper;
    private GameResultListener gameResultListener;
    private MainMenuView gameView;
    private ComService comService;
    private NameLoginDialog loginDialog;
    /**
     * Created only once in onStart and kept across restarts, so its listener and its loaded
     * categories survive each stop and start.
     */
    private LiveSelectionDialog resultsDialog;
    private InterstitialAd interstitialAd;
    private FullScreenContentCallback fullScreenCallback;
    private int flowMode;
    private LiveService liveService;
    /**
     * Pending room invitation from a link or a "code" extra: label holds the server name and count
     * holds the session id. updateSessionState uses it for one join and then clears it.
     */
    private LabeledCount invitation;
    private boolean comBound = false;
    /**
     * Handed to ComService each time the binding connects.
     */
    private Integer serviceToken = new Integer(4680631);
    /**
     * Help page address opened by the how-to-play button; it is replaced by helpUrl when the
     * initial data loads.
     */
    private String gameUrl = "https://games.example/valdelia/juego-local";
    private ServiceConnection comConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ComService.LocalBinder binder = (ComService.LocalBinder) service;
            comService = binder.getService();
            // The token is set before comBound turns true, so code that checks comBound finds a
            // service that already has its token.
            comService.setToken(serviceToken);
            comBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            comBound = false;
        }
    };

    /**
     * Also stops onStart from binding LiveService a second time, and tells onDestroy whether an
     * unbind is needed.
     */
    private boolean liveBound = false;

    private ServiceConnection liveConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LiveService.LocalBinder binder = (LiveService.LocalBinder) service;
            liveService = binder.getService();
            // A live disconnect re-arms canShowAd, so the next room join may show an interstitial
            // again.
            liveService.setConnectionListener(new LiveService.ConnectionListener() {
                @Override
                public void onDisconnect() {
                    canShowAd = true;
                }

                @Override
                public void onConnect() {

                }
            });
            liveBound = true;

            // The service may connect after both readiness flags are already set;
            // refreshPlayerCount shows nothing until then.
            refreshPlayerCount();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            liveBound = false;
        }
    };


    /**
     * Used by MainThreadPoster to bring the end of the certificate load back onto the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set once TLS certificates are loaded, either at once in onCreate or later by ReadyNotifier.
     */
    boolean serviceReady = false;
    /**
     * Set only when getInitialData succeeds; if it fails, live counts are never shown by this
     * activity instance.
     */
    private boolean settingsLoaded = false;
    /**
     * Cleared each time an interstitial is shown, so at most one is shown until a live disconnect,
     * or onResume after a lobby trip, sets it back.
     */
    private boolean canShowAd = true;

    private int ACTION_NONE = 0;
    private int ACTION_LOBBY = 1;

    /**
     * Shared by NameLoginDialog and PostitLoginDialog, so each login path continues the flow
     * chosen in flowMode.
     */
    LoginCallbacks loginListener = new LoginCallbacks() {
        @Override
        public void onLocalLogin(String name) {

            // A local login stores only the name. An existing stored player keeps its id and
            // accounts, and otherwise a new Player without an id is saved.
            ActivePlayer.getInstance().setName(name);
            Player r = GameApi.getInstance().getCurrentPlayer(getApplicationContext());
            if (r == null)
                r = new Player(name, (Integer) null, (String) null);

            r.setName(name);
            GameApi.getInstance().savePlayer(getApplicationContext(), r);
            setPlayerName(name);
            // Continues only when a menu action was waiting for a name: the challenge flow reopens
            // resultsDialog, and every other flow opens the connectivity dialog.
            if (ActivePlayer.getInstance().isPendingLogin()) {
                ActivePlayer.getInstance().setPendingLogin(false);
                if (flowMode == MODE_CHALLENGE) {
                    if (resultsDialog != null)
                        resultsDialog.show();
                } else {
                    showDialog(ActionIds.CONNECTIVITY);
                }
            }
        }

        @Override
        public void onGoogleLogin(boolean sync) {
            // The challenge flow always syncs with the server after sign-in, whatever the dialog
            // asked.
            if (flowMode == MODE_CHALLENGE)
                sync = true;
            FirebaseIdService.setTokenUploaded(getApplicationContext(), false);
            Intent signInIntent = LoginSession.getInstance().getSignInIntent(sync);
            // onActivityResult forwards every request code to LoginSession, so that is how the
            // result of request code 20 reaches the sign-in handling.
            startActivityForResult(signInIntent, 20);
        }

        @Override
        public void onFacebookLogin(boolean sync) {
            // Without a current Facebook profile there is no name or id to use, so the login stops
            // with an alert.
            if (Profile.getCurrentProfile() == null) {
                ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.face_problema_login));
                return;
            }
            String name = Profile.getCurrentProfile().getFirstName();
            String code = Profile.getCurrentProfile().getId();

            setPlayerName(name);
            if (ActivePlayer.getInstance().isPendingLogin()) {
                ActivePlayer.getInstance().setPendingLogin(false);
                // After a Facebook login only the ranking flow goes on to the connectivity dialog;
                // other pending flows just clear the pending flag.
                if (flowMode == MODE_ONLINE_LOGIN) {
                    showDialog(ActionIds.CONNECTIVITY);
                }
            }

            if (flowMode == MODE_CHALLENGE)
                sync = true;
            FirebaseIdService.setTokenUploaded(getApplicationContext(), false);
            // Passes the Facebook id in the code slot, so loginWithProfile adds it as a Facebook
            // account; the picture is requested at 300 by 300.
            loginWithProfile(sync, name, code, null, Profile.getCurrentProfile().getProfilePictureUri(300, 300).toString());
        }

        @Override
        public void onGoogleSignOut() {
            final MainActivity _main = MainActivity.this;
            LoginSession.getInstance().signOut(MainActivity.this, new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    // Once sign-out completes, the title goes back to the name held locally.
                    _main.setPlayerName(ActivePlayer.getInstance().getName());
                }
            });

        }
    };
    protected MainMenuView.MenuListener menuListener = new MainMenuView.MenuListener() {
        @Override
        public void onPlayClicked() {
            flowMode = MODE_LIVE;
            startLoginFlow();
        }

        @Override
        public void onTitleClicked() {
            loginDialog = new NameLoginDialog(MainActivity.this);

            loginDialog.setListener(loginListener);
            loginDialog.show();
        }

        // When logged in and flowMode is neither MODE_LIVE nor MODE_CHALLENGE (including the
        // initial 0), opens the challenges screen, with a scene transition on Lollipop and later.
        @Override
        public void onLoadFinished() {
            if(loggedIn) {
                if(flowMode!= MODE_LIVE && flowMode != MODE_CHALLENGE) {
                    Intent i = new Intent(MainActivity.this, MainDesafiosActivity.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startActivity(i, ActivityOptions
                                .makeSceneTransitionAnimation(MainActivity.this).toBundle());
                    } else {
                        startActivity(i);
                    }
                }
            }
        }

        @Override
        public void onRankingClicked() {
            flowMode = MODE_ONLINE_LOGIN;
            // Without a name it marks the login as pending and opens the name dialog unless one is
            // already showing; onLocalLogin then opens the connectivity dialog.
            if (!hasPlayerName()) {
                ActivePlayer.getInstance().setPendingLogin(true);
                if (loginDialog == null || !loginDialog.isShowing()) {
                    loginDialog = new NameLoginDialog(MainActivity.this);

                    loginDialog.setListener(loginListener);
                    loginDialog.show();
                }
            } else {
                // With a name but no LAN connection, the connectivity dialog comes first;
                // otherwise the game starts at once.
                if (!LanGameManager.getInstance().isConnected()) {
                    showDialog(ActionIds.CONNECTIVITY);
                    return;
                }

                AppHolder.getInstance().startGame();
            }

        }

        @Override
        public void onLiveClicked() {
            flowMode = MODE_CHALLENGE;

            // Saves the player with accounts rebuilt from the current Google and Facebook sessions
            // before the name check.
            Player r = buildLoginRequest();
            GameApi.getInstance().savePlayer(MainActivity.this, r);
            if (!hasPlayerName()) {
                ActivePlayer.getInstance().setPendingLogin(true);
                if (loginDialog == null || !loginDialog.isShowing()) {
                    loginDialog = new NameLoginDialog(MainActivity.this);

                    loginDialog.setListener(loginListener);
                    loginDialog.show();
                }
            } else {
                // With a name already set, the live selection dialog opens at once.
                resultsDialog.show();
            }
        }

        @Override
        public void onOnlineClicked() {
            flowMode = MODE_LOCAL;
            startLoginFlow();
        }

        @Override
        public void onHowToPlayClicked() {
            Intent intent = new Intent(MainActivity.this, AyudaActivity.class);
            intent.putExtra("url", gameUrl);
            startActivity(intent);
        }

    };

    /**
     * Registered with LoginSession in onCreate; a null account means Google sign-in failed.
     */
    LoginSession.SignInCallback googleSignInListener = new LoginSession.SignInCallback() {
        @Override
        public void onSignedIn(final GoogleSignInAccount googleAccount) {
            if (googleAccount == null) {
                ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.google_problema_login));
                return;
            }
            String code = googleAccount.getId();
            String name = googleAccount.getGivenName();
            setPlayerName(name);

            // The photo is null when the Google account has no picture.
            String photo = googleAccount.getPhotoUrl() != null ? googleAccount.getPhotoUrl().toString() : null;
            // The Google id goes in the codeg slot, so loginWithProfile adds it as a Google
            // account, not a Facebook one.
            loginWithProfile(LoginSession.getInstance().isAutoSync(), name, null, code, photo);
        }
    };


    /**
     * Builds the ad request used for the interstitial load in onCreate.
     */
    private AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String device : AppConfig.getInstance().getTestDevices()) {
        }
        return builder.build();
    }

    /**
     * Sets ACTION_LOBBY first so that fullScreenCallback opens the lobby when the ad ends. With no
     * loaded ad, or with canShowAd false, the lobby opens straight away.
     */
    private void showInterstitialThenLobby() {
        pendingAction = ACTION_LOBBY;

        if (!canShowAd || interstitialAd == null) {
            openLobby();
            return;
        }

        interstitialAd.show(MainActivity.this);
        canShowAd = false;
    }

    /**
     * Same as showInterstitialThenLobby, but ACTION_NONE makes the ad's end lead to
     * updateSessionState, which joins a room.
     */
    private void showInterstitialThenFinish() {
        pendingAction = ACTION_NONE;

        if (!canShowAd || interstitialAd == null) {
            updateSessionState();
            return;
        }

        interstitialAd.show(MainActivity.this);
        canShowAd = false;
    }

    /**
     * Copies the stored player's id, name and photo into the active profile, creating the profile
     * if there is none. If LiveService is bound, it then starts loading and joins a room. Example:
     * an invitation with label "alpha" and count 42 sets session id 42 and calls
     * connectToRoom("alpha"); the cleared invitation makes the next join use connectToAnyRoom.
     */
    private void updateSessionState() {
        PlayerProfile pf = ActivePlayer.getInstance().getProfile();
        if (pf == null) {
            pf = new PlayerProfile();
            ActivePlayer.getInstance().setProfile(pf);
        }
        Player player = GameApi.getInstance().getCurrentPlayer(getApplicationContext());
        // The id is narrowed to int and then widened to Long; a null id gives a null player id.
        pf.setPlayerId(player.getId() != null ? Long.valueOf(player.getId().intValue()) : null);

        ActivePlayer.getInstance().setName(player.getNombre());
        ActivePlayer.getInstance().setPhoto(player.getFoto());

        // Without a bound live service, nothing connects and no loading indicator appears.
        if (liveBound) {
            gameView.startLoading();
            if (invitation != null) {
                pf.setSessionId(invitation.count);
                liveService.connectToRoom(invitation.label);
                invitation = null;
            } else {
                liveService.connectToAnyRoom();
            }
        }


    }

    /**
     * Both public and private room requests end here. Menu buttons stay disabled until a room
     * success or error event turns them back on, and the join goes through the interstitial.
     */
    private void onRoundResult(PlayerProfile profile) {
        resultsDialog.dismiss();
        gameView.prepareLive();
        gameView.setEnabledButtons(false);
        ActivePlayer.getInstance().setProfile(profile);
        showInterstitialThenFinish();
    }

    /**
     * code is a Facebook id and codeg a Google id, and either may be null. Only an empty name is
     * rejected; a null name passes this check.
     */
    private void loginWithProfile(boolean sync, String name, String code, String codeg, String photo) {
        if ("".equals(name)) {
            Toast.makeText(AppHolder.getInstance().getActivity(), getResources().getString(R.string.nombre_vacio), Toast.LENGTH_SHORT).show();
            return;
        }
        ActivePlayer.getInstance().setName(name);

        ActivePlayer.getInstance().setPhoto(photo);

        Player r = GameApi.getInstance().getCurrentPlayer(this);

        if (r == null)
            r = new Player(name, (Integer) null, (String) null);

        r.setName(name);
        if (code != null)
            r.addAccount(new FacebookAccount(code, FacebookAccount.TYPE_FACEBOOK));
        if (codeg != null)
            r.addAccount(new FacebookAccount(codeg, FacebookAccount.TYPE_GOOGLE));

        r.setPhoto(photo);
        GameApi.getInstance().savePlayer(this, r);


        // Without sync the player is only saved locally; with it, syncAccount logs in on the
        // server.
        if (sync) {
            syncAccount();
        }
    }


    /**
     * Runs on the worker thread started in onCreate. MainThreadPoster gets ReadyNotifier onto the
     * main thread, where serviceReady is set; if loadThen throws, the trace is printed and
     * serviceReady stays false.
     */
    private void startBackgroundCheck() {
        try {
            TlsCertificates.loadThen(new MainThreadPoster(this));
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the rateable flags and opens the store page with request code 101010;
     * onActivityResult dismisses joinDialog for that code.
     */
    private void rateApp(final String mode) {
        ChallengeService.getInstance().saveRateable(getApplicationContext(), false, false);
        startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.example.valdelia")), 101010);
        ChallengeService.getInstance().rate(getApplicationContext(), mode);
    }

    /**
     * Records the same flags and the same rate call as rateApp, but only closes the dialog without
     * opening anything.
     */
    private void shareGame(final String mode) {
        ChallengeService.getInstance().saveRateable(getApplicationContext(), false, false);
        joinDialog.dismiss();
        ChallengeService.getInstance().rate(getApplicationContext(), mode);
    }

    /**
     * count is the attempt number, and a failed load retries while count is below 3. Trace:
     * attempts 0, 1, 2 and 3 all fail, and at 3 the check 3 < 3 is false, so loading stops with
     * rewardedAd null after four tries.
     */
    private void loadRewardedAd(int count) {
        RewardedAd.load(this, AppConfig.getInstance().getRewardedAdUnitId(),
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        Log.d("MainActivity", "RewardAd was loaded.");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.d("MainActivity", adError.toString());
                        rewardedAd = null;
                        if (count < 3)
                            loadRewardedAd(count + 1);
                    }
                });

    }

    /**
     * Logs in with accounts rebuilt from the live sessions. On success, handleLoginResult sets
     * loggedIn and flowMode picks the next step. On failure, loggedIn is cleared and an alert is
     * shown.
     */
    private void syncAccount() {
        Player r = buildLoginRequest();
        gameView.startLoading();
        LoginApi.getInstance().login(getApplicationContext(), r, new HttpRequestTask.HttpCallback<ApiResponse>() {
            @Override
            public void onFailure(String msg, final Exception e) {
                loggedIn = false;
                gameView.stopLoading();
                ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.problema_login));
            }

            @Override
            public void onSuccess(ApiResponse result) {
                handleLoginResult(result);
                // startExpressChallenge is asynchronous, so the stopLoading below still runs in
                // this case.
                if (flowMode == MODE_LIVE && loggedIn)
                    startExpressChallenge();

                if (flowMode == MODE_CHALLENGE && loggedIn) {
                    gameView.stopLoading();
                    if (resultsDialog != null)
                        resultsDialog.show();
                    return;
                }
                gameView.stopLoading();
            }
        });
    }

    /**
     * Counts -1 when LiveService reports no rooms, and otherwise sums the players in each room.
     * Example: rooms holding 3 and 5 players give 0 + 3 + 5 = 8; with no rooms the count stays -1
     * and the live display is stopped.
     */
    final void refreshPlayerCount() {
        int count = -1;
        if (LiveService.hasRooms()) {
            count = 0;
        }
        for (ServerInfo r : LiveService.rooms) {
            count += r.getPlayerCount();
        }
        // Needs both certificates and lobby data. Because several completions call this method,
        // the last of them is the one that shows the counts.
        if (serviceReady && settingsLoaded) {
            if (count >= 0) {
                gameView.setJugadoresLive(count);
            } else {
                gameView.stopLive();
            }
            if (resultsDialog != null)
                resultsDialog.showOnlineCount(count);

            // A pending invitation is joined here once counts are ready, through the interstitial
            // and then updateSessionState.
            if (invitation != null) {
                showInterstitialThenFinish();
            }
        }

    }

    /**
     * Splits languages into official and free lists and selects the device language, falling back
     * to "en". Example: device "fr" with "es" and "en" available selects "en"; with neither match,
     * null is bound.
     */
    private void distributeCategories(List<Language> results) {
        List<Language> official = new ArrayList<>();
        List<Language> free = new ArrayList<>();

        Language current = null;
        Language english = null;
        String defaultCode = Locale.getDefault().getLanguage();
        for (Language r : results) {
            if (r.isOfficial()) {
                official.add(r);
            } else {
                free.add(r);
            }
            if (r.getCode().equals(defaultCode)) {
                current = r;
            } else if (r.getCode().equals("en")) {
                english = r;
            }
        }
        if (current == null)
            current = english;

        resultsDialog.setFreePlayers(free);
        resultsDialog.setOfficialPlayers(official);
        resultsDialog.bindItem(current);
    }


    /**
     * Set only from server login results; onLoadFinished and syncAccount read it.
     */
    protected boolean loggedIn = false;

    /**
     * Code 1 logs in and resets resumeCount, so a later onResume may sync once more. Codes -1 to
     * -4 show an alert with the server message inserted into the string, and -5 shows a plain
     * alert. Any other code leaves loggedIn as it was.
     */
    private void handleLoginResult(ApiResponse result) {
        switch (result.getResultCode()) {
            case 1:
                loggedIn = true;
                ValdeLiaApp.getInstance().resumeCount = 0;
                break;
            case -1: {
                String msg = String.format(getResources().getString(R.string.error_login_con), result.getMessage());
                ToastHelper.showAlert(getApplicationContext(), msg);
                loggedIn = false;
                break;
            }
            case -2: {
                String msg = String.format(getResources().getString(R.string.error_seguridad_con), result.getMessage());
                ToastHelper.showAlert(getApplicationContext(), msg);
                loggedIn = false;
                break;
            }
            case -3: {
                String msg = String.format(getResources().getString(R.string.cuenta_asociada_otro), result.getMessage());
                ToastHelper.showAlert(getApplicationContext(), msg);
                loggedIn = false;
                break;
            }
            case -4: {
                String msg = String.format(getResources().getString(R.string.otra_cuenta_asociada), result.getMessage());
                ToastHelper.showAlert(getApplicationContext(), msg);
                loggedIn = false;
                break;
            }
            case -5: {
                ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.problema_login));
                loggedIn = false;
                break;
            }
            default:
        }

    }

    /**
     * Passes the lobby poll setting and the room limit from the initial data to the lobby screen.
     */
    private void openLobby() {
        if (roomSettings == null) {
            ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.error_comunicacion));
            return;
        }
        final Intent intent = new Intent(MainActivity.this, LobbyLiveActivity.class);
        intent.putExtra("poll", roomSettings.lobbyPoll);
        intent.putExtra("max", roomSettings.maxRooms);
        startActivity(intent);
    }

    /**
     * Expects a stored player. Each account type is rebuilt from the live session, so accounts
     * from signed-out sessions drop out of the request.
     */
    private Player buildLoginRequest() {
        Player r = GameApi.getInstance().getCurrentPlayer(this);
        // Each account type is dropped and then added again only while its session is active.
        r.removeAccountByType(FacebookAccount.TYPE_GOOGLE);
        if (LoginSession.getInstance().isLoggedIn(getApplicationContext())) {
            final FacebookAccount account = new FacebookAccount(LoginSession.getInstance().getAccount(getApplicationContext()).getId(), FacebookAccount.TYPE_GOOGLE);
            account.setToken(LoginSession.getInstance().getAccount(getApplicationContext()).getIdToken());
            r.addAccount(account);
        }
        r.removeAccountByType(FacebookAccount.TYPE_FACEBOOK);
        if (FacebookConfig.getInstance().isLoggedIn()) {
            final FacebookAccount account = new FacebookAccount(Profile.getCurrentProfile().getId(), FacebookAccount.TYPE_FACEBOOK);
            r.addAccount(account);
            account.setToken(AccessToken.getCurrentAccessToken().getToken());
        }
        // With no linked account, accounts and photo are both set to null, so the request carries
        // neither.
        if (r.getAccounts().size() == 0) {
            r.setAccounts(null);
            r.setPhoto(null);
        }

        return r;
    }

    /**
     * Updates the security provider from Play services; a repairable error is ignored, and missing
     * services are only logged.
     */
    private void installSecurityProvider(Activity context) {
        try {
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException e) {

        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }

    /**
     * The ad is taken on show and a fresh load starts at attempt 0. An earned reward adds one
     * fruit through grantRewardFruit.
     */
    public void showRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.show(MainActivity.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    grantRewardFruit(rewardItem);
                }
            });
            rewardedAd = null;
            loadRewardedAd(0);
        } else {
            ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.video_no_cargado));
        }
    }

    /**
     * With neither a Facebook nor a Google session, the postit dialog asks for a login; otherwise
     * the server sync starts at once.
     */
    protected void startLoginFlow() {
        ValdeLiaApp.getInstance().setRefreshMode(1);
        if (!FacebookConfig.getInstance().isLoggedIn() && !LoginSession.getInstance().isLoggedIn(getApplicationContext())) {
            PostitLoginDialog postit = new PostitLoginDialog(this);
            postit.setListener(loginListener);
            postit.show();
        } else {
            syncAccount();
        }
    }

    /**
     * Every result first goes to the Facebook and Google handlers, then this activity's own codes
     * are handled. Codes 10 and 11 need RESULT_OK, and 12 accepts anything but RESULT_CANCELED;
     * all three go to gameResultListener, so setGameListener must run first. Code 13 reports a
     * room error, and 101010 closes the rating dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        FacebookConfig.getInstance().onActivityResult(requestCode, resultCode, data);
        LoginSession.getInstance().onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                if (resultCode != RESULT_OK)
                    return;
                gameResultListener.onDiscoverable();
                break;
            case 11:
                if (resultCode != RESULT_OK)
                    return;
                gameResultListener.onDevicePicker();
                break;
            case 12:
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                gameResultListener.onSessionCheck();
                break;
            case 13: {
                if (resultCode == 123) {
                    String msg = null;
                    msg = data.getStringExtra("msg");
                    // Falls back to the generic room-connection message when the result carries no
                    // "msg".
                    msg = msg == null ? getApplicationContext().getResources().getString(R.string.error_conexion_sala) : msg;
                    Toast t = Toast.makeText(this, msg, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.TOP, 0, 0);
                    t.show();
                }
                break;
            }
            case 101010: {
                if (joinDialog != null)
                {
                    joinDialog.dismiss();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setAllowEnterTransitionOverlap(true);
        getWindow().setExitTransition(new Explode());

        FacebookConfig.getInstance().init(getApplicationContext());

        LoginSession.getInstance().init(getApplicationContext(), googleSignInListener);

        //Initialize the Mobile Ads SDK

        MobileAds.initialize(this);
        ValdeLiaApp.getInstance().resumeCount = 0;
        installSecurityProvider(MainActivity.this);

        // If certificates are not loaded, they load on a worker thread and serviceReady is set
        // later. Otherwise it is set now, but counts still wait for settingsLoaded.
        if (!TlsCertificates.isLoaded()) {
            Thread t = new Thread(() -> startBackgroundCheck());
            t.start();
        } else {
            serviceReady = true;
            refreshPlayerCount();
        }

        SoundManager.getInstance().loadSounds(getApplicationContext());

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Dismissal and failure to show both clear the ad and run the pending action, so a failed
        // show never blocks the lobby or the join. Only onCreate loads an interstitial, so once
        // one is cleared, later flows skip ads until the activity is created again.
        fullScreenCallback = new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                Log.d("MainActivity", "Ad dismissed fullscreen content.");
                interstitialAd = null;
                if(pendingAction == ACTION_NONE)
                {
                    updateSessionState();
                }else {
                    openLobby();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.e("MainActivity", "Ad failed to show fullscreen content.");
                // The pending lobby or join still runs when showing fails.
                interstitialAd = null;
                if (pendingAction == ACTION_NONE) {
                    updateSessionState();
                } else {
                    openLobby();
                }
            }




            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        };
        // Attaches fullScreenCallback to each loaded ad so that its end runs the pending action.
        InterstitialAdLoadCallback callback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(fullScreenCallback);
                Log.i("MainActivity", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d("MainActivity", adError.toString());
                interstitialAd = null;
            }
        };

        InterstitialAd.load(this, AppConfig.getInstance().getInterstitialAdUnitId(),
                createAdRequest(), callback);

    }


    /**
     * Maps ActionIds constants to their dialogs and returns null for unknown ids.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        if (ActionIds.CONNECTIVITY == id) {
            dlg = new ConnectivityDialog(this);
        } else if (ActionIds.SERVER_CHOICE == id) {
            dlg = new ServerChoiceDialog(this);
        } else if (ActionIds.BLUETOOTH == id) {
            dlg = new BluetoothDialog(this);
        } else if (ActionIds.WIFI_CLIENT == id) {
            dlg = new WifiClientDialog(this);
        } else {
            dlg = null;
        }

        // Checked after the chain, so id 11 always yields a NameLoginDialog.
        if (11 == id) {
            dlg = new NameLoginDialog(this);
        }

        return dlg;
    }


    /**
     * Disconnects LAN play and unbinds only the services that are bound; the connections are
     * nulled afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        appHelper.detach();

        LanGameManager.getInstance().disconnect();
        if (comBound) {
            unbindService(comConnection);
            comBound = false;
        }
        comConnection = null;
        if (liveBound) {
            unbindService(liveConnection);
            liveBound = false;
        }
        liveConnection = null;
    }


    /**
     * Turns back on the buttons disabled in onRoundResult. Ids -4 to -1 each show their own
     * message, and any other id only restores the menu.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorConexionSalaEvent(IdHolder a) {
        gameView.stopLoading();
        gameView.setEnabledButtons(true);
        gameView.refreshLiveCount();
        int idError = a.getId();

        switch (idError) {
            case -4: {
                ToastHelper.showIconLong(getApplicationContext(), getResources().getString(R.string.sala_no_existe), R.drawable.sala_join);
                break;
            }
            case -3: {
                ToastHelper.showIconLong(getApplicationContext(), getResources().getString(R.string.salas_ocupadas), R.drawable.sala_join);
                break;
            }
            case -2: {
                ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.protocolo_servidor_menor));
                break;
            }
            case -1: {
                ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.protocolo_servidor_mayor));
                break;
            }
            default:
                break;
        }

    }

    /**
     * Restores the menu the same way after the room connection drops unexpectedly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInexpectedShutDownEvent(InexpectedShutDownEvent a) {
        ToastHelper.showIcon(getApplicationContext(), getResources().getString(R.string.error_comunicacion), R.drawable.alert_84);
        gameView.stopLoading();
        gameView.setEnabledButtons(true);
        gameView.refreshLiveCount();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls read this intent instead of the one that launched the activity.
        setIntent(intent);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Pairs with the register call in onResume, so events reach this activity only while it is
        // in the foreground.
        EventBus.getDefault().unregister(this);
        SoundManager.getInstance().pauseMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A silent Google check updates the Google account id on the stored player object, or adds
        // the account if it is missing.
        LoginSession.getInstance().checkSilent(this, new LoginSession.SignInCallback() {
            @Override
            public void onSignedIn(GoogleSignInAccount account) {
                if (account != null && LoginSession.getInstance().isLoggedIn(getApplicationContext())) {
                    Player player = GameApi.getInstance().getCurrentPlayer(getApplicationContext());
                    FacebookAccount acc = player.getAccountByType(FacebookAccount.TYPE_GOOGLE);
                    if (acc != null) {
                        acc.setAccountId(account.getId());
                    } else {
                        player.addAccount(new FacebookAccount(account.getId(), FacebookAccount.TYPE_GOOGLE));
                    }
                }
            }
        });


        // resumeCount++ < 1 is true only when the count was 0. Example: at 0 it syncs and becomes
        // 1, and at the next resume 1 < 1 fails. A successful login or onCreate sets it back to 0.
        if(ValdeLiaApp.getInstance().shouldSyncOnResume()){
            if(ValdeLiaApp.getInstance().resumeCount++ < 1) {
                ValdeLiaApp.getInstance().setRefreshMode(1);
                syncAccount();
                ValdeLiaApp.getInstance().clearPendingSync();
            }
        }

        EventBus.getDefault().register(this);

        if (rewardedAd == null)
            loadRewardedAd(0);


        SoundManager.getInstance().playMusic(this);

        // Coming back from the lobby re-arms the interstitial.
        if (pendingAction == ACTION_LOBBY) {
            canShowAd = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();


        // Binds ComService on every start; its token is set when the connection arrives.
        bindService(new Intent(this, ComService.class), comConnection,
                Context.BIND_AUTO_CREATE);
        appHelper = AppHolder.getInstance();
        appHelper.setActivity(this);

        // A new menu view is built and set as content on each start.
        gameView = new MainMenuView(this, menuListener);
        setContentView(gameView);
        Player r = GameApi.getInstance().getCurrentPlayer(this);

        String name = "";
        if (r != null)
            name = r.getNombre();

        // A player counts as known if it has a name or a server id.
        if ((name != null && !"".equals(name)) || (r != null && r.getId() != null)) {
            ActivePlayer.getInstance().setName(name);
            ActivePlayer.getInstance().setPhoto(r.getFoto());
            setPlayerName(name);
        } else {
            // With no known player, the four default categories are written to the categories
            // file.
            List<Category> list = new ArrayList<Category>();
            list.add(new Category(getResources().getString(R.string.categoria_nombres), null, null));
            list.add(new Category(getResources().getString(R.string.categoria_animales), null, null));
            list.add(new Category(getResources().getString(R.string.categoria_paises), null, null));
            list.add(new Category(getResources().getString(R.string.categoria_comida), null, null));

            FileUtils.writeLines(this,
                    ActivePlayer.CATEGORIES_FILE, list);
        }

        if(!ValdeLiaApp.getInstance().isInitialized()){
            ValdeLiaApp.getInstance().initialize();
        }

        // The dialog and its listener are built once; all four callbacks route into this
        // activity's lobby, ranking and join paths.
        if (resultsDialog == null) {
            resultsDialog = new LiveSelectionDialog(this);
            resultsDialog.setListener(new LiveSelectionDialog.Listener() {
                @Override
                public void onAchievements() {
                    final Intent intent = new Intent(MainActivity.this, RankingLiveActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onLobby() {
                    showInterstitialThenLobby();
                }

                @Override
                public void onPublicRoomRequested(PlayerProfile profile) {
                    onRoundResult(profile);
                }

                @Override
                public void onPrivateRoomRequested(PlayerProfile profile) {
                    onRoundResult(profile);
                }
            });
        }

        // Categories load only while the dialog has no item selected.
        if (resultsDialog.getCurrentItem() == null) {
            loadCategories();
        }

        // Invite links carry "<room>-<session>": the room server's name, then the session id.
        Uri u = getIntent().getData();

        // Example: a link ending in "alpha-77" splits into ["alpha", "77"], which gives server
        // "alpha" and session 77. A server name containing "-" splits into more than two parts and
        // is rejected.
        if (u != null) {
            String key = u.toString();
            String liveServer = null;
            Long sessionId = -1l;
            ServerInfo current = null;

            if (key.startsWith("https://games.example/valdelia/game-live-sala/")) {
                try {
                    key = key.replace("https://games.example/valdelia/game-live-sala/", "");
                    String[] k = key.split("-");
                    if (k.length != 2) {
                        ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.link_erroneo));
                        // The throw leads to the catch while liveServer is still null, so the
                        // not-found alert follows the bad-link alert.
                        throw new Exception();
                    }
                    liveServer = k[0];
                    sessionId = Long.parseLong(k[1]);
                    current = findLiveRoom(k[0]);
                } catch (Exception e) {
                    sessionId = -1L;
                    current = null;
                }
                // A failed number parse reaches this branch too, because the catch resets
                // sessionId to -1.
                if (liveServer == null || sessionId == -1) {
                    ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.sala_no_encontrada));
                } else {
                    ToastHelper.showIconLong(getApplicationContext(), getResources().getString(R.string.fuiste_invitado), R.drawable.users_128_);
                    invitation = new LabeledCount();
                    invitation.count = sessionId;
                    invitation.label = liveServer;
                    // The count refresh runs here only if the room is already listed; otherwise
                    // the invitation waits for a later refreshPlayerCount, such as the one after
                    // the initial data loads.
                    if (current != null) {
                        refreshPlayerCount();
                    }
                }
            }
            // Clearing the data stops a later onStart from processing the same link again.
            getIntent().setData(null);
        }


        // The "code" extra may arrive as a string or as an int, so both forms are read.
        if (getIntent().hasExtra("code")) {
            Integer code;
            String codeStr;
            codeStr = getIntent().getExtras().getString("code");
            if (codeStr == null)
                code = getIntent().getExtras().getInt("code");
            else
                code = Integer.parseInt(codeStr);
            getIntent().removeExtra("code");


            // Code 9 carries an invitation in the "liveServer" and "id" extras, and the id is
            // parsed from a string.
            if (code == 9) {
                String liveServer = getIntent().getExtras().getString("liveServer");
                Long sessionId = Long.parseLong(getIntent().getExtras().getString("id"));
                ServerInfo current = findLiveRoom(liveServer);
                ToastHelper.showIconLong(getApplicationContext(), getResources().getString(R.string.fuiste_invitado), R.drawable.users_128_);
                invitation = new LabeledCount();
                invitation.count = sessionId;
                invitation.label = liveServer;
                if (current != null) {
                    refreshPlayerCount();
                }
            }
        }

        // All extras are dropped once handled, so restarts do not repeat them.
        getIntent().replaceExtras((Bundle) null);

        refreshPlayerCount();

        GameApi.getInstance().getInitialData(new HttpRequestTask.HttpCallback<LobbyConfig>() {
            @Override
            public void onSuccess(LobbyConfig result) {
                roomSettings = result;
                gameView.setJugadoresDesafiosOnline(result.code);
                gameUrl = result.helpUrl;
                List<ServerInfo> list = result.rooms;

                // A missing room list becomes an empty one, so refreshPlayerCount can loop over
                // it.
                if (list == null) {
                    list = new ArrayList<>();
                }
                LiveService.rooms = list;
                settingsLoaded = true;
                refreshPlayerCount();
            }

            @Override
            public void onFailure(String msg, Exception e) {
                // On failure settingsLoaded stays false, so live counts are never shown and the
                // online button is reset.
                gameView.stopLive();
                gameView.resetOnlineButton();
            }

        });

        if (ChallengeService.getInstance().shouldRateDefeat(getApplicationContext())) {
            final MainActivity handle = this;
            joinDialog = new RateDialog(this);
            joinDialog.setYesListener(mode -> handle.rateApp(mode));
            joinDialog.setNoListener(mode -> handle.shareGame(mode));
            joinDialog.show();
        }

        // LiveService is bound only once; its connection calls refreshPlayerCount.
        if (!liveBound) {
            bindService(new Intent(this, LiveService.class), liveConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * A room connection succeeded: the game screen opens and the menu buttons are turned back on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuccessConexionSalaEvent(RetryPolicy r) {
        gameView.stopLoading();
        Intent activity = new Intent(MainActivity.this, JuegoActivity.class);
        startActivity(activity);
        gameView.refreshLiveCount();
        gameView.setEnabledButtons(true);
    }

    private ServerInfo findLiveRoom(String name) {
        return LiveService.findRoom(name);
    }

    private boolean hasPlayerName() {
        // True only for a non-null, non-empty name.
        return !(ActivePlayer.getInstance().getName() == null || "".equals(ActivePlayer.getInstance().getName()));
    }

    /**
     * Status 1 or 2 starts the challenge game with sync on. Status 3 means too little fruit and
     * offers a rewarded ad through NoFruitsDialog. Status 0 shows an error, and other statuses are
     * ignored.
     */
    protected void startExpressChallenge() {
        ChallengeService.getInstance().requestExpressChallenge(getApplicationContext(), new HttpRequestTask.HttpCallback<GameSettings>() {
            @Override
            public void onSuccess(GameSettings result) {
                gameView.stopLoading();
                switch (result.getStatus()) {
                    case 1:
                    case 2: {
                        Intent activity = new Intent(MainActivity.this, JuegoDesafioActivity.class);
                        activity.putExtra("desafio", result.getChallenge());
                        activity.putExtra("sync", true);
                        startActivity(activity);
                    }
                    break;
                    case 3: {
                        ToastHelper.showIcon(getApplicationContext(),getResources().getString(R.string.faltan_frutas), R.drawable.fruta_128);
                        final NoFruitsDialog playDlg = new NoFruitsDialog(MainActivity.this);
                        playDlg.setPlayAction(()->{
                            onPlayAction(playDlg);
                        });
                        playDlg.show();
                    }
                    break;
                    case 0: {
                        ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.problema_express));
                    }
                    break;
                    default:
                        break;
                }

            }

            private void onPlayAction(final NoFruitsDialog playDlg) {
                playDlg.dismiss();
                showRewardedAd();
            }

            @Override
            public void onFailure(String msg, Exception e) {
                gameView.stopLoading();
                ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.problema_express));
            }
        });

    }

    protected void grantRewardFruit(RewardItem result) {
        // Asks the server to add one fruit; success plays the win sound, and failure shows a
        // yellow toast.
        GameApi.getInstance().addFruit(getApplicationContext(), 1, new HttpRequestTask.HttpCallback<Player>() {
            @Override
            public void onSuccess(Player result) {
                ToastHelper.showIcon(getApplicationContext(),getResources().getString(R.string.fruta_ganada), R.drawable.fruta_128);
                SoundManager.getInstance().playWin(getApplicationContext());
            }
            @Override
            public void onFailure(String msg, Exception e) {
                ToastHelper.showYellow(getApplicationContext(), getResources().getString(R.string.fruta_no_agregada), R.drawable.fruta_128);
            }
        });
    }

    /**
     * Requests languages for the device language code; on failure resultsDialog is closed.
     */
    protected void loadCategories() {
        String lang = Locale.getDefault().getLanguage();
        LanguageService.getInstance().loadLanguages(this, lang, new HttpRequestTask.HttpCallback<List<Language>>() {
            @Override
            public void onSuccess(List<Language> result) {
                distributeCategories(result);
            }

            @Override
            public void onFailure(String msg, Exception e) {
                ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.error_comunicacion));
                resultsDialog.dismiss();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration config) //Este metodo se llama cuando se cambia la orientacion
    {
        super.onConfigurationChanged(config);


    }

    /**
     * These event toasts appear only while the activity is registered, between onResume and
     * onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCorregibleEvent(DesafioCorregibleEvent a) {
        ToastHelper.showChallengeFix(getApplicationContext(), a);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCreadoEvent(DesafioCreadoEvent a) {
        ToastHelper.showChallengeSent(getApplicationContext(), a.getPlayerName(), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioGanadoEvent(DesafioGanadoEvent a) {
        ToastHelper.showChallengeWon(getApplicationContext(), a);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioTerminadoEvent(DesafioTerminadoEvent a) {
        ToastHelper.showChallengeEnded(getApplicationContext(), a);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNuevoNivelEvent(LevelUpEvent a) {
        ToastHelper.showLevelUp(getApplicationContext(), a);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Must be set before request codes 10 to 12 return, since onActivityResult calls this listener
     * for them.
     */
    public void setGameListener(GameResultListener gameResultListener) {
        this.gameResultListener = gameResultListener;
    }

    public void setPlayerName(String name) {
        // Before onStart builds the view, the name is not shown.
        if (gameView != null)
            gameView.showTitle(name);
    }

    /**
     * One callback per login path, implemented by loginListener and called by the login dialogs.
     */
    public static interface LoginCallbacks {
        void onLocalLogin(String name);

        void onGoogleLogin(boolean autoSync);

        void onFacebookLogin(boolean autoSync);

        void onGoogleSignOut();
    }

}
