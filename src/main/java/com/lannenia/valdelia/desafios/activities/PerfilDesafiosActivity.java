/*
 * Shows a two-page profile screen: page 0 holds a fruit tree whose basket plays a rewarded video
 * ad for one extra fruit, and page 1 shows the current player and reloads that player from the
 * server. A header with two buttons switches pages, and once the pager has laid out, the player
 * page is told to refresh. One rewarded ad is kept in a static field shared by every instance of
 * the activity. It is loaded on resume when absent, retried after failures, and reloaded when a
 * shown ad is dismissed. While resumed, the activity marks itself as the app's current activity
 * and listens on the default EventBus for challenge, word-correction and level-up events, showing
 * a notice for each and reloading the affected challenge.
 */
package com.lannenia.valdelia.desafios.activities;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.view.commons.ToastHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.service.ChallengeService;
import app.service.GameApi;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.config.AppConfig;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import events.CorreccionPalabraEvent;
import events.DesafioCorregibleEvent;
import events.DesafioCreadoEvent;
import events.DesafioGanadoEvent;
import events.DesafioTerminadoEvent;
import events.LevelUpEvent;
import game.fruit.BasketListener;
import game.fruit.FruitTreeView;
import app.callback.HttpRequestTask;
import com.bumptech.glide.Glide;
import app.model.Game;
import app.model.Player;
import profile.ProfileButtonsView;
import profile.ProfileView;
import app.core.SoundManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import org.greenrobot.eventbus.ThreadMode;

public class PerfilDesafiosActivity extends FragmentActivity {

    /**
     * Inner, not static, so it can hand the enclosing activity to the reward page. getCount
     * returns 2, so the pager only asks getItem for positions 0 and 1.
     */
    public class PerfilPagerAdapter extends FragmentPagerAdapter {

        public PerfilPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {

                case 0:
                    RewardFragment rewardFragment = new RewardFragment();
                    // Gives the reward page an activity to show the ad on; onCreateView replaces
                    // this value with getActivity().
                    rewardFragment.setActivity(PerfilDesafiosActivity.this);
                    return rewardFragment;

                case 1:
                    PlayerFragment fragment = new PlayerFragment();
                    return fragment;

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    public static class PlayerFragment extends Fragment {

        ProfileView playerView;

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            // Builds the view from the locally held current player; the server copy only arrives
            // when the callback below runs.
            Player player = GameApi.getInstance().getCurrentPlayer(getContext());
            // ProfileView runs onDone when fireCallback is invoked, which is what refreshPlayer
            // does.
            playerView = new ProfileView(getContext(), player, new ProfileView.Callback() {
                @Override
                public void onDone() {
                    playerView.startLoading();
                    // Reloads the player by id, narrowing the Long id to int; the spinner started
                    // above is stopped on both outcomes.
                    GameApi.getInstance().loadPlayerById(player.getId().intValue(), new HttpRequestTask.HttpCallback<Player>() {
                        @Override
                        public void onFailure(String errorMessage, Exception e) {
                            playerView.stopLoading();
                            if (getContext() != null) {
                                ToastHelper.showAlert(getContext().getApplicationContext(), getResources().getString(R.string.jugador_no_obtenido));
                            }
                        }

                        @Override
                        public void onSuccess(Player jugador) {
                            playerView.stopLoading();
                            // As on failure, a fragment detached before the answer shows nothing.
                            if (getContext() != null) {
                                playerView.setJugador(jugador);
                            }
                        }
                    }, false);
                }
            });
            return playerView;
        }

        /**
         * The activity calls this once the pager has created its pages; it needs onCreateView to
         * have run first, since playerView is set there.
         */
        public void refreshPlayer() {
            playerView.fireCallback();
        }
    }

    public static class RewardFragment extends Fragment {
        /**
         * Static, so it holds the tree view created last, across all instances; grantReward
         * updates that view.
         */
        public static FruitTreeView frutasView;
        private Activity activity;

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            // A page restored from saved state is not made by the adapter, which sets the activity.
            activity = getActivity();
            Player player = GameApi.getInstance().getCurrentPlayer(getContext());
            // Seeds the tree with the level, the tree fruits and the basket fruits of the locally
            // held player.
            frutasView = new FruitTreeView(getContext(), player.getLevel().getLevelNumber(), player.getFruits(), player.getFruitBasket(), new BasketListener() {
                @Override
                public void onBasketClick() {
                    // Reads the activity's static ad, which stays null until a load succeeds;
                    // grantReward is passed as the listener that runs when the viewer earns the
                    // reward.
                    if (PerfilDesafiosActivity.rewardedAd != null) {
                        PerfilDesafiosActivity.rewardedAd.show(activity, RewardFragment.this::grantReward);
                    } else {
                        ToastHelper.showAlert(getContext(), getResources().getString(R.string.video_no_cargado));
                    }
                }
            });
            // The tree view subscribes itself to the default EventBus so it gets events directly;
            // onDestroy unregisters it, keeping register and unregister paired.
            EventBus.getDefault().register(frutasView);
            return frutasView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            EventBus.getDefault().unregister(frutasView);
        }

        /**
         * Adds one fruit on the server. On success it plays the win sound and replaces the tree
         * and basket counts with those in the returned player.
         */
        public void grantReward(RewardItem item) {
            GameApi.getInstance().addFruit(activity.getApplicationContext(), 1, new HttpRequestTask.HttpCallback<Player>() {
                @Override
                public void onSuccess(Player jugador) {
                    SoundManager.getInstance().playWin(activity.getApplicationContext());
                    frutasView.setFrutasArbol(jugador.getFruits());
                    frutasView.setFrutasCanasta(jugador.getFruitBasket());
                }

                @Override
                public void onFailure(String errorMessage, Exception e) {
                    // getResources needs an attached fragment, so the notice is skipped once the
                    // page is detached.
                    if (getContext() != null) {
                        Toast.makeText(activity.getApplicationContext(),
                                getResources().getString(R.string.fruta_no_agregada), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }
    }

    /**
     * Shared by every challenge event handler: a successful load needs no action here, and a
     * failure shows an alert.
     */
    HttpRequestTask.HttpCallback<Game> desafioCallback = new HttpRequestTask.HttpCallback<Game>() {
        @Override
        public void onSuccess(Game game) {
        }

        @Override
        public void onFailure(String errorMessage, Exception e) {
            ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.desafio_no_obtenido));
        }
    };

    /**
     * Static, so a loaded ad outlives this activity and later instances reuse it; loadRewardedAd
     * sets it and the reward page reads it.
     */
    private static RewardedAd rewardedAd;

    /**
     * Created in onCreate and attached to each ad that loads. It must exist before the first load,
     * which onResume starts after onCreate.
     */
    private FullScreenContentCallback fullScreenCallback;

    private PerfilPagerAdapter pagerAdapter;
    private ViewPager pager;
    private ProfileButtonsView headerView;

    /**
     * Clears the app's current activity only if it still points at this one, so an activity
     * resumed after this one keeps its entry.
     */
    private void clearSelectedChallenge() {
        if (this.equals(ValdeLiaApp.getInstance().getCurrentActivity())) {
            ValdeLiaApp.getInstance().setCurrentActivity(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android only accepts window features before the
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final LinearLayout layout = new LinearLayout(PerfilDesafiosActivity.this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Loads the wood background asynchronously, cached on disk, and sets it on the layout when
        // ready; until then the layout has no background.
        Glide.with(getApplicationContext())
                .load(R.drawable.madera_media)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new CustomTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                layout.setBackground(drawable);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });

        Player currentPlayer = GameApi.getInstance().getCurrentPlayer(getApplicationContext());

        // The fruit button shows the reward page (0) and the other button the player page (1).
        // pager is assigned later in onCreate, which finishes before any click can arrive.
        headerView = new ProfileButtonsView(getApplicationContext(), currentPlayer, new ProfileButtonsView.ButtonListener() {
            @Override
            public void onFruitClick() {
                pager.setCurrentItem(0);
            }

            @Override
            public void onYoClick() {
                pager.setCurrentItem(1);
            }
        });

        layout.addView(headerView);

        setContentView(layout);

        pagerAdapter = new PerfilPagerAdapter(getSupportFragmentManager());

        // Looked up after setContentView, since findViewById searches the content view set there.
        pager = findViewById(R.id.perfil_pager);
        pager.setAdapter(pagerAdapter);

        // Posted so it runs after the pager has created its pages; the player page is found by its
        // fragment tag and asked to refresh from the server.
        pager.post(new Runnable() {
            @Override
            public void run() {
                PlayerFragment fragment = (PlayerFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:2131231236:1");
                fragment.refreshPlayer();
            }
        });
        // Starts the mobile ads SDK before onResume requests the first rewarded ad.
        MobileAds.initialize(this);

        fullScreenCallback = new FullScreenContentCallback() {
            /** Called when ad is dismissed. */
            @Override
            public void onAdDismissedFullScreenContent() {
                // A shown ad is spent, so a dismissal starts a fresh load with the retry count
                // back at 0.
                loadRewardedAd(0);
            }
        };
    }

    /**
     * Like the other challenge handlers, this is delivered on the main thread only while the
     * activity is resumed. It shows the notice and reloads the challenge by id through
     * desafioCallback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCorregibleEvent(DesafioCorregibleEvent event) {
        ToastHelper.showChallengeFix(getApplicationContext(), event);

        ChallengeService.getInstance().loadChallengeById(event.getChallengeId(), desafioCallback);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCreadoEvent(DesafioCreadoEvent event) {
        ToastHelper.showChallengeSent(getApplicationContext(), event.getPlayerName(), null);

        ChallengeService.getInstance().loadChallengeById(event.getChallengeId(), desafioCallback);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioGanadoEvent(DesafioGanadoEvent event) {
        ToastHelper.showChallengeWon(getApplicationContext(), event);

        ChallengeService.getInstance().loadChallengeById(event.getChallengeId(), desafioCallback);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioTerminadoEvent(DesafioTerminadoEvent event) {
        ToastHelper.showChallengeEnded(getApplicationContext(), event);

        ChallengeService.getInstance().loadChallengeById(event.getChallengeId(), desafioCallback);

    }

    @Override
    protected void onDestroy() {
        clearSelectedChallenge();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        ValdeLiaApp.getInstance().setRefreshMode(0);
        super.onPause();
        // Pairs with the register in onResume, so events posted while paused do not reach this
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this as the current activity, so clearSelectedChallenge in a later onDestroy can
        // tell whether it still is.
        ValdeLiaApp.getInstance().setCurrentActivity(this);
        EventBus.getDefault().register(this);

        // Loads only when no ad is held, so coming back to the screen keeps a loaded ad that has
        // not been shown.
        if (rewardedAd == null) {
            loadRewardedAd(0);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCorreccionPalabraEvent(CorreccionPalabraEvent correccionPalabraEvent) {
        ToastHelper.showCorrectionNotice(getApplicationContext(), correccionPalabraEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNuevoNivelEvent(LevelUpEvent levelUpEvent) {
        ToastHelper.showLevelUp(getApplicationContext(), levelUpEvent);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Loads one rewarded ad and stores it in the static field with the dismissal callback
     * attached. On failure it retries at once with attempt + 1 while attempt is below 3. Starting
     * from 0, loads run with attempts 0, 1, 2 and 3, so four tries at most, then it stops until
     * the next resume or dismissal.
     */
    private void loadRewardedAd(final int attempt) {
        RewardedAd.load(this, AppConfig.getInstance().getRewardedAdUnitId(),
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        PerfilDesafiosActivity.rewardedAd = ad;
                        PerfilDesafiosActivity.rewardedAd.setFullScreenContentCallback(fullScreenCallback);
                        Log.d("MainActivity", "RewardAd was loaded.");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.d("MainActivity", adError.toString());
                        // A failed load leaves no ad, so onBasketClick shows the notice until a later
                        // load succeeds.
                        PerfilDesafiosActivity.rewardedAd = null;
                        if (attempt < 3) {
                            loadRewardedAd(attempt + 1);
                        }
                    }
                });
    }
}
