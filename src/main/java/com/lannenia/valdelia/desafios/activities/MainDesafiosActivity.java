/*
 * Runs the challenges screen. onStart builds a ChallengeView2. Each resume syncs locally stored
 * challenges with the server and redraws the list. EventBus challenge events reload single
 * challenges, and each reload then refreshes the whole list. After every list load, the activity
 * enqueues two steps on one shared RunnerChain: a completion runner (id 1) that tallies unnotified
 * results and shows reward popups, then an interstitial-ad step (id 2). A rate dialog can also
 * join the same queue. Each queued step must call runNext when it ends, or everything behind it
 * waits. Menu actions from the view play the view's exit animation before starting another
 * activity.
 */
package com.lannenia.valdelia.desafios.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.callback.HttpRequestTask;
import app.config.AppConfig;
import app.core.ChainRunner;
import app.core.RunnerChain;
import app.core.SoundManager;
import events.CorreccionPalabraEvent;
import events.DesafioActualizadoEvent;
import events.DesafioCorregibleEvent;
import events.DesafioCreadoEvent;
import events.DesafioGanadoEvent;
import events.DesafioGuardadoEvent;
import events.DesafioInexistenteEvent;
import events.DesafioNoCorregibleEvent;
import events.DesafioSinFrutasEvent;
import events.DesafioTerminadoEvent;
import events.DesafioVencidoEvent;
import events.LevelUpEvent;
import app.fruit.Fruit;
import app.model.Game;
import app.model.GameSettings;
import app.model.Player;
import app.model.RoomInfo;
import app.providers.AlphaChannelProvider;
import app.providers.BetaChannelProvider;
import app.providers.DeltaChannelProvider;
import app.providers.EpsilonChannelProvider;
import app.providers.GammaChannelProvider;
import app.rating.FruitPopupDialog;
import app.rating.PointsPopupDialog;
import app.rating.RateAppDialog;
import app.rating.StarPopupDialog;
import app.service.ChallengeService;
import app.service.GameApi;
import facebook.FacebookConfig;
import app.ui.challenge.ChallengeView2;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.desafios.comService.FirebaseIdService;
import com.lannenia.valdelia.view.commons.ToastHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the view's ChallengeListener, so the buttons of ChallengeView2 call back into onCreate2,
 * onSearch, onClose, onAchievements, onFruits and the two click-listener getters below.
 */
public class MainDesafiosActivity extends Activity implements ChallengeView2.ChallengeListener {

    /**
     * Built in onStart, not onCreate. onResume and onStop use it, relying on onStart having run
     * first in the lifecycle.
     */
    private ChallengeView2 desafiosView;
    /**
     * Kept as a field so onActivityResult can dismiss the rate dialog when the store screen opened
     * with request code 101010 returns.
     */
    private RateAppDialog dialog;
    /**
     * The one queue for all post-load steps: result popups, the rate dialog and the interstitial
     * ad. It is assigned at the end of onCreate and is also read from the ad load callback and
     * from dialog dismiss listeners.
     */
    private RunnerChain actionQueue;
    /**
     * Holds the most recently loaded ad, or null when none is ready. It is cleared just before
     * showing, so one loaded ad is shown at most once.
     */
    private InterstitialAd interstitialAd;
    /**
     * One callback instance serves every load: the first load, reloads after an ad closes, and
     * throttled retries after a failure.
     */
    private InterstitialAdLoadCallback adLoadCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Player currentPlayer = GameApi.getInstance().getCurrentPlayer(this);
        if (currentPlayer == null) {
            finish();
        }
        FacebookConfig.getInstance().init(this);
        // The empty completion listener means ad loading below does not wait for initialization to
        // finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adLoadCallback = new InterstitialAdLoadCallback() {
            // Starts at creation time. A failure therefore triggers a retry only if it arrives
            // more than one minute after the previous attempt. For example, a failure 30 s after
            // the first load does not retry, while one at 70 s does and resets the clock.
            private long lastAttempt = System.currentTimeMillis();

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                MainDesafiosActivity.this.interstitialAd = ad;
                Log.i("MainDesafiosActivity", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d("MainDesafiosActivity", adError.toString());
                long currentTime = System.currentTimeMillis();
                // 60 * 1000 ms is one minute. The long suffix keeps the sum with lastAttempt in
                // long arithmetic.
                long margenMin = 60 * 1000l; // minuto
                if(currentTime > lastAttempt + margenMin && adLoadCallback != null){
                    InterstitialAd.load(MainDesafiosActivity.this, AppConfig.getInstance().getInterstitialAdUnitId(), buildAdRequest(), adLoadCallback);
                    lastAttempt = System.currentTimeMillis();
                }
                // Advances the chain on every load failure, so queued work does not sit waiting
                // for an ad that will not arrive.
                MainDesafiosActivity.this.actionQueue.runNext();
                MainDesafiosActivity.this.interstitialAd = null;
            }
        };
        // The first load happens here. Later loads come from the dismiss handler and the failure
        // retry.
        InterstitialAd.load(this, AppConfig.getInstance().getInterstitialAdUnitId(), buildAdRequest(), adLoadCallback);

        this.actionQueue = new RunnerChain();
    }

    @Override
    protected void onDestroy() {
        // Drops the app-wide current-activity reference only if it still points at this instance.
        clearCurrentActivity();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on resume and unregistered in onPause, so the activity's @Subscribe handlers
        // fire only while it is in the foreground.
        EventBus.getDefault().register(this);
        ValdeLiaApp.getInstance().setCurrentActivity(this);

        // The enter animation's completion callback is empty, so nothing waits on it.
        this.desafiosView.enterAnimated(new ChallengeView2.AnimationDoneCallback() {
            @Override
            public void onDone() {
            }
        });
        // Runs on every resume, including a return from a challenge screen.
        syncDesafios();
    }

    /**
     * Shows the local list first, then decides whether to hit the server. If challenges are stored
     * locally, they are uploaded; success goes to onChallengesSynced, and failure shows an error
     * and fetches the server list anyway. If nothing is stored locally, a fetch happens only when
     * the app's refresh mode is 1, 2 or 3. In that case the mode is reset to 0, so a later resume
     * with mode 0 shows only local data.
     */
    private void syncDesafios() {
        loadDesafiosList();
        Collection<Game> desafios = ChallengeService.getInstance().getLocalChallenges(this);
        if (desafios.size() > 0) {
            desafiosView.startLoading();
            ChallengeService.getInstance().uploadChallenges(this, desafios, new HttpRequestTask.HttpCallback<RoomInfo[]>() {
                @Override
                public void onSuccess(RoomInfo[] rooms) {
                    onChallengesSynced(rooms);
                }

                @Override
                public void onFailure(String responseBody, Exception error) {
                    desafiosView.stopLoading();
                    Toast.makeText(MainDesafiosActivity.this, getResources().getString(R.string.error_comunicacion), Toast.LENGTH_SHORT).show();
                    // Loading is restarted because the fallback fetch below ends in
                    // desafiosCallback, which stops it again.
                    desafiosView.startLoading();
                    ChallengeService.getInstance().fetchChallenges(getApplicationContext(), GameApi.getInstance().getCurrentPlayer(getApplicationContext()).getId(), desafiosCallback);
                }
            });
        } else {
            // Modes 1, 2 and 3 all take the same branch here. Only mode 2 is treated differently,
            // and only in onChallengesSynced.
            if (ValdeLiaApp.getInstance().getRefreshMode() == 1 || ValdeLiaApp.getInstance().getRefreshMode() == 3 || ValdeLiaApp.getInstance().getRefreshMode() == 2) {
                desafiosView.startLoading();
                ChallengeService.getInstance().fetchChallenges(getApplicationContext(), GameApi.getInstance().getCurrentPlayer(this).getId(), desafiosCallback);
                // The mode is reset as soon as the request starts, not when it completes, so a
                // failed fetch does not repeat on the next resume.
                ValdeLiaApp.getInstance().setRefreshMode(0);
            }
        }
    }

    /**
     * After a successful upload, refresh mode 2 only redraws the local list and makes no fetch.
     * Any other mode fetches the full server list through desafiosCallback. The returned rooms are
     * not read here.
     */
    private void onChallengesSynced(RoomInfo[] rooms) {
        if (ValdeLiaApp.getInstance().getRefreshMode() == 2) {
            this.desafiosView.stopLoading();
            this.loadDesafiosList();
        } else {
            ChallengeService.getInstance().fetchChallenges(getApplicationContext(), GameApi.getInstance().getCurrentPlayer(this).getId(), desafiosCallback);
        }
    }

    /**
     * Each load gets a freshly built request from the builder.
     */
    private AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String device : AppConfig.getInstance().getTestDevices()) {
        }
        return builder.build();
    }

    /**
     * Uses equals so that when another activity has already registered itself as current, its
     * reference is left in place.
     */
    private void clearCurrentActivity() {
        if(this.equals(ValdeLiaApp.getInstance().getCurrentActivity()))
            ValdeLiaApp.getInstance().setCurrentActivity(null);
    }

    /**
     * This is chain step id 2. The "lda" preference stores the time the last ad was shown. Within
     * 10 minutes (600000 ms) of it, the step is skipped: a show 5 minutes ago gives 300000 <
     * 600000, and the chain moves on at once. After that gap an ad is shown only if one has
     * loaded; otherwise the chain also moves on immediately.
     */
    private void showInterstitialAd(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        // A default of 0 makes the elapsed time huge on first use, so the time check passes.
        long l = prefs.getLong("lda", 0L);
        if(System.currentTimeMillis() - l < 10 * 60 * 1000){
            this.actionQueue.runNext();
            return;
        }
        if(this.interstitialAd != null){
            // The chain goes on once the ad is dismissed. The timestamp is written only when an ad
            // was actually shown.
            this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    MainDesafiosActivity.this.actionQueue.runNext();
                    // Starts loading the next ad right after this one closes, so one may be ready
                    // the next time the step runs.
                    InterstitialAd.load(MainDesafiosActivity.this, AppConfig.getInstance().getInterstitialAdUnitId(), buildAdRequest(), adLoadCallback);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // A failed show is handled like a dismissal: the chain continues and a new
                    // load starts.
                    onAdDismissedFullScreenContent();
                }
            });
            InterstitialAd shown = this.interstitialAd;
            // The field is cleared before show, so a second call cannot reuse the same ad object.
            this.interstitialAd = null;
            shown.show(this);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("lda", System.currentTimeMillis());
            // commit writes synchronously, so the new timestamp is in place before any later run
            // of this step reads it.
            edit.commit();
            return;
        }
        this.actionQueue.runNext();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The root layout is rebuilt on every start. Its wooden background arrives later through
        // Glide's asynchronous load, so the content is visible before the drawable is applied.
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        com.bumptech.glide.Glide.with(getApplicationContext())
                .load(R.drawable.madera_media)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> imageTransition) {
                        layout.setBackground(drawable);
                    }

                    // Left empty, so the background set earlier stays on the layout when Glide
                    // clears the target.
                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }
                });

        // The listeners read the desafiosView field only when a fruit changes, so they use
        // whichever view is current at that time.
        this.registerListeners();

        Player player = GameApi.getInstance().getCurrentPlayer(this);
        // The view is created with the player's current fruit count.
        desafiosView = new ChallengeView2(this, this, player.getFruits());
        layout.addView(desafiosView);
        setContentView(layout);
        // The view itself is an EventBus subscriber. It is registered here and unregistered in
        // onStop, which is a start/stop pairing, while the activity registers on resume/pause.
        EventBus.getDefault().register(this.desafiosView);

        ValdeLiaApp.getInstance().setPlayer(player);

        // Makes app-wide initialization happen only once, however many times onStart runs.
        if (!ValdeLiaApp.getInstance().isInitialized()) {
            ValdeLiaApp.getInstance().initialize();
        }

        registerFcmToken();

    }

    /**
     * Uploads the Firebase Messaging token unless a stored flag says it was already sent. The flag
     * is set only after the server confirms the upload, so a failed token fetch or a failed upload
     * is retried on the next onStart.
     */
    private void registerFcmToken() {
        if (FirebaseIdService.isTokenUploaded(this)) {
            return;
        }
        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // Returns without setting the flag, so the next start tries again.
                if (!task.isSuccessful()) {
                    Log.w("", "getInstanceId failed", task.getException());
                    return;
                }

                final String token = task.getResult();
                GameApi.getInstance().updateFcmToken(MainDesafiosActivity.this.getApplicationContext(), token, new HttpRequestTask.HttpCallback<String>() {

                    @Override
                    public void onSuccess(String message) {
                        FirebaseIdService.setTokenUploaded(MainDesafiosActivity.this, Boolean.TRUE);
                    }

                    @Override
                    public void onFailure(String responseBody, Exception error) {
                        Log.e("MDA", responseBody, error);
                    }
                });
            }
        });
    }

    /**
     * Each channel provider opens a screen for the challenge in the changed fruit, after the exit
     * animation. Delta and Beta open the received screen, Alpha and Gamma the revision screen,
     * and Epsilon (the finished list) the finished screen.
     */
    private void registerListeners() {
        DeltaChannelProvider.getInstance().addListener(new Fruit.FruitListener() {
            @Override
            public void onChanged(final Fruit fruit) {
                desafiosView.exitAnimated(new ChallengeView2.AnimationDoneCallback() {
                    @Override
                    public void onDone() {
                        Intent intent = new Intent(MainDesafiosActivity.this, DesafioRecibidoActivity.class);
                        // Every screen opened from these listeners takes the challenge from the
                        // fruit's parent and receives it under the extra key "desafio".
                        intent.putExtra("desafio", fruit.getParent().getDesafio());
                        startActivity(intent);
                        // Disables the system transition, since the view has already played its
                        // own exit animation.
                        overridePendingTransition(0, 0);
                    }
                });
            }
        });
        BetaChannelProvider.getInstance().addListener(new Fruit.FruitListener() {
            @Override
            public void onChanged(final Fruit fruit) {
                desafiosView.exitAnimated(new ChallengeView2.AnimationDoneCallback() {
                    @Override
                    public void onDone() {
                        Intent intent = new Intent(MainDesafiosActivity.this, DesafioRecibidoActivity.class);
                        intent.putExtra("desafio", fruit.getParent().getDesafio());
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
            }
        });

        AlphaChannelProvider.getInstance().addListener(new Fruit.FruitListener() {
            @Override
            public void onChanged(final Fruit fruit) {
                desafiosView.exitAnimated(new ChallengeView2.AnimationDoneCallback() {
                    @Override
                    public void onDone() {
                        Intent intent = new Intent(MainDesafiosActivity.this, RevisionDesafioActivity.class);
                        intent.putExtra("desafio", fruit.getParent().getDesafio());
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
            }
        });

        GammaChannelProvider.getInstance().addListener(new Fruit.FruitListener() {
            @Override
            public void onChanged(final Fruit fruit) {
                desafiosView.exitAnimated(new ChallengeView2.AnimationDoneCallback() {
                    @Override
                    public void onDone() {
                        Intent intent = new Intent(MainDesafiosActivity.this, RevisionDesafioActivity.class);
                        intent.putExtra("desafio", fruit.getParent().getDesafio());
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
            }
        });

        EpsilonChannelProvider.getInstance().addListener(new Fruit.FruitListener() {
            @Override
            public void onChanged(final Fruit fruit) {
                desafiosView.exitAnimated(new ChallengeView2.AnimationDoneCallback() {
                    @Override
                    public void onDone() {
                        // No overridePendingTransition call here, so the default transition
                        // animation plays for the finished screen.
                        Intent intent = new Intent(MainDesafiosActivity.this, DesafioTerminadoActivity.class);
                        intent.putExtra("desafio", fruit.getParent().getDesafio());
                        startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    protected void onStop() {
        // Unregistering the view and stopping its work mirrors the registration done in onStart.
        EventBus.getDefault().unregister(this.desafiosView);
        this.desafiosView.stopAll();
        super.onStop();
        System.out.println(this + "on stop");
    }

    /**
     * Loads challenges from local storage. On success, the view shows them, then the completion
     * runner and the ad step are enqueued in that order. runIfIdle starts the chain only if
     * nothing is running; otherwise the new steps wait their turn behind the current one.
     */
    private void loadDesafiosList() {
        ChallengeService.getInstance().loadLocalChallenges(getApplicationContext(), new HttpRequestTask.HttpCallback<List<Game>>() {

            @Override
            public void onSuccess(List<Game> desafios) {
                desafiosView.setDesafios(desafios);
                // Enqueued before the ad step, so result popups come before any interstitial.
                actionQueue.enqueue(createDesafioCompletionCallback(desafios), true);
                actionQueue.enqueue(new ChainRunner(){

                    @Override
                    public void run(RunnerChain chain) {
                        showInterstitialAd();
                    }

                    @Override
                    public int getId() {
                        return 2;
                    }
                }, true);
                actionQueue.runIfIdle();
            }

            @Override
            public void onFailure(String responseBody, Exception error) {
                // A failed local load only shows an alert. Nothing is enqueued, so the chain is
                // not advanced here.
                ToastHelper.showAlert(MainDesafiosActivity.this.getApplicationContext(),
                        getResources().getString(R.string.algo_salio_mal));
            }
        });
    }

    @Override
    public void onCreate2() {
        // Creating, searching and express play all return early when the player has fewer than one
        // fruit.
        if (GameApi.getInstance().getCurrentPlayer(this).getFruits() < 1) {
            ToastHelper.showIcon(getApplicationContext(),
                    getResources().getString(R.string.necesitas_dos_frutas), R.drawable.fruta_128);
            return;
        }
        // The world-challenge screen starts only after the exit animation completes.
        desafiosView.exitAnimated(new ChallengeView2.AnimationDoneCallback() {
            @Override
            public void onDone() {
                Intent intent = new Intent(
                        MainDesafiosActivity.this,
                        DesafioMundialActivity.class);
                MainDesafiosActivity.this.startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onSearch() {
        if (GameApi.getInstance().getCurrentPlayer(this).getFruits() < 1) {
            ToastHelper.showIcon(getApplicationContext(),
                    getResources().getString(R.string.necesitas_una_fruta), R.drawable.fruta_128);
            return;
        }
        desafiosView.exitAnimated(new ChallengeView2.AnimationDoneCallback() {
            @Override
            public void onDone() {
                Intent intent = new Intent(MainDesafiosActivity.this, BuscarDesafiosActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onClose() {
        // Passes 5, the same connection id the completion runner checks before counting a game.
        ChallengeService.getInstance().removeLocalChallenge(getApplicationContext(), 5);
        // On API 21 and above the view hides completed challenges itself. Older versions use
        // animateOutFinished(0) instead.
        if (Build.VERSION.SDK_INT >= 21) {
            desafiosView.hideCompletedChallenges();
        } else {
            desafiosView.animateOutFinished(0);
        }
    }

    @Override
    public void onAchievements() {
        // Like onFruits, this skips overridePendingTransition, so the default transition plays.
        desafiosView.exitAnimated(new ChallengeView2.AnimationDoneCallback() {
            @Override
            public void onDone() {
                Intent intent = new Intent(
                        MainDesafiosActivity.this,
                        RankingDesafiosActivity.class);
                MainDesafiosActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onFruits() {
        desafiosView.exitAnimated(new ChallengeView2.AnimationDoneCallback() {
            @Override
            public void onDone() {
                Intent intent = new Intent(
                        MainDesafiosActivity.this,
                        PerfilDesafiosActivity.class);
                MainDesafiosActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public View.OnClickListener getCreateListener() {
        // Each call builds a new listener, and every listener routes its click to onCreate2.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreate2();
            }
        };
    }

    @Override
    public View.OnClickListener getPlayListener() {
        // Every listener returned here routes its click to startExpressChallenge.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExpressChallenge();
            }
        };
    }

    @Override
    public void onBackPressed() {
        desafiosView.exitAnimated(new ChallengeView2.AnimationDoneCallback() {
            @Override
            public void onDone() {
                // Calls super.finish() directly, after the exit animation, instead of the default
                // back handling.
                MainDesafiosActivity.super.finish();
            }
        });
    }

    /**
     * All subscribers run on the main thread because of ThreadMode.MAIN, so they can touch the
     * view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioGanadoEvent(DesafioGanadoEvent event) {
        ToastHelper.showChallengeWon(getApplicationContext(), event);
        // Fetching the single challenge ends in desafioCallback, which reloads the whole list and
        // so queues a new completion runner that can reward this win.
        ChallengeService.getInstance().loadChallengeById(event.getChallengeId(), desafioCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioSinFrutasEvent(DesafioSinFrutasEvent event) {
        ToastHelper.showIcon(getApplicationContext(), event.getMessage(getApplicationContext()), R.drawable.fruta_128);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioInexistenteEvent(DesafioInexistenteEvent event) {
        ToastHelper.showAlert(getApplicationContext(), String.format(
                getApplicationContext().getResources().getString(R.string.desafio_no_existe),
                event.getChallenge().getName()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioTerminadoEvent(DesafioTerminadoEvent event) {
        ToastHelper.showChallengeEnded(getApplicationContext(), event);
        // Loading shown here is stopped by desafioCallback on both success and failure.
        desafiosView.startLoading();
        ChallengeService.getInstance().loadChallengeById(event.getChallengeId(), desafioCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioGuardadoEvent(DesafioGuardadoEvent event) {
        ChallengeService.getInstance().loadChallengeById(event.getChallengeId(), desafioCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioActualizadoLocalmenteEvent(DesafioActualizadoEvent event) {
        // The locally stored result is fed straight into desafiosCallback, so it is sorted and
        // queued exactly like a server response.
        desafiosCallback.onSuccess(ChallengeService.getInstance().loadChallengeResult(getApplicationContext()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCorregibleEvent(DesafioCorregibleEvent event) {
        ToastHelper.showChallengeFix(getApplicationContext(), event);
        desafiosView.startLoading();
        ChallengeService.getInstance().loadChallengeById(event.getChallengeId(), desafioCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCorreccionPalabraEvent(CorreccionPalabraEvent event) {
        ToastHelper.showCorrectionNotice(getApplicationContext(), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNuevoNivelEvent(LevelUpEvent event) {
        ToastHelper.showLevelUp(getApplicationContext(), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioNoCorregibleEvent(DesafioNoCorregibleEvent event) {
        ToastHelper.showAlert(getApplicationContext(), String.format(
                getApplicationContext().getResources().getString(R.string.desafio_cerro_correcciones),
                event.getChallenge().getName()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioVencidoEvent(DesafioVencidoEvent event) {
        ToastHelper.showIcon(getApplicationContext(), String.format(
                getApplicationContext().getResources().getString(R.string.desafio_expiro),
                event.getChallenge().getName()),
                R.drawable.timer_256);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCreadoEvent(DesafioCreadoEvent event) {
        // The toast uses the opponent's name from the event; the third argument is passed as null.
        ToastHelper.showChallengeSent(getApplicationContext(), event.getPlayerName(), null);
        ChallengeService.getInstance().loadChallengeById(event.getChallengeId(), desafioCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to FacebookConfig before the request-code check.
        FacebookConfig.getInstance().onActivityResult(requestCode, resultCode, data);
        // 101010 is the request code used when the rate dialog opens the store. Dismissing the
        // dialog here also fires its dismiss listener, which advances the chain.
        if (requestCode == 101010) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Requests an express challenge from the server. Loading is stopped on every response. Status
     * 0 reports a problem; statuses 1 and 2 both open the game with the returned challenge; status
     * 3 reports missing fruits. Any other status only stops the loading indicator.
     */
    private void startExpressChallenge() {
        if (GameApi.getInstance().getCurrentPlayer(this).getFruits() < 1) {
            ToastHelper.showIcon(getApplicationContext(),
                    getResources().getString(R.string.faltan_frutas),
                    R.drawable.fruta_128);
            return;
        }
        desafiosView.startLoading();
        ChallengeService.getInstance().requestExpressChallenge(getApplicationContext(), new HttpRequestTask.HttpCallback<GameSettings>() {
            @Override
            public void onSuccess(GameSettings gameSettings) {
                MainDesafiosActivity.this.desafiosView.stopLoading();
                switch (gameSettings.getStatus()) {
                    case 0:
                        ToastHelper
                                .showAlert(MainDesafiosActivity.this.getApplicationContext(),
                                        MainDesafiosActivity.this.getResources().getString(R.string.problema_express));
                        break;
                    case 1:
                    case 2:
                        Intent intent = new Intent(MainDesafiosActivity.this, JuegoDesafioActivity.class);
                        intent.putExtra("desafio", gameSettings.getChallenge());
                        MainDesafiosActivity.this.startActivity(intent);
                        break;
                    case 3:
                        ToastHelper
                                .showAlert(MainDesafiosActivity.this.getApplicationContext(),
                                        MainDesafiosActivity.this.getResources().getString(R.string.faltan_frutas));
                        break;
                }
            }

            @Override
            public void onFailure(String responseBody, Exception error) {
                MainDesafiosActivity.this.desafiosView.stopLoading();
                ToastHelper
                        .showAlert(MainDesafiosActivity.this.getApplicationContext(),
                                MainDesafiosActivity.this.getResources().getString(R.string.problema_express));
            }
        });
    }

    /**
     * Handles full server lists. The view gets a copy sorted newest round first. The completion
     * runner receives the unsorted result.challenges, which is fine because it only sums over the
     * games.
     */
    HttpRequestTask.HttpCallback<ChallengeService.ChallengeListResult> desafiosCallback = new HttpRequestTask.HttpCallback<ChallengeService.ChallengeListResult>() {

        @Override
        public void onSuccess(ChallengeService.ChallengeListResult result) {
            MainDesafiosActivity.this.desafiosView.stopLoading();
            List<Game> desafios = new ArrayList<Game>(result.challenges);
            Collections.sort(desafios, new Comparator<Game>() {
                @Override
                public int compare(Game a, Game b) {
                    // Compares by round start time, descending. For example, rounds started at
                    // 5000 and 3000 put the 5000 game first. The two longs are compared
                    // directly for the comparator's sign.
                    return Long.compare(b.getRoundStartedAt(), a.getRoundStartedAt());
                }
            });
            MainDesafiosActivity.this.desafiosView.setDesafios(desafios);
            //ahora que tengo la lista puedo avisar del desenlase

            actionQueue.enqueue(createDesafioCompletionCallback(result.challenges), true);
            // The ad step has id 2 and always follows the completion runner (id 1) enqueued just
            // above.
            actionQueue.enqueue(new ChainRunner(){

                @Override
                public void run(RunnerChain chain) {
                    showInterstitialAd();
                }

                @Override
                public int getId() {
                    return 2;
                }
            }, true);
            actionQueue.runIfIdle();
        }

        @Override
        public void onFailure(String responseBody, Exception error) {
            MainDesafiosActivity.this.desafiosView.stopLoading();
            Toast.makeText(MainDesafiosActivity.this, getResources().getString(R.string.desafios_no_obtenidos), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds the chain step that reports results. Its counters start at zero for each runner, and
     * a new runner is made on every list load. A game counts only if its connection id is 5, the
     * player's score in it is nonzero and it has not been notified yet. For example, two such
     * games with scores 10 and 5, where the player is a winner of one, give pointsEarned 15 and
     * totalWon 1. That triggers the rate dialog check, the points popup, the star and fruit
     * popups, and a request to add one fruit.
     */
    protected ChainRunner createDesafioCompletionCallback(final Collection<Game> games) {
        return new ChainRunner() {

            private int totalWon = 0;
            private int pointsEarned = 0;

            @Override
            public void run(RunnerChain chain) {
                Player player = GameApi.getInstance().getCurrentPlayer(MainDesafiosActivity.this.getApplicationContext());
                // The chain advances 2800 ms after run starts, whether or not the popups are still
                // open.
                final int onClose = 2800;

                for (Game game : games) {
                    int score = game.getScoreOf(player.getId());
                    if (game.getConnection().getId() == 5 && score != 0 && !game.isNotified()) {
                        pointsEarned += score;
                        // contains relies on Player's equals to find the current player among the
                        // winners.
                        if (game.getWinners().contains(player)) {
                            totalWon++;
                        }
                        // The game is marked notified and saved locally, so later loads of the
                        // same game skip it and its points are not counted twice.
                        game.setNotified(true);
                        ChallengeService.getInstance().saveLocalChallenge(MainDesafiosActivity.this.getApplicationContext(), game);
                    }
                }
                // The no-argument Handler binds to the current thread's looper, which here is the
                // main thread that runs the chain.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                runNext(chain);
                            }
                        }, onClose);
                // showRateDialog does not show the dialog directly. It adds the dialog to the same
                // action queue.
                if (totalWon > 0) { // Si hay al menos un desafío ganado, mostrar popup para puntuar
                    MainDesafiosActivity.this.showRateDialog();
                }
                if (pointsEarned > 0) {// si gané puntos
                    // A zero delay still defers the popup until after run returns. Popups are
                    // posted in order: points, then star, then fruit.
                    MainDesafiosActivity.this.desafiosView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPointsPopup();
                        }
                    }, 0);
                }
                if (totalWon > 0) {
                    MainDesafiosActivity.this.desafiosView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showStarPopup();
                        }
                    }, 0);
                    MainDesafiosActivity.this.desafiosView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFruitPopup();
                        }
                    }, 0);
                    // Adds one fruit per won challenge on the server. The win sound plays only on
                    // success, and a failure is ignored.
                    GameApi.getInstance().addFruit(MainDesafiosActivity.this.getApplicationContext(), totalWon, new HttpRequestTask.HttpCallback<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            SoundManager.getInstance().playWin(MainDesafiosActivity.this.getApplicationContext());
                        }

                        @Override
                        public void onFailure(String responseBody, Exception error) {
                        }
                    });
                }
            }

            // When the star animation ends, the achievements button pulses and the "plin" sound
            // plays.
            private void showStarPopup() {
                StarPopupDialog starDialog = new StarPopupDialog(MainDesafiosActivity.this);
                starDialog.setOnEndAction(new Runnable() {
                    @Override
                    public void run() {
                        pulseAndPlayPlin();
                    }
                });
                starDialog.show();
            }

            private void showPointsPopup() {
                // The popup shows the points total summed in run.
                PointsPopupDialog pointsPopupDialog = new PointsPopupDialog(MainDesafiosActivity.this, pointsEarned);
                pointsPopupDialog.setOnDismissAction(new Runnable() {
                    @Override
                    public void run() {
                        pulseAchievements();
                    }
                });
                pointsPopupDialog.show();
            }

            private void showFruitPopup() {
                FruitPopupDialog fruitPopupDialog = new FruitPopupDialog(MainDesafiosActivity.this);
                // The end action is empty, so the fruit popup triggers nothing when it finishes.
                fruitPopupDialog.setOnEndAction(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                fruitPopupDialog.show();
            }

            private void pulseAchievements() {
                MainDesafiosActivity.this.desafiosView.pulseAchievements();
            }

            private void pulseAndPlayPlin() {
                MainDesafiosActivity.this.desafiosView.pulseAchievements();
                SoundManager.getInstance().playPlin(MainDesafiosActivity.this.getApplicationContext());
            }

            private void runNext(RunnerChain chain) {
                chain.runNext();
            }

            // Id 1 marks this runner, as opposed to the ad step's id 2.
            @Override
            public int getId() {
                return 1;
            }
        };
    }

    /**
     * Shows nothing unless ChallengeService says a victory rating prompt is due. "Rate" and "No
     * thanks" store the same flags (false, false); "Later" differs only in the second flag.
     * However the dialog closes, its dismiss listener advances the chain, so queued steps behind
     * it wait until then.
     */
    private void showRateDialog() {
        if (!ChallengeService.getInstance().shouldRateVictory(getApplicationContext()))
            return;

        dialog = new RateAppDialog(MainDesafiosActivity.this);
        dialog.setOnRateListener(new Runnable() {

            @Override
            public void run() {

                ChallengeService.getInstance().saveRateable(getApplicationContext(), false, false);

                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=com.lannenia.valdelia"));
                // Request code 101010 lets onActivityResult recognize the return from the store
                // and dismiss this dialog.
                startActivityForResult(goToMarket, 101010);
            }
        });
        dialog.setOnNoThanksListener(new Runnable() {
            @Override
            public void run() {
                ChallengeService.getInstance().saveRateable(getApplicationContext(), false, false);
                dialog.dismiss();
            }
        });
        dialog.setOnLaterListener(new Runnable() {
            @Override
            public void run() {
                ChallengeService.getInstance().saveRateable(getApplicationContext(), false, true);
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The null check guards the chain call in case a dismissal arrives when no queue
                // has been assigned.
                if (MainDesafiosActivity.this.actionQueue != null) {
                    MainDesafiosActivity.this.actionQueue.runNext();
                }
            }
        });
        // The dialog itself is the queued item. It is shown when its turn comes, and it releases
        // the chain through its dismiss listener.
        actionQueue.enqueue(dialog, true);
        actionQueue.runIfIdle();
    }

    /**
     * Handles single-challenge fetches started by the event handlers. The returned game is not
     * used directly: on success the screen is rebuilt from local storage through loadDesafiosList,
     * which also re-queues the completion runner and the ad step.
     */
    HttpRequestTask.HttpCallback<Game> desafioCallback = new HttpRequestTask.HttpCallback<Game>() {

        @Override
        public void onFailure(String responseBody, Exception error) {
            // On failure, loading stops and a toast appears. The list is not reloaded, so nothing
            // new is queued.
            desafiosView.stopLoading();
            Toast.makeText(MainDesafiosActivity.this, getResources().getString(R.string.desafio_no_obtenido), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(Game desafio) {
            MainDesafiosActivity.this.desafiosView.stopLoading();
            loadDesafiosList();
        }
    };
}
