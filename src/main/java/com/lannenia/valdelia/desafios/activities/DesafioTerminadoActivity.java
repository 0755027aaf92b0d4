/*
 * Shows a finished challenge as swipeable pages: one page per character of the challenge's
 * letters, each a ChallengeView for that letter, then one results page. onCreate reads the Game
 * from the intent extra "desafio" and builds the listener that letter pages use to move to the
 * next page and to report a word. onStart builds the ViewPager and its adapter once, and advances
 * the challenge view of each letter page when it is selected, including the first page. Between
 * onResume and onPause the activity is the app's current activity and receives EventBus challenge
 * events, which it turns into toasts and challenge refreshes.
 */
package com.lannenia.valdelia.desafios.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.callback.HttpRequestTask;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.view.commons.ToastHelper;

import events.DesafioCorregibleEvent;
import events.DesafioCreadoEvent;
import events.DesafioGanadoEvent;
import events.DesafioGuardadoEvent;
import events.DesafioInexistenteEvent;
import events.DesafioNoCorregibleEvent;
import events.DesafioSinFrutasEvent;
import events.DesafioTerminadoEvent;
import events.DesafioVencidoEvent;
import events.CorreccionPalabraEvent;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;

import app.core.IdGenerator;
import app.core.ImageUtils;

import facebook.FacebookConfig;

import app.model.Game;
import app.model.Player;
import app.model.Table;

import app.service.ChallengeService;
import app.service.GameApi;
import app.service.WordService;

import app.wordreport.ChallengeView;

import app.results2.ResultsScreen;
import app.results2.ResultsView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launching intent must carry a serializable Game under "desafio": getCount and getItem read
 * game.getLetters() with no null check.
 */
public class DesafioTerminadoActivity extends FragmentActivity {
    /**
     * One percent of the shorter screen side in pixels, computed in onStart; heightUnit is one
     * percent of the longer side.
     */
    private float widthUnit;
    private float heightUnit;

    private DesafioPagerAdapter pagerAdapter;
    private ViewPager pager;
    /**
     * The challenge of this activity's own intent, set on every onCreate; the static fragment
     * classes below read it, and the listener, from their activity.
     */
    protected Game game;
    private ChallengeView.ChallengeListener challengeListener;


    private void clearActiveActivity() {
        // Clears the app-wide current activity only while it still points at this instance, so a
        // newer activity that registered itself in its own onResume is not unset by this one's
        // onDestroy.
        if (equals(ValdeLiaApp.getInstance()
                .getCurrentActivity())) {
            ValdeLiaApp.getInstance()
                    .setCurrentActivity(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, which here happens later, in onStart.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        game = (Game) getIntent()
                .getSerializableExtra("desafio");

        // One instance is shared by all letter pages. onNext moves one page right; ViewPager
        // clamps the index, so with letters "ABC" (4 pages) a call on index 3 stays at 3.
        challengeListener = new ChallengeView.ChallengeListener() {
            @Override
            public void onNext() {
                pager.setCurrentItem(pager.getCurrentItem() + 1);

            }

            @Override
            public void onChanged(Table turn, boolean valid) {
                // Only a successful report leads to a local save; a failed report triggers nothing
                // here.
                WordService.getInstance()
                        .reportWord(turn, valid, new HttpRequestTask.HttpCallback<String>() {
                            @Override
                            public void onFailure(String message, Exception exception) {
                            }

                            @Override
                            public void onSuccess(String result) {
                                // Saves the activity's game field, not the turn that was just
                                // reported.
                                ChallengeService.getInstance()
                                        .saveLocalChallenge(getApplicationContext(), game);
                            }
                        });
            }

            @Override
            public void onAccept(Game game) {

            }
        };


        FacebookConfig.getInstance()
                .init(this);


    }

    /**
     * MAIN thread mode delivers every handler on the UI thread, which the toasts need; this one
     * also has ChallengeService refresh the challenge by the event's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCorregibleEvent(DesafioCorregibleEvent event) {

        ToastHelper.showChallengeFix(getApplicationContext(), event);


        ChallengeService.getInstance()
                .refreshChallenge(event.getChallengeId());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCreadoEvent(DesafioCreadoEvent event) {

        ToastHelper.showChallengeSent(getApplicationContext(), event.getPlayerName(), null);


        ChallengeService.getInstance()
                .refreshChallenge(event.getChallengeId());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioGanadoEvent(DesafioGanadoEvent event) {

        ToastHelper.showChallengeWon(getApplicationContext(), event);


        ChallengeService.getInstance()
                .refreshChallenge(event.getChallengeId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioTerminadoEvent(DesafioTerminadoEvent event) {

        ToastHelper.showChallengeEnded(getApplicationContext(), event);


        ChallengeService.getInstance()
                .refreshChallenge(event.getChallengeId());
    }

    @Override
    protected void onDestroy() {
        clearActiveActivity();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reset to RESULT_CANCELED every time this screen leaves the foreground.
        ValdeLiaApp.getInstance()
                .setRefreshMode(Activity.RESULT_CANCELED);
        // Pairs with the register in onResume, so events reach this activity only while it is in
        // the foreground, and it is never registered twice, which EventBus rejects.
        EventBus.getDefault()
                .unregister(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault()
                .register(this);
        ValdeLiaApp.getInstance()
                .setCurrentActivity(this);


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Normalised to portrait: a 1920x1080 landscape screen first gives 19.2 and 10.8, which
        // are swapped to widthUnit 10.8 and heightUnit 19.2.
        widthUnit = getResources().getDisplayMetrics().widthPixels / 100.0F;
        heightUnit = getResources().getDisplayMetrics().heightPixels / 100.0F;
        if (widthUnit > heightUnit) {
            widthUnit = getResources().getDisplayMetrics().heightPixels / 100.0F;
            heightUnit = getResources().getDisplayMetrics().widthPixels / 100.0F;
        }

        // The pager and adapter are built once, on the first start, so returning from the
        // background keeps the page set and the page shown.
        if (pager != null) {
            return;
        }
        // Uses the activity's support FragmentManager, which also owns the pages the tag lookups
        // below search.
        pagerAdapter = new DesafioPagerAdapter(getSupportFragmentManager());

        pager = new ViewPager(this);
        // FragmentPagerAdapter tags each page "android:switcher:" + container id + ":" + position.
        // Both lookups below rebuild that tag from the same key, so they match only if idFor
        // returns the same id for that key.
        pager.setId(IdGenerator.idFor("desafioTerminadoViewPager"));
        pager.setAdapter(pagerAdapter);

        setContentView(pager);

        // The application context ties the load to the app rather than to this activity. Skipping
        // the disk cache reloads the resource each time, and the wood background is set only once
        // it is ready.
        Glide.with(getApplicationContext())
                .load(R.drawable.madera_media)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(final Drawable res, Transition<? super Drawable> transition) {
                        pager.setBackground(res);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });


        pager.setCurrentItem(0);


        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With letters "ABC", positions 0 to 2 are letter pages; position 3, the results
                // page, is skipped.
                if (position >= game.getLetters().length()) {
                    return;//estos no son fragmentos para resolver la letra
                }
                Fragment fragment = getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + IdGenerator.idFor("desafioTerminadoViewPager") + ":" + pager.getCurrentItem());
                // The lookup returns null for a page that has not been instantiated, and
                // instanceof rejects null as well as the results page.
                if (fragment instanceof LetterFragment) {
                    ((LetterFragment) fragment).advanceChallenge();
                }
            }
        });

        // No page-selected callback fires for the initial page, so this post advances page 0 after
        // the pager's first layout has created it.
        pager.post(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + IdGenerator.idFor("desafioTerminadoViewPager") + ":" + pager.getCurrentItem());
                if (fragment instanceof LetterFragment) {
                    ((LetterFragment) fragment).advanceChallenge();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCorreccionPalabraEvent(CorreccionPalabraEvent event) {
        ToastHelper.showCorrectionNotice(getApplicationContext(), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioGuardadoEvent(DesafioGuardadoEvent event) {
        ChallengeService.getInstance().refreshChallenge(event.getChallengeId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioInexistenteEvent(DesafioInexistenteEvent event) {
        ToastHelper.showAlert(getApplicationContext(), String.format(getApplicationContext().getResources()
                .getString(R.string.desafio_no_existe), event.getChallenge()
                .getName()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioNoCorregibleEvent(DesafioNoCorregibleEvent event) {
        ToastHelper.showAlert(getApplicationContext(), String.format(getApplicationContext().getResources()
                .getString(R.string.desafio_cerro_correcciones), event.getChallenge()
                .getName()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioSinFrutasEvent(DesafioSinFrutasEvent event) {
        ToastHelper.showIcon(getApplicationContext(), event.getMessage(getApplicationContext()), R.drawable.fruta_128);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioVencidoEvent(DesafioVencidoEvent event) {
        ToastHelper.showIcon(getApplicationContext(), String.format(getApplicationContext().getResources()
                .getString(R.string.desafio_expiro), event.getChallenge()
                .getName()), R.drawable.timer_256);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds pages on demand from the activity's game; FragmentPagerAdapter keeps each created
     * fragment and reuses it by position.
     */
    public class DesafioPagerAdapter extends FragmentPagerAdapter {
        private Fragment currentFragment;

        public DesafioPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the page ViewPager shows as primary; getCurrentFragment returns null until
            // the first call.
            if (getCurrentFragment() != object) {
                currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // For "ABC", position 1 gets a LetterFragment whose "letra" argument is "B"; any
            // position from 3 on gets the results page.
            if (position < game.getLetters()
                    .length()) {
                Bundle data = new Bundle();
                data.putString("letra", game.getLetters()
                        .charAt(position) + "");
                fragment = new LetterFragment();
                fragment.setArguments(data);
            } else {
                fragment = new ResultsFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {

            // One page per character plus the results page; empty letters give a single page,
            // which is the results page.
            return game.getLetters()
                    .length() + 1;
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

    }

    public static class ResultsFragment extends Fragment {
        /**
         * Shows a notice first, then captures the given view to a Uri and shares it through the
         * host activity. Any exception from capture or share is logged and shown as an error
         * toast, and the page stays open.
         */
        private void shareScreenshot(View view) {
            try {
                ToastHelper.showIcon(getContext().getApplicationContext(), getResources().getString(R.string.capturando_pantalla), R.drawable.share_128);

                ImageUtils.shareImage(ImageUtils.captureViewToUri(view, getContext()), getActivity());
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showIcon(getContext().getApplicationContext(), getResources().getString(R.string.error_compartiendo_captura), R.drawable.remove);
            }
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


            // The results screen renders the challenge of the activity that holds this page.
            return new ResultsScreen(getContext(), ((DesafioTerminadoActivity) getActivity()).game, new ResultsScreen.ScreenListener() {
                @Override
                public void onShare(View view) {
                    shareScreenshot(view);
                }

                @Override
                public void onPlayerProfile(Integer playerId, final ResultsView.PlayerProfileListener listener) {
                    // Fetches the player asynchronously; the results view gets the profile through
                    // its listener only after the request returns.
                    GameApi.getInstance()
                            .getPlayerById(playerId, new HttpRequestTask.HttpCallback<Player>() {
                                @Override
                                public void onFailure(String message, Exception exception) {
                                    // The callback may arrive after the page has been detached;
                                    // getContext() is then null, so the toast is skipped rather
                                    // than throwing.
                                    if (getContext() != null) {
                                        ToastHelper.showAlert(getContext().getApplicationContext(), getResources().getString(R.string.jugador_no_obtenido));
                                    }
                                }

                                @Override
                                public void onSuccess(Player player) {
                                    // The profile listener is called only on success, and only
                                    // while the page is still attached, as on failure.
                                    if (getContext() != null) {
                                        listener.onPlayerSelected(player);
                                    }
                                }
                            });
                }
            });

        }

    }


    /**
     * A page for one letter, hosted only by DesafioTerminadoActivity, whose game and shared
     * listener it reads through getActivity().
     */
    public static class LetterFragment extends Fragment {
        private ChallengeView challengeView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle data = getArguments();
            // Stays null when the fragment was created without arguments; getItem always sets
            // them.
            String letter = null;
            if (data != null) {
                letter = data.getString("letra");
            }

            challengeView = new ChallengeView(getContext(), letter, ((DesafioTerminadoActivity) getActivity()).game, false);
            // All letter pages of an activity share the one listener created in its onCreate.
            challengeView.setCLickListener(((DesafioTerminadoActivity) getActivity()).challengeListener);
            // Tick hidden and next shown, so the view's next action reaches the shared listener's
            // onNext to move the pager.
            challengeView.setTickVisible(false);
            challengeView.setNextVisible(true);
            return challengeView;

        }

        /**
         * Needs onCreateView to have run first, since challengeView is assigned only there.
         */
        public void advanceChallenge() {
            challengeView.advance();
        }

    }
}
