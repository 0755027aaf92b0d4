/*
 * Shows live player rankings in three swipeable pages, weekly, monthly and general, under a tab
 * bar and an optional AdMob banner. onCreate builds the layout in code, wires tab taps to pager
 * positions and initializes the application object if it has not been set up. While resumed, the
 * activity registers itself as the app's current activity and subscribes to EventBus. Each
 * challenge event shows a toast and reloads that challenge through ChallengeService, and each
 * timer event turns the time since creation into seconds and hands it to every attached fragment
 * that implements TickListener. Each fragment builds a RankingView, fetches its list from GameApi
 * when created, and supplies the points getter and player loader the view calls.
 */
package com.lannenia.valdelia.live.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.view.commons.ToastHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.config.AppConfig;

import events.CorreccionPalabraEvent;
import events.DesafioCorregibleEvent;
import events.DesafioCreadoEvent;
import events.DesafioGanadoEvent;
import events.DesafioTerminadoEvent;
import app.event.TimerEvent;

import java.util.Date;
import java.util.List;

import app.model.Game;
import app.model.OnlinePlayersResponse;
import app.model.Player;

import app.callback.HttpRequestTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ranking.RankingView;
import ranking.TabBar;

import app.service.ChallengeService;
import app.service.GameApi;

public class RankingLiveActivity extends FragmentActivity {
    /**
     * Evaluated once, when the class is initialized, so a later change to the ads setting does not
     * affect this flag.
     */
    public static boolean showAds = AppConfig.getInstance().isAdsEnabled();
    /**
     * Banner de Admob que contiene el lugar para mostrar la publicidad.
     */
    private AdView adView;
    private RankingPagerAdapter pagerAdapter;
    private ViewPager pager;
    private TabBar tabBar;
    /**
     * Acá se almacena la fecha de creación de la pantalla.
     */
    protected long startTime = new Date().getTime();
    // Callback para la carga de desafíos
    HttpRequestTask.HttpCallback<Game> challengeCallback = new HttpRequestTask.HttpCallback<Game>() {
        @Override
        public void onSuccess(Game result) {

        }

        @Override
        public void onFailure(String msg, Exception e) {
            Toast.makeText(RankingLiveActivity.this, getResources().getString(R.string.desafio_no_obtenido), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Deja de registrar esta pantalla como la actividad actual de la aplicación.
     */
    private void clearCurrent() {
        // Clears the value only if it still points to this activity, so it does not erase another
        // screen that already registered itself in its own onResume.
        if (this.equals(ValdeLiaApp.getInstance().getCurrentActivity())) {
            ValdeLiaApp.getInstance().setCurrentActivity(null);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Vertical stack built in code: the banner, when enabled, goes on top and the tab bar
        // below it.
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Glide.with(getApplicationContext())
                .load(R.drawable.madera_clara)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                        layout.setBackground(resource);
                    }
                });


        // showAds is static, so every instance of this screen makes the same choice.
        if (showAds) {
            adView = new AdView(getApplicationContext());
            adView.setAdUnitId(AppConfig.getInstance().getBannerAdUnitId());
            adView.setAdSize(AdSize.SMART_BANNER);
            LinearLayout.LayoutParams paramsClue = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.addView(adView, paramsClue);
            ((LinearLayout.LayoutParams) adView.getLayoutParams()).setMargins(0, 0, 0, getResources().getDisplayMetrics().heightPixels / 100);
            AdRequest.Builder adRequest = new AdRequest.Builder();
            adView.loadAd(adRequest.build());
        }

        // Each tab moves the pager to a fixed page: weekly 0, monthly 1, general 2, in the same
        // order as RankingPagerAdapter.getItem. The methods are listed here in a different order
        // from the page numbers.
        tabBar = new TabBar(this, new TabBar.TabListener() {
            @Override
            public void onWeeklyTab() {
                pager.setCurrentItem(0);
            }

            @Override
            public void onGeneralTab() {
                pager.setCurrentItem(2);
            }

            @Override
            public void onMonthlyTab() {
                pager.setCurrentItem(1);
            }
        });
        layout.addView(tabBar);

        setContentView(layout);
        pagerAdapter = new RankingPagerAdapter(getSupportFragmentManager());
        pager =  (ViewPager) findViewById(R.id.ranking_pager);
        // With a limit of 2 and only three pages, all three fragments stay alive from any page, so
        // each loads its data once and all of them receive timer ticks.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);
        // Makes sure application-wide setup has run even when this screen is the first one
        // created.
        if (!ValdeLiaApp.getInstance().isInitialized()) {
            ValdeLiaApp.getInstance().initialize();
        }

    }

    //Eventos
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCorregibleEvent(DesafioCorregibleEvent event) {
        ToastHelper.showChallengeFix(getApplicationContext(), event);
        ChallengeService.getInstance().loadChallengeById(event.getChallengeId(), challengeCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCreadoEvent(DesafioCreadoEvent event) {
        // Only the player name from the event goes to the toast; the third argument is null.
        ToastHelper.showChallengeSent(getApplicationContext(), event.getPlayerName(), null);
        ChallengeService.getInstance().loadChallengeById(event.getChallengeId(), challengeCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioGanadoEvent(DesafioGanadoEvent event) {
        ToastHelper.showChallengeWon(getApplicationContext(), event);
        ChallengeService.getInstance().loadChallengeById(event.getChallengeId(), challengeCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioTerminadoEvent(DesafioTerminadoEvent event) {
        ToastHelper.showChallengeEnded(getApplicationContext(), event);
        ChallengeService.getInstance().loadChallengeById(event.getChallengeId(), challengeCallback);
    }

    @Override
    protected void onDestroy() {
        // The current-activity reference is cleared before the framework's teardown runs.
        clearCurrent();
        super.onDestroy();
    }

    @Override
    public void onPause() {


        super.onPause();
        // Sets the application's refresh mode to 0 while this screen is out of the foreground.
        ValdeLiaApp.getInstance().setRefreshMode(0);

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on every resume, and cleared only by clearCurrent in onDestroy.
        ValdeLiaApp.getInstance().setCurrentActivity(this);
        EventBus.getDefault().register(this);
    }

    // Propaga los segundos transcurridos a los fragmentos que muestran un temporizador.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerTick(TimerEvent event) {
        // Integer division drops the fraction; for example, startTime 1,000,000 ms and now
        // 1,065,500 ms give 65. Fragments not yet created or already removed are not in the list
        // and get no tick.
        long seconds = (new Date().getTime() - startTime) / 1000;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for(Fragment f: fragments){
            if(f instanceof TickListener){
                ((TickListener) f).onTick(seconds);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCorreccionPalabraEvent(CorreccionPalabraEvent event) {
        ToastHelper.showCorrectionNotice(getApplicationContext(), event);
    }

    /**
     * Implemented by all three ranking fragments so onTimerTick can update them without knowing
     * their concrete classes.
     */
    public interface TickListener{
        void onTick(long seconds);
    }

    /**
     * FragmentPagerAdapter calls getItem only when a page's fragment is not already in the
     * FragmentManager, so each call creates a new instance.
     */
    public static class RankingPagerAdapter extends FragmentPagerAdapter {

        public RankingPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 is weekly, 1 monthly and 2 general. Any other position returns null, and getCount
         * limits positions to 0..2.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    return new WeeklyRankingFragment();
                case 1:
                    return new MonthlyRankingFragment();
                case 2:
                    return new GeneralRankingFragment();
                default:
                    return null;
            }
        }

        /**
         * Page count; it must match the cases in getItem and the three tabs.
         */
        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Weekly ranking fragment. It loads on creation and again on pull to refresh, scoring players
     * by live weekly points.
     */
    public static class WeeklyRankingFragment extends Fragment implements TickListener {
        private RankingView rankingView;
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The listener gives the view its refresh action, the points field used for ranking,
            // and player loading. The weekly and monthly pages pass true as the last argument; the
            // general page passes false.
            rankingView =  new RankingView(getContext(), new RankingView.RankingListener() {
                @Override
                public void onRefresh() {
                    // Pull to refresh repeats the same weekly request that onCreateView sends.
                    rankingView.startLoading();
                    GameApi.getInstance().getRankingWeeklyLive(new HttpRequestTask.HttpCallback<OnlinePlayersResponse>() {
                        @Override
                        public void onSuccess(OnlinePlayersResponse players) {
                            rankingView.setJugadores(players.getPlayers());
                            // The response's ttl becomes the view's expiration time, which the
                            // view can update on each tick.
                            rankingView.setExpirationTime(players.getTtl());
                            rankingView.stopLoading();
                        }

                        @Override
                        public void onFailure(String msg, Exception e) {
                            // getContext is null once the fragment is detached; the toast is then
                            // skipped, but the spinner is still stopped.
                            if (getContext() != null) {
                                Toast.makeText(getContext(),
                                        getResources().getString(R.string.jugadores_no_obtenidos),
                                        Toast.LENGTH_SHORT).show();
                            }
                            rankingView.stopLoading();
                        }
                    });
                }

                @Override
                public long getRankingPoints(Player player) {
                    return player.getLiveWeeklyPoints();
                }

                @Override
                public void loadPlayer(Long playerId, RankingView.PlayerCallback callback) {
                    // On failure the PlayerCallback is never called; the view gets no player and
                    // the user sees only a toast.
                    GameApi.getInstance().loadPlayerByIdForLive(playerId, new HttpRequestTask.HttpCallback<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            callback.onPlayerLoaded(player);
                        }

                        @Override
                        public void onFailure(String msg, Exception e) {
                            if (getContext() != null) {
                                Toast.makeText(getContext(),
                                        getResources().getString(R.string.jugador_no_obtenido),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, true);
                }
            }, true);
            // The spinner starts before the request, and both the success path and the failure
            // path stop it.
            rankingView.startLoading();
            rankingView.setTitulo(getResources().getString(R.string.torneo_semanal));
            GameApi.getInstance().getRankingWeeklyLive(new HttpRequestTask.HttpCallback<OnlinePlayersResponse>() {
                @Override
                public void onSuccess(OnlinePlayersResponse players) {
                    rankingView.setJugadores(players.getPlayers());
                    rankingView.setExpirationTime(players.getTtl());
                    rankingView.stopLoading();
                }

                @Override
                public void onFailure(String msg, Exception e) {
                    if (getContext() != null) {
                        Toast.makeText(getContext(),
                                getResources().getString(R.string.jugadores_no_obtenidos),
                                Toast.LENGTH_SHORT).show();
                    }
                    rankingView.stopLoading();
                }
            });
            return rankingView;
        }

        @Override
        public void onTick(long seconds) {
            // Called from the activity's onTimerTick while this fragment is attached; rankingView
            // has been set by onCreateView by then.
            rankingView.updateElapsed(seconds);
        }
    }

    /**
     * Monthly ranking fragment. It works like the weekly one, but uses the monthly endpoint,
     * live monthly points, and ToastHelper messages with icon 0.
     */
    public static class MonthlyRankingFragment extends Fragment implements TickListener {
        private RankingView rankingView;

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            rankingView =  new RankingView(getContext(), new RankingView.RankingListener() {
                @Override
                public void onRefresh() {
                    rankingView.startLoading();
                    GameApi.getInstance().getRankingMonthlyLive(new HttpRequestTask.HttpCallback<OnlinePlayersResponse>() {
                        @Override
                        public void onSuccess(OnlinePlayersResponse players) {
                            rankingView.setJugadores(players.getPlayers());
                            rankingView.setExpirationTime(players.getTtl());
                            rankingView.stopLoading();
                        }

                        @Override
                        public void onFailure(String msg, Exception e) {
                            if(getContext() != null){
                                // Uses the application context and passes 0 as the icon argument.
                                ToastHelper.showIcon(getContext().getApplicationContext(), getResources().getString(R.string.jugadores_no_obtenidos), 0);
                            }
                            rankingView.stopLoading();
                        }
                    });
                }

                @Override
                public long getRankingPoints(Player player) {
                    // Ranks players by monthly live points, not the weekly or total points used by
                    // the other pages.
                    return player.getLiveMonthlyPoints();
                }

                @Override
                public void loadPlayer(Long playerId, RankingView.PlayerCallback callback) {
                    GameApi.getInstance().loadPlayerByIdForLive(playerId, new HttpRequestTask.HttpCallback<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            callback.onPlayerLoaded(player);
                        }

                        @Override
                        public void onFailure(String msg, Exception e) {
                            if(getContext() != null){
                                ToastHelper.showIcon(getContext().getApplicationContext(), getResources().getString(R.string.jugador_no_obtenido), 0);
                            }
                        }
                    }, true);
                }
            }, true);
            rankingView.startLoading();
            rankingView.setTitulo(getResources().getString(R.string.torneo_mensual));
            // Initial monthly load; the refresh action sends this same request again.
            GameApi.getInstance().getRankingMonthlyLive(new HttpRequestTask.HttpCallback<OnlinePlayersResponse>() {
                @Override
                public void onSuccess(OnlinePlayersResponse players) {
                    rankingView.setJugadores(players.getPlayers());
                    rankingView.setExpirationTime(players.getTtl());
                    rankingView.stopLoading();
                }

                @Override
                public void onFailure(String msg, Exception e) {
                    if(getContext() != null){
                        ToastHelper.showIcon(getContext().getApplicationContext(), getResources().getString(R.string.jugadores_no_obtenidos), 0);
                    }

                    rankingView.stopLoading();
                }
            });
            return rankingView;
        }

        @Override
        public void onTick(long seconds) {
            // Forwards the elapsed seconds exactly as the weekly page does.
            rankingView.updateElapsed(seconds);
        }
    }

    /**
     * General ranking page: it loads once through getRankingGeneralLive, which returns a plain
     * player list with no expiration time, and ranks players by total live points.
     */
    public static class GeneralRankingFragment extends Fragment implements TickListener {
        RankingView rankingView;

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            rankingView =  new RankingView(getContext(), new RankingView.RankingListener() {
                // Refresh requests do nothing on this page; the list loads only in onCreateView.
                @Override
                public void onRefresh() {

                }

                @Override
                public long getRankingPoints(Player player) {
                    return player.getLivePoints();
                }

                @Override
                public void loadPlayer(Long playerId, RankingView.PlayerCallback callback) {
                    // Player details come from the same live lookup the other two pages use.
                    GameApi.getInstance().loadPlayerByIdForLive(playerId, new HttpRequestTask.HttpCallback<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            callback.onPlayerLoaded(player);
                        }

                        @Override
                        public void onFailure(String msg, Exception e) {
                            if(getContext() != null){
                                ToastHelper.showIcon(getContext().getApplicationContext(), getResources().getString(R.string.jugador_no_obtenido), 0);
                            }
                        }
                    }, true);
                }
            }, false);
            rankingView.startLoading();
            rankingView.setTitulo(getResources().getString(R.string.ranking_general));
            GameApi.getInstance().getRankingGeneralLive(new HttpRequestTask.HttpCallback<List<Player>>() {
                @Override
                public void onSuccess(List<Player> players) {
                    // The response has no ttl, so no expiration time is set, unlike the weekly and
                    // monthly pages.
                    rankingView.setJugadores(players);
                    rankingView.stopLoading();
                }

                @Override
                public void onFailure(String msg, Exception e) {
                    if(getContext() != null){
                        ToastHelper.showIcon(getContext().getApplicationContext(), getResources().getString(R.string.jugadores_no_obtenidos), 0);
                    }
                    rankingView.stopLoading();
                }
            });
            return rankingView;
        }

        @Override
        public void onTick(long seconds) {
            // The view gets the seconds even though this page never sets an expiration time.
            rankingView.updateElapsed(seconds);
        }
    }
}
