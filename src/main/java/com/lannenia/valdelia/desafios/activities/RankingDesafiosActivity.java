/*
 * Shows three ranking tables (weekly, monthly and general) in a pager under a tab bar and, when
 * ads are enabled, under a banner ad. Each page builds a RankingView, loads its list from the
 * server at once, and tells the view which point total to rank by and how to fetch one player. The
 * weekly and monthly pages reload on refresh and pass the response's ttl as an expiry; the general
 * page does neither. While resumed, the activity is the app's current activity and listens on the
 * default EventBus. Each timer event pushes the seconds since the activity was created to every
 * page, and challenge and correction events only show a notice.
 */
package com.lannenia.valdelia.desafios.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.view.commons.ToastHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.callback.HttpRequestTask;
import com.bumptech.glide.Glide;
import app.model.OnlinePlayersResponse;
import app.model.Player;
import app.model.Game;
import app.service.GameApi;

import events.DesafioCorregibleEvent;
import events.DesafioCreadoEvent;
import events.DesafioGanadoEvent;
import events.DesafioTerminadoEvent;
import events.CorreccionPalabraEvent;
import app.event.TimerEvent;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import ranking.RankingView;
import ranking.TabBar;
import app.config.AppConfig;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RankingDesafiosActivity extends FragmentActivity {

    /**
     * Read once when the class loads and shared by every instance; onCreate adds the banner only
     * when it is true.
     */
    public static boolean adsEnabled = AppConfig.getInstance().isAdsEnabled();
    /**
     * Creation time of this activity instance in milliseconds; onTimerTick measures elapsed
     * seconds from it.
     */
    protected long startTime = new Date().getTime();

    /**
     * Implemented by each ranking page so onTimerTick can pass elapsed seconds to whichever pages
     * the fragment manager holds.
     */
    public interface ElapsedTimeListener {
        void updateElapsed(long elapsed);
    }

    public static class WeeklyRankingFragment extends Fragment implements ElapsedTimeListener {

        private RankingView rankingView;

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            // The listener ranks players by weekly points, fetches single players on request and
            // reloads the list on refresh.
            rankingView = new RankingView(getContext(), new RankingView.RankingListener() {
                @Override
                public long getRankingPoints(Player player) {
                    return player.getWeeklyPoints();
                }

                @Override
                public void loadPlayer(Long id, RankingView.PlayerCallback callback) {
                    // When fetching a player fails, the view's callback is never called; the page
                    // only shows a notice, and only while attached.
                    GameApi.getInstance().getPlayerById(id, new HttpRequestTask.HttpCallback<Player>() {
                        @Override
                        public void onSuccess(Player value) {
                            callback.onPlayerLoaded(value);
                        }

                        @Override
                        public void onFailure(String errorMessage, Exception e) {
                            if (getContext() != null) {
                                Toast.makeText(getContext(), getResources().getString(R.string.jugador_no_obtenido), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onRefresh() {
                    rankingView.startLoading();
                    // Refresh repeats the initial load: it replaces the list, sets the expiry from
                    // the response's ttl and stops the spinner on both outcomes.
                    GameApi.getInstance().getRankingWeekly(new HttpRequestTask.HttpCallback<OnlinePlayersResponse>() {
                        @Override
                        public void onSuccess(OnlinePlayersResponse jugadoresResponse) {
                            rankingView.setJugadores(jugadoresResponse.getPlayers());
                            rankingView.setExpirationTime(jugadoresResponse.getTtl());
                            rankingView.stopLoading();
                        }

                        @Override
                        public void onFailure(String errorMessage, Exception e) {
                            if (getContext() != null) {
                                Toast.makeText(getContext(), getResources().getString(R.string.jugadores_no_obtenidos), Toast.LENGTH_SHORT).show();
                            }
                            // Stopped even when detached, so the view does not stay in its loading
                            // state.
                            rankingView.stopLoading();
                        }
                    });
                }
            }, true);
            // Starts the spinner and loads the list at once, without waiting for a refresh.
            rankingView.startLoading();
            rankingView.setTitulo(getResources().getString(R.string.torneo_semanal));
            GameApi.getInstance().getRankingWeekly(new HttpRequestTask.HttpCallback<OnlinePlayersResponse>() {

                @Override
                public void onSuccess(OnlinePlayersResponse jugadoresResponse) {
                    rankingView.setJugadores(jugadoresResponse.getPlayers());
                    rankingView.setExpirationTime(jugadoresResponse.getTtl());
                    rankingView.stopLoading();
                }

                @Override
                public void onFailure(String errorMessage, Exception e) {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), getResources().getString(R.string.jugadores_no_obtenidos), Toast.LENGTH_SHORT).show();
                    }
                    rankingView.stopLoading();
                }
            });
            return rankingView;
        }

        /**
         * Forwards the seconds counted by the activity to the view.
         */
        @Override
        public void updateElapsed(long elapsed) {
            rankingView.updateElapsed(elapsed);
        }
    }

    public static class MonthlyRankingFragment extends Fragment implements ElapsedTimeListener {
        private RankingView rankingView;

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            // Same flow as the weekly page, but it ranks by monthly points, loads from the monthly
            // ranking, and shows alerts through ToastHelper on the application context.
            rankingView = new RankingView(getContext(), new RankingView.RankingListener() {
                @Override
                public long getRankingPoints(Player player) {
                    return player.getMonthlyPoints();
                }

                @Override
                public void loadPlayer(Long id, RankingView.PlayerCallback callback) {
                    GameApi.getInstance().getPlayerById(id, new HttpRequestTask.HttpCallback<Player>() {
                        @Override
                        public void onSuccess(Player value) {
                            callback.onPlayerLoaded(value);
                        }

                        @Override
                        public void onFailure(String errorMessage, Exception e) {
                            if (getContext() != null) {
                                ToastHelper.showAlert(getContext().getApplicationContext(), getResources().getString(R.string.jugador_no_obtenido));
                            }
                        }
                    });
                }

                @Override
                public void onRefresh() {
                    rankingView.startLoading();
                    GameApi.getInstance().getRankingMonthly(new HttpRequestTask.HttpCallback<OnlinePlayersResponse>() {
                        @Override
                        public void onSuccess(OnlinePlayersResponse jugadoresResponse) {
                            rankingView.setJugadores(jugadoresResponse.getPlayers());
                            rankingView.setExpirationTime(jugadoresResponse.getTtl());
                            rankingView.stopLoading();
                        }

                        @Override
                        public void onFailure(String errorMessage, Exception e) {
                            if (getContext() != null) {
                                ToastHelper.showAlert(getContext().getApplicationContext(), getResources().getString(R.string.jugadores_no_obtenidos));
                            }
                            rankingView.stopLoading();
                        }
                    });
                }
            }, true);
            rankingView.startLoading();
            rankingView.setTitulo(getResources().getString(R.string.torneo_mensual));
            GameApi.getInstance().getRankingMonthly(new HttpRequestTask.HttpCallback<OnlinePlayersResponse>() {

                @Override
                public void onSuccess(OnlinePlayersResponse jugadoresResponse) {
                    rankingView.setJugadores(jugadoresResponse.getPlayers());
                    rankingView.setExpirationTime(jugadoresResponse.getTtl());
                    rankingView.stopLoading();
                }

                @Override
                public void onFailure(String errorMessage, Exception e) {
                    if (getContext() != null) {
                        ToastHelper.showAlert(getContext().getApplicationContext(), getResources().getString(R.string.jugadores_no_obtenidos));
                    }
                    rankingView.stopLoading();
                }
            });
            return rankingView;
        }

        @Override
        public void updateElapsed(long elapsed) {
            rankingView.updateElapsed(elapsed);
        }

    }

    /**
     * Ranks by total points and loads only once: its refresh does nothing, and its response
     * carries no ttl, so no expiry is set.
     */
    public static class GeneralRankingFragment extends Fragment implements ElapsedTimeListener {

        RankingView rankingView;

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            rankingView = new RankingView(getContext(), new RankingView.RankingListener() {
                @Override
                public long getRankingPoints(Player player) {
                    return player.getTotalPoints();
                }

                @Override
                public void loadPlayer(Long id, RankingView.PlayerCallback callback) {
                    GameApi.getInstance().getPlayerById(id, new HttpRequestTask.HttpCallback<Player>() {
                        @Override
                        public void onSuccess(Player value) {
                            callback.onPlayerLoaded(value);
                        }

                        @Override
                        public void onFailure(String errorMessage, Exception e) {
                            if (getContext() != null) {
                                ToastHelper.showAlert(getContext().getApplicationContext(), getResources().getString(R.string.jugador_no_obtenido));
                            }
                        }
                    });
                }

                @Override
                public void onRefresh() {

                }
            }, false);
            rankingView.startLoading();
            rankingView.setTitulo(getResources().getString(R.string.ranking_general));
            // Receives a plain list of players rather than a response with a ttl.
            GameApi.getInstance().getRankingGeneral(new HttpRequestTask.HttpCallback<List<Player>>() {
                @Override
                public void onSuccess(List<Player> value) {
                    rankingView.setJugadores(value);
                    rankingView.stopLoading();
                }

                @Override
                public void onFailure(String errorMessage, Exception e) {
                    if (getContext() != null) {
                        ToastHelper.showAlert(getContext().getApplicationContext(), getResources().getString(R.string.jugadores_no_obtenidos));
                    }
                    rankingView.stopLoading();
                }
            });
            return rankingView;
        }

        @Override
        public void updateElapsed(long elapsed) {
            rankingView.updateElapsed(elapsed);
        }

    }

    HttpRequestTask.HttpCallback<Game> desafioCallback = new HttpRequestTask.HttpCallback<Game>() {
        @Override
        public void onSuccess(Game game) {
        }

        @Override
        public void onFailure(String errorMessage, Exception e) {
            Toast.makeText(RankingDesafiosActivity.this, getResources().getString(R.string.desafio_no_obtenido), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Static, unlike the profile adapter, since no page here needs the activity. Positions are
     * weekly at 0, monthly at 1 and general at 2, matching the tab bar.
     */
    public static class RankingPagerAdapter extends FragmentPagerAdapter {

        public RankingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {

                case 0:
                    WeeklyRankingFragment fragment = new WeeklyRankingFragment();
                    return fragment;

                case 1:
                    MonthlyRankingFragment monthlyRankingFragment = new MonthlyRankingFragment();
                    return monthlyRankingFragment;

                case 2:
                    GeneralRankingFragment generalRankingFragment = new GeneralRankingFragment();
                    return generalRankingFragment;

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    private RankingPagerAdapter pagerAdapter;
    private ViewPager pager;
    private TabBar headerView;
    private AdView adView;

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
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final LinearLayout layout = new LinearLayout(RankingDesafiosActivity.this);
        layout.setOrientation(LinearLayout.VERTICAL);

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

        // Added before the tab bar, so the banner sits above it in the vertical layout.
        if (adsEnabled) {
            adView = new AdView(getApplicationContext());
            adView.setAdUnitId(AppConfig.getInstance().getBannerAdUnitId());
            adView.setAdSize(AdSize.SMART_BANNER);
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.addView(adView, viewParams);
            // Reads back the params passed to addView to add a bottom margin of one percent of
            // screen height; for example, a 1920 px screen gives 1920 / 100 = 19 px with integer
            // division.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adView.getLayoutParams();
            lp.setMargins(0, 0, 0, getResources().getDisplayMetrics().heightPixels / 100);
            adView.loadAd(new AdRequest.Builder().build());
        }
        // Each tab selects its page by the adapter position, so the tab listener and getItem must
        // stay in the same order.
        headerView = new TabBar(this, new TabBar.TabListener() {
            @Override
            public void onGeneralTab() {
                pager.setCurrentItem(2);
            }

            @Override
            public void onMonthlyTab() {
                pager.setCurrentItem(1);
            }

            @Override
            public void onWeeklyTab() {
                pager.setCurrentItem(0);
            }
        });

        layout.addView(headerView);

        setContentView(layout);

        pagerAdapter = new RankingPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.ranking_pager);
        // With three pages, a limit of 2 keeps every page created whichever one is shown, so all
        // three load up front and all receive timer ticks.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);

    }

    @Override
    protected void onDestroy() {
        clearSelectedChallenge();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        ValdeLiaApp.getInstance().setRefreshMode(0);
        // Pairs with the register in onResume, so timer and challenge events are not handled while
        // paused.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ValdeLiaApp.getInstance().setCurrentActivity(this);
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerTick(TimerEvent event) {
        // Converts milliseconds since creation to whole seconds; for example, 125400 ms gives 125.
        long elapsed = (new Date().getTime() - startTime) / 1000;
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        // Sends the same value to each fragment in the manager that is a ranking page and skips
        // any other fragment.
        for (Fragment fragment : fragments) {
            if (fragment instanceof RankingDesafiosActivity.ElapsedTimeListener) {
                ((RankingDesafiosActivity.ElapsedTimeListener) fragment).updateElapsed(elapsed);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCorreccionPalabraEvent(CorreccionPalabraEvent event) {
        ToastHelper.showCorrectionNotice(getApplicationContext(), event);
    }

    /**
     * Unlike the profile screen, challenge events here only show a notice and load nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCorregibleEvent(DesafioCorregibleEvent event) {
        ToastHelper.showChallengeFix(getApplicationContext(), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCreadoEvent(DesafioCreadoEvent event) {
        ToastHelper.showChallengeSent(getApplicationContext(), event.getPlayerName(), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioGanadoEvent(DesafioGanadoEvent event) {
        ToastHelper.showChallengeWon(getApplicationContext(), event);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioTerminadoEvent(DesafioTerminadoEvent event) {
        ToastHelper.showChallengeEnded(getApplicationContext(), event);
    }

}
