/*
 * Runs one challenge game: for each round it draws the player's next unplayed letter on a
 * letter-draw view, then flips to the word board, where the player fills categories against a
 * countdown. A ViewFlipper holds the draw view at index 0 and the board at index 1. The board's
 * end animation calls submitChallenge, which saves the round's answers from Stats and then either
 * starts another round or, once all rounds are played or the player quits, uploads or stores the
 * challenge and closes. The fields round, challenge, gameTimer and gameView are shared by these
 * callbacks and are built in onStart before any round runs. EventBus registration follows onResume
 * and onPause.
 */
package com.lannenia.valdelia.desafios.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import app.callback.HttpRequestTask;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.utils.SafeViewFlipper;
import com.lannenia.valdelia.view.commons.ToastHelper;
import com.lannenia.valdelia.lan.view.sorteo.SorteoLetterView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.model.Category;
import app.model.Game;
import app.model.Player;
import app.model.AuthRequest;
import app.model.Table;
import app.model.Game2;
import app.model.RoomInfo;

import app.valdelia.dialog.CustomTimerDialog;
import app.valdelia.dialog.GameView;
import app.valdelia.dialog.TimerDialog;

import events.DesafioCorregibleEvent;
import events.DesafioCreadoEvent;
import events.DesafioGanadoEvent;
import events.DesafioInexistenteEvent;
import events.DesafioNoCorregibleEvent;
import events.DesafioSinFrutasEvent;
import events.DesafioTerminadoEvent;
import events.DesafioVencidoEvent;
import events.LevelUpEvent;
import events.CorreccionPalabraEvent;

import stats.Stats;
import app.stats.StatsAnswer;

import app.service.ChallengeService;
import app.service.GameApi;
import app.service.WordService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.game2.GameTimer;
import facebook.FacebookConfig;
import app.config.AppConfig;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import connection.PlayedState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class JuegoDesafioActivity extends FragmentActivity {


    private AdView adView;
    /**
     * Read once, when the class loads. It decides whether onStart puts a banner above the flipper
     * and whether onResume resumes the ad.
     */
    public static boolean showAds = AppConfig.getInstance().isAdsEnabled();


    private ViewFlipper flipper;

    /**
     * One hundredth of the shorter and the longer screen side, computed in onStart.
     */
    private float unitWidth;
    private float unitHeight;

    private Player user;
    /**
     * Makes the fruit charge and the player save in saveAnswers happen at most once per screen,
     * however many rounds are played.
     */
    private boolean saved = false;
    /**
     * Set when the player confirms quitting. submitChallenge then starts no further round, and
     * saveAnswers records the full time limit.
     */
    private boolean finishing = false;
    /**
     * Taken from the intent's "sync" extra. When true, submitChallenge uploads even without a
     * server id and shows a result toast after the upload.
     */
    private boolean sync = false;
    /**
     * Set by onPass so that saveAnswers records the full time limit. It is cleared after each
     * save, so only the passed round is affected.
     */
    private boolean timeUp = false;

    /**
     * Builds one request per category that has an id and at least one Stats entry, carrying the
     * category id as connection id and the last typed word as password. Categories with no entries
     * are skipped, so an empty list means nothing was typed. onStopPressed sends this list for
     * validation.
     */
    private List<AuthRequest> buildAnswers() {
        List<AuthRequest> answers = new ArrayList<>();
        for (Category cat : challenge.getCategories()) {
            if (cat.getId() == null) {
                continue;
            }
            List<StatsAnswer> catStats = Stats.instance.getEntries(cat);
            if (catStats == null || catStats.size() <= 0) {
                continue;
            }
            AuthRequest tw = new AuthRequest();
            tw.setConnectionId(cat.getId());

            tw.setPassword(catStats.get(catStats.size() - 1).getWord());
            answers.add(tw);
        }
        return answers;
    }

    /**
     * Replaces round with a new Game2 named after the first letter still unplayed by the user. For
     * example, with "MPT" remaining the round is named "M". When nothing remains, the new round
     * keeps no name or host.
     */
    private void startRound() {
        round = new Game2();
        String pos = challenge.remainingLettersFor(user);
        if ("".equals(pos)) {
            //Ya jugo todas las letras
            return;
        }
        round.setName(Character.toString(pos.charAt(0)));
        round.setHost(user);
        Log.d("tiempos", "DesafioAct neuva ronda, su milisegPAro y letra " + round.getTime() + " " + round.getName());
    }

    /**
     * Clears the app's current activity only if it is still this screen, so an activity that
     * registered itself later is left in place.
     */
    private void clearCurrentChallenge() {
        if (equals(ValdeLiaApp.getInstance().getCurrentActivity())) {
            ValdeLiaApp.getInstance().setCurrentActivity(null);
        }
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reached from the board's end animation. It saves first, so the round count below already
     * includes the round just played. With 3 rounds required and 2 saved, another round is drawn.
     * Otherwise a challenge with a server id, or any challenge when sync is set, is uploaded. Any
     * other challenge is only marked played and stored locally.
     */
    private void submitChallenge() {
        //Guardo el estado
        saveAnswers();
        // The round count is taken for the current player, so only that player's rounds count
        // toward the limit.
        if (!this.finishing && this.challenge.countRoundsOf(GameApi.getInstance().getCurrentPlayer(this).getId()) < this.challenge.getRoundCount()) {
            startRound();

            showDraw();


        } else if (this.challenge.getServerId() != null || this.sync) {
            gameView.showLoading();
            List<Game> c = new ArrayList<Game>();
            c.add(challenge);
            ChallengeService.getInstance().uploadChallenges(this.getApplicationContext(), c, new HttpRequestTask.HttpCallback<RoomInfo[]>() {
                public void onFailure(String message, Exception ex) {
                    gameView.hideLoading();
                    ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.algo_salio_mal));
                    // On failure the fruit charged in saveAnswers is given back with the same
                    // owner flag, and the screen still closes.
                    Player player = GameApi.getInstance().getCurrentPlayer(JuegoDesafioActivity.this.getApplicationContext());
                    if (challenge != null)
                        player.addFruit(challenge.getOwner().getId().equals(player.getId()));
                    if (JuegoDesafioActivity.this != null) {
                        JuegoDesafioActivity.this.finish();
                    }
                }

                public void onSuccess(RoomInfo[] result) {
                    gameView.hideLoading();
                    ValdeLiaApp.getInstance().setRefreshMode(2);
                    if (sync) {
                        // The status of the first returned room decides the message and defaults
                        // to 1 when none comes back. A status of 0 on a rival's challenge shows
                        // the expired toast.
                        int state = (result.length > 0 ? result[0].getStatus() : 1);
                        if (challenge.getOwner() != null && challenge.getOwner().getId().equals(user.getId())) {
                            ToastHelper.showIcon(getApplicationContext(), getResources().getString(R.string.desafio_publicado), R.drawable.ic_launcher);
                        } else if (challenge.getOwner() != null && !challenge.getOwner().getId().equals(user.getId())) {
                            if (state == 0) {
                                ToastHelper.showIcon(getApplicationContext(), String.format(getResources().getString(R.string.desafio_expiro), challenge.getOwner().getNombre()), R.drawable.ic_launcher);
                            } else {
                                ToastHelper.showIcon(getApplicationContext(), String.format(getResources().getString(R.string.desafio_respondido_de), challenge.getOwner().getNombre()), R.drawable.ic_launcher);

                            }
                        } else {
                            ToastHelper.showIcon(getApplicationContext(), getResources().getString(R.string.desafio_respondido), R.drawable.ic_launcher);
                        }
                    }
                    if (JuegoDesafioActivity.this != null)
                        JuegoDesafioActivity.this.finish();
                }
            });

        } else {
            challenge.setConnection(new PlayedState());
            ChallengeService.getInstance().saveLocalChallenge(getApplicationContext(), challenge);
            JuegoDesafioActivity.this.finish();
        }
        // When quitting, the screen is closed here without waiting for the upload callbacks.
        if (this.finishing) {
            JuegoDesafioActivity.this.finish();
        }
    }

    private Game2 round;
    private Game challenge;


    private GameTimer gameTimer;
    private GameView gameView;

    private LinearLayout root;


    /**
     * Stores one Table per category. The last typed word goes into both the owner name and the
     * owner photo. The time is that entry's time or, with no entry, the full limit in milliseconds
     * (60 seconds gives 60000). The round time is also the full limit when the player quit, passed
     * or the timer ended; otherwise it is the elapsed time from Stats. The first save also marks
     * the challenge played and charges a fruit. The challenge is written locally each time.
     */
    private void saveAnswers() {
        //Guardo las respuestas de este turno
        for (Category cat : challenge.getCategories()) {
            List<StatsAnswer> catStats = Stats.instance.getEntries(cat);
            Table turn = new Table();
            turn.setCategory(cat);
            String word = (catStats != null && catStats.size() > 0 ? catStats.get(catStats.size() - 1).getWord() : "");
            turn.setOwnerName(word);
            turn.setOwnerPhoto(word);
            turn.setTime((catStats != null && catStats.size() > 0 ? catStats.get(catStats.size() - 1).getTime() : challenge.getTimeLimit() * 1000));
            // The entries list is copied into the turn; a category with no stats gets an empty one.
            turn.setEvents(catStats != null ? new ArrayList<StatsAnswer>(catStats) : new ArrayList<StatsAnswer>());
            round.putTable(cat, turn);
        }
        round.setTime((finishing || timeUp || gameTimer.isEndedEarly() || gameTimer.isEndedExact() ? challenge.getTimeLimit() * 1000 : Stats.instance.getElapsedMillis()));
        challenge.addRound(round);
        timeUp = false;
        if (!saved) {
            challenge.setConnection(new PlayedState());
            // A failure while charging the fruit is only printed, so the round is still saved.
            // Because saved stays false, the charge is tried again after the next round.
            try {
                Player player = GameApi.getInstance().getCurrentPlayer(getApplicationContext());
                player.consumeFruit(challenge.getOwner().getId().equals(player.getId()));
                saved = true;
                GameApi.getInstance().savePlayer(this, player);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        ChallengeService.getInstance().saveLocalChallenge(this, challenge);
    }

    /**
     * True while a word validation request is pending. The timer's onFinished ignores the time-out
     * while it is set, so the time-out dialog and endRound do not run over the validation result.
     */
    private boolean validating;

    /**
     * Flips to the board and starts its opening animation. Its end calls onStartFinished, which
     * starts the timer.
     */
    protected void showGame() {
        flipper.setDisplayedChild(1);
        ((GameView) flipper.getChildAt(1)).getStartAnimation().start();
    }

    /**
     * The position counts letters already played. With 5 letters and 2 remaining, the position is
     * 3 and the draw view is told round 4 of 5. With no rounds saved yet, the position stays 0 and
     * it shows round 1.
     */
    protected void showDraw() {
        flipper.setDisplayedChild(0);
        int position = 0;
        if (!challenge.getRounds().isEmpty()) {

            String dontDraw = challenge.remainingLettersFor(user);

            position = challenge.getLetters().length() - dontDraw.length() + 0; //La ronda anterior
        }
        ((SorteoLetterView) flipper.getChildAt(0)).startRound(position + 1, challenge.getLetters().length());

        // Lets the letter spin for 4 seconds before asking the draw view to stop. Its
        // onRoundFinished then flips to the board.
        new CountDownTimer(4000, 4000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                ((SorteoLetterView) flipper.getChildAt(0)).requestStop();
            }
        }.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards results to FacebookConfig, so Facebook flows started from this screen receive
        // them.
        FacebookConfig.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Only the positive button acts. The negative button shares the listener, and the switch
        // ignores it, so the dialog just closes. On yes, the round is ended and the end animation
        // leads to submitChallenge, which saves and closes because finishing is set.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        finishing = true;
                        gameTimer.stopTimer();
                        hideKeyboard();
                        gameView.endRound();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(JuegoDesafioActivity.this);
        builder.setTitle(getResources().getString(R.string.desea_terminar)).setMessage(getResources().getString(R.string.si_terminas)).setPositiveButton(getResources().getString(
                R.string.si), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to come before setContentView, which runs in onStart.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Without a current player the screen shows a session-closed alert and closes.
        try {
            user = GameApi.getInstance().getCurrentPlayer(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.sesion_cerrada));
            finish();
        }

    }

    @Override
    protected void onDestroy() {

        // The round's timer runs on while the screen is hidden and stops with the screen.
        gameTimer.stopTimer();
        clearCurrentChallenge();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so events reach this screen only while it is in
        // the foreground.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (adView != null && showAds) {
            adView.resume();
        }
        EventBus.getDefault().register(this);
        // Registered so that clearCurrentChallenge can undo it when the screen is destroyed.
        ValdeLiaApp.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The challenge and sync flag are read from the intent and the views built only on the
        // first start, so coming back to the foreground keeps the rounds already played.
        if (flipper != null) {
            return;
        }
        challenge = (Game) getIntent().getSerializableExtra("desafio");
        if (getIntent().hasExtra("sync")) {
            sync = (Boolean) getIntent().getSerializableExtra("sync");
        }

        // On a 1080x1920 portrait screen this gives 10.8 and 19.2. In landscape the values are
        // swapped, so unitWidth always holds the shorter side.
        unitWidth = getResources().getDisplayMetrics().widthPixels / 100.f;
        unitHeight = getResources().getDisplayMetrics().heightPixels / 100.f;

        if (unitWidth > getResources().getDisplayMetrics().heightPixels / 100.f) {
            unitWidth = getResources().getDisplayMetrics().heightPixels / 100.f;
            unitHeight = getResources().getDisplayMetrics().widthPixels / 100.f;
        }


        flipper = new SafeViewFlipper(this);

        // When time runs out and no validation is pending, Stats is paused, a dialog shows for 2
        // seconds and the round ends. If the timer ended early at the rival's stop and a saved
        // round for this letter has a host, the dialog shows that host's name and photo. Otherwise
        // it is the plain time-up dialog and the board shows time up.
        gameTimer = GameTimer.getInstance(new GameTimer.TimerCallback() {
            @Override
            public void onFinished() {
                if (JuegoDesafioActivity.this != null) {
                    if (!validating) {
                        // Looks up an already saved round with the current letter, which supplies
                        // the host shown in the dialog.
                        Game2 round = challenge.findRound(JuegoDesafioActivity.this.round.getName());
                        TimerDialog timer = null;
                        if (gameTimer.isEndedEarly() && round != null && round.getHost() != null) {
                            CustomTimerDialog.title = (round.getHost().getNombre());
                            CustomTimerDialog.iconUrl = (round.getHost().getFoto());
                            timer = new CustomTimerDialog(JuegoDesafioActivity.this);

                        } else {
                            timer = new TimerDialog(JuegoDesafioActivity.this);
                            if (gameView != null) {
                                gameView.showTimeUp();
                            }
                        }

                        Stats.instance.stop();
                        timer.show();
                        final TimerDialog countTimer = timer;
                        new CountDownTimer(2000, 2000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                if (countTimer != null && countTimer.isShowing())
                                    countTimer.dismiss();
                            }
                        }.start();
                        hideKeyboard();
                        gameView.endRound();
                    }
                }
            }

            @Override
            public void onTick2(long remaining, long total) {
                if (gameView != null)
                    gameView.updateTimer(remaining / 1000, total / 1000);
            }
        }, this);

        // Must run before the board and the draw view are built, because their providers read
        // round.getName().
        startRound();

        gameView = new GameView(this, new GameView.GameListener() {
            @Override
            public String getLetter() {
                return round.getName();
            }

            @Override
            public List<Category> getCategories() {
                return challenge.getCategories();
            }

            @Override
            public int getSeconds() {
                return challenge.getTimeLimit();
            }

            @Override
            public boolean isDesafio() {
                return true;
            }

            @Override
            public void onFruitSpent() {
                // Spends one fruit on the server. Both success and failure are ignored.
                GameApi.getInstance().addFruit(getApplicationContext(), -1, new HttpRequestTask.HttpCallback<Player>() {
                    @Override
                    public void onSuccess(Player result) {

                    }

                    @Override
                    public void onFailure(String message, Exception ex) {

                    }
                });

            }

            @Override
            public boolean isSpecial() {
                // The board does not ask it; no challenge is special.
                return false;
            }

            @Override
            public void onPass() {
                // Marks the pass so the saved round time is the full limit, then stops the timer
                // and ends the round.
                timeUp = true;
                gameView.lockInput();
                gameTimer.stopTimer();
                hideKeyboard();
                gameView.endRound();
            }

            @Override
            public void onStopPressed() {
                Stats.instance.stop();
                gameView.lockInput();
                final List<AuthRequest> answers = buildAnswers();
                // With no answers there is nothing to validate and the round ends here.
                if (answers.size() == 0) {
                    // nothing to validate, end the round right away
                    gameTimer.stopTimer();
                    hideKeyboard();
                    gameView.endRound();
                    return;
                }
                validating = true;
                WordService.getInstance().validateWords(answers, new HttpRequestTask.HttpCallback<List<AuthRequest>>() {
                    @Override
                    public void onSuccess(List<AuthRequest> result) {
                        validating = false;
                        // Fewer results than answers means some words were rejected. For example,
                        // 3 sent and 2 returned: the player is warned, and from level 2 up the
                        // accepted words are marked on the board by category id.
                        if (result.size() < answers.size()) {
                            /*
                                *Su respuesta fue rechazada
                               */
                            String message = JuegoDesafioActivity.this.getResources().getString(R.string.validacion_stop);
                            ToastHelper.showOrange(JuegoDesafioActivity.this.getApplicationContext(), message, R.drawable.remove_84);
                            Map<Integer, AuthRequest> validationResults = new HashMap<Integer, AuthRequest>();
                            for (AuthRequest tw : result) {
                                validationResults.put(tw.getConnectionId(), tw);
                            }
                            if (GameApi.getInstance().getCurrentPlayer(JuegoDesafioActivity.this.getApplicationContext()).getLevel().getLevelNumber() > 1) {
                                gameView.setPalabrasValidadas(validationResults);
                            }
                            // If the timer ended while validation was pending, onFinished skipped
                            // it. Finishing again now that validating is false runs the time-out
                            // handling.
                            if (gameTimer.isEndedExact() || gameTimer.isEndedEarly()) {
                                gameTimer.finish();
                            }
                            gameView.unlockInput();
                        } else {
                            gameTimer.stopTimer();
                            hideKeyboard();
                            gameView.endRound();
                        }
                    }

                    @Override
                    public void onFailure(String message, Exception ex) {
                        validating = false;
                        gameView.unlockInput();
                    }
                });
            }

        });

        gameView.setJuegoAnimationListener(new GameView.AnimationListener() {
            @Override
            public void onStartFinished() {
                // For a challenge with a server id, the timer stops at the saved round's time for
                // this letter, or at the full limit if there is none. For example, with a
                // 60-second limit and a 42000 ms saved round the call is resumeTimer(60, 42000).
                // Otherwise stopMillis stays 0 and the full limit is used. Stats is then reset and
                // started, so the elapsed time and entries belong to this round only.
                long stopMillis = 0;
                if (challenge.getServerId() != null) {
                    Game2 rivalRound = challenge.findRound(round.getName());
                    stopMillis = rivalRound != null ? rivalRound.getTime() : challenge.getTimeLimit() * 1000;
                }
                gameTimer.resumeTimer(challenge.getTimeLimit(), stopMillis == 0 ? challenge.getTimeLimit() * 1000 : stopMillis);
                Stats.instance.reset();
                Stats.instance.start();
            }

            @Override
            public void onEndFinished() {
                submitChallenge();
            }
        });

        SorteoLetterView letters = new SorteoLetterView(this);
        letters.setRondasVisibles(true);
        // The provider hands the draw view the current round's letter and the unused letters to
        // spin through.
        letters.setProvider(new SorteoLetterView.LetterProvider() {
            @Override
            public String getLetter() {
                return round.getName();
            }

            @Override
            public void onRoundFinished() {
                showGame();
            }

            @Override
            public List<String> getLetters() {
                return challenge.getUnusedLetters();
            }
        });
        // The indices matter: showDraw uses child 0 and showGame uses child 1.
        flipper.addView(letters, 0);

        flipper.addView(gameView, 1);

        // With ads on, a vertical layout puts the banner above the flipper. The banner's bottom
        // margin is 1% of the screen height, 19 px on a 1920 px screen. The wood background goes
        // on that layout, or on the flipper when there are no ads.
        if (showAds) {

            root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);

            Glide.with(getApplicationContext()).load(R.drawable.madera_media).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                    root.setBackground(resource);
                }
            });

            adView = new AdView(this.getApplicationContext());
            adView.setAdUnitId(AppConfig.getInstance().getBannerAdUnitId());
            adView.setAdSize(AdSize.SMART_BANNER);

            LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            root.addView(adView, adParams);
            ((LinearLayout.LayoutParams) adView.getLayoutParams()).setMargins(0, 0, 0, getResources().getDisplayMetrics().heightPixels / 100);
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
            root.addView(flipper);
            setContentView(root);

        } else {
            Glide.with(getApplicationContext()).load(R.drawable.madera_media).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                    flipper.setBackground(resource);
                }
            });

            setContentView(flipper);
        }
        // Stats is initialised before the first draw starts.
        Stats.instance.init();
        showDraw();
    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    /**
     * Each subscriber runs on the main thread while the screen is registered, between onResume and
     * onPause, and only shows a toast built from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCorreccionPalabraEvent(CorreccionPalabraEvent event) {
        ToastHelper.showCorrectionNotice(JuegoDesafioActivity.this.getApplicationContext(), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCorregibleEvent(DesafioCorregibleEvent event) {
        ToastHelper.showChallengeFix(JuegoDesafioActivity.this.getApplicationContext(), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCreadoEvent(DesafioCreadoEvent event) {
        ToastHelper.showChallengeSent(JuegoDesafioActivity.this.getApplicationContext(), event.getPlayerName(), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioGanadoEvent(DesafioGanadoEvent event) {
        ToastHelper.showChallengeWon(JuegoDesafioActivity.this.getApplicationContext(), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioInexistenteEvent(DesafioInexistenteEvent event) {
        // The challenge's name is filled into the format string of the message.
        ToastHelper.showAlert(JuegoDesafioActivity.this.getApplicationContext(), String.format(JuegoDesafioActivity.this.getApplicationContext().getResources().getString(R.string.desafio_no_existe), event.getChallenge().getName()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioNoCorregibleEvent(DesafioNoCorregibleEvent event) {
        ToastHelper.showAlert(JuegoDesafioActivity.this.getApplicationContext(), String.format(JuegoDesafioActivity.this.getApplicationContext().getResources().getString(R.string.desafio_cerro_correcciones), event.getChallenge().getName()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioSinFrutasEvent(DesafioSinFrutasEvent event) {
        ToastHelper.showIcon(JuegoDesafioActivity.this.getApplicationContext(), event.getMessage(JuegoDesafioActivity.this.getApplicationContext()), R.drawable.fruta_128);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioTerminadoEvent(DesafioTerminadoEvent event) {
        ToastHelper.showChallengeEnded(JuegoDesafioActivity.this.getApplicationContext(), event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioVencidoEvent(DesafioVencidoEvent event) {
        ToastHelper.showIcon(JuegoDesafioActivity.this.getApplicationContext(), String.format(JuegoDesafioActivity.this.getApplicationContext().getResources().getString(R.string.desafio_expiro), event.getChallenge().getName()), R.drawable.clock_128);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNuevoNivelEvent(LevelUpEvent event) {
        ToastHelper.showLevelUp(JuegoDesafioActivity.this.getApplicationContext(), event);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


}
