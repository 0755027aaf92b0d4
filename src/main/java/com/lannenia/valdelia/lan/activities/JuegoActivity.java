/*
 * Runs the LAN game screen: it builds one screen per game state inside a flipper, wires the letter
 * draw and the board to read the letter, letters, categories and time from the shared
 * LanGameManager, and passes the board's stop and the host's play and gear taps back to it.
 * onCreate must finish building before the manager uses the screen, so the activity attaches
 * itself and shows the manager's current state only after every child and both buttons exist, and
 * only then asks the manager to reconnect. The manager then moves the screen with setState, reads
 * screens with getView, and the screen detaches itself when destroyed.
 */
package com.lannenia.valdelia.lan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.lan.view.puntajesRonda.MedalsDialog;
import com.lannenia.valdelia.lan.view.puntajesRonda.RoundScoresLayout;
import com.lannenia.valdelia.lan.view.sorteo.SorteoLetterView;
import com.lannenia.valdelia.utils.SafeViewFlipper;

import java.util.ArrayList;
import java.util.List;

import actions.ActionIds;
import actions.Actions;
import app.mode.Refreshable;
import app.model.Category;
import app.round.RoundView;
import app.valdelia.dialog.CustomTimerDialog;
import app.valdelia.dialog.GameView;
import app.valdelia.dialog.TimerDialog;
import app.view.settings.LobbyView;
import game.lan.LanGameManager;

/**
 * The LAN game screen. Lobby, letter draw, board, round review and round scores sit in a flipper
 * at their Actions index, and LanGameManager drives them through getView, setState and
 * showDialog. Opening it starts the connection the connectivity dialogs prepared; a lost one
 * closes it with result 123 and the reason in "msg". In the lobby the host also gets the play
 * and settings buttons.
 */
public class JuegoActivity extends Activity {

    /**
     * Null until onCreate has run; getView checks for that, but setState and onBackPressed assume
     * it is set.
     */
    private ViewFlipper viewFlipper;
    /**
     * Shown only while the lobby is displayed and this device is the host; setState needs both
     * buttons to exist.
     */
    private View playButton;
    private View gearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which runs at the end of this method; the platform
        // refuses title changes once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        final LanGameManager manager = LanGameManager.getInstance();
        // The application context, not this activity, goes to the singleton manager, since the
        // manager outlives each game screen.
        manager.setContext(getApplicationContext());

        viewFlipper = new SafeViewFlipper(this);
        // A column as long as its players: the scroll measures it at its own height.
        ScrollView lobby = new ScrollView(this);
        lobby.addView(new LobbyView(this));
        // Each screen is inserted at its Actions index, and ViewGroup rejects an index beyond the
        // current child count, so these adds keep the order of those indices.
        viewFlipper.addView(lobby, Actions.LOBBY);
        SorteoLetterView sorteo = new SorteoLetterView(this);
        sorteo.setProvider(new SorteoLetterView.LetterProvider() {
            @Override
            public String getLetter() {
                return manager.game.getLetter();
            }

            @Override
            public List<String> getLetters() {
                // A copy: the draw adds the round's letter to the list it gets.
                return new ArrayList<>(manager.game.getLetters());
            }

            @Override
            public void onRoundFinished() {
                // The draw hands over to the board through the manager rather than by flipping
                // here, so the manager's state and the shown screen stay the same.
                manager.setGameState(Actions.GAME);
            }
        });
        viewFlipper.addView(sorteo, Actions.DRAW);
        // No hints and no pass in a LAN round: the stop button ends it for everyone.
        viewFlipper.addView(new GameView(this, new GameView.GameListener() {
            @Override
            public String getLetter() {
                return manager.game.getLetter();
            }

            @Override
            public List<Category> getCategories() {
                return manager.game.getCategories();
            }

            @Override
            public int getSeconds() {
                // The manager's game time, passed on as the board's seconds.
                return manager.game.time;
            }

            @Override
            public boolean isDesafio() {
                return false;
            }

            @Override
            public void onFruitSpent() {
            }

            @Override
            public boolean isSpecial() {
                return false;
            }

            @Override
            public void onPass() {
            }

            @Override
            public void onStopPressed() {
                // The stop button ends the countdown for the whole room through the manager.
                manager.finishCountdown();
            }
        }), Actions.GAME);
        viewFlipper.addView(new RoundView(this), Actions.ROUND);
        viewFlipper.addView(new RoundScoresLayout(this), Actions.SCORES);

        RelativeLayout root = new RelativeLayout(this);
        root.addView(viewFlipper);
        // One hundredth of the shorter screen side: on a 1080 by 2340 px screen that is 10.8, so
        // each corner button is 216 px square, a fifth of the width.
        float scale = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) / 100f;
        playButton = addCornerButton(root, R.drawable.btn_play_256, RelativeLayout.ALIGN_PARENT_RIGHT, scale);
        // Play starts the manager's countdown, which leads to the letter draw.
        playButton.setOnClickListener(v -> manager.startCountdown());
        gearButton = addCornerButton(root, R.drawable.btn_gear_256, RelativeLayout.ALIGN_PARENT_LEFT, scale);
        gearButton.setOnClickListener(v -> manager.openLanSettings());
        root.setBackgroundResource(R.drawable.madera_media);
        setContentView(root);

        // Attached and shown at the manager's present state before reconnect runs, so a screen
        // opened again mid-game starts on the manager's current state rather than the lobby.
        manager.attachActivity(this);
        setState(manager.getState());
        manager.reconnect();
    }

    /**
     * Adds a square image button, 20 scale units on a side, to the bottom corner on the given
     * side; Glide loads the drawable into it, so the image may appear after the view does.
     */
    private View addCornerButton(RelativeLayout root, int drawable, int side, float scale) {
        ImageView button = new ImageView(this);
        Glide.with(getApplicationContext()).load(drawable).into(button);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (20 * scale), (int) (20 * scale));
        params.addRule(side);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(button, params);
        return button;
    }

    /**
     * Null until onCreate has built the screens; the lobby is the one inside its scroll.
     */
    public View getView(int action) {
        // ViewGroup.getChildAt also gives null for an index outside the children.
        View view = viewFlipper != null ? viewFlipper.getChildAt(action) : null;
        return view instanceof ScrollView ? ((ScrollView) view).getChildAt(0) : view;
    }

    public void setState(int action) {
        // Animations are set only when the shown child changes, so a first call that keeps the
        // current child shows it without sliding; once set they stay on the flipper for every
        // later change.
        if (viewFlipper.getDisplayedChild() != action) {
            viewFlipper.setInAnimation(this, R.anim.left_in);
            viewFlipper.setOutAnimation(this, R.anim.left_out);
        }
        viewFlipper.setDisplayedChild(action);
        // Both buttons share one visibility: visible for the host in the lobby, gone for a joiner
        // and on every other screen.
        int hostButtons = action == Actions.LOBBY && LanGameManager.getInstance().isHost() ? View.VISIBLE : View.GONE;
        playButton.setVisibility(hostButtons);
        gearButton.setVisibility(hostButtons);
    }

    /**
     * Called once the connection is gone: the screen goes back to an empty lobby.
     */
    public void resetGame() {
        // Goes through the manager rather than setState, so the manager's state follows the screen
        // back to the lobby.
        LanGameManager.getInstance().setGameState(Actions.LOBBY);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        if (id == 8) {
            dialog = new MedalsDialog(this);
        } else if (id == 10) {
            dialog = new CustomTimerDialog(this);
        } else if (id == ActionIds.ROUND_DIALOG) {
            dialog = new TimerDialog(this);
        } else {
            // Any other id gets Activity's default, which gives no dialog.
            return super.onCreateDialog(id);
        }
        // Built anew for each showing, so it shows the round and the player it is about.
        dialog.setOnDismissListener(d -> removeDialog(id));
        return dialog;
    }

    /**
     * A game screen asks first, since its bar's OK leaves the room; the lobby goes back to the
     * menu and keeps the room, and the letter draw can't be left.
     */
    @Override
    public void onBackPressed() {
        View current = viewFlipper.getCurrentView();
        if (current instanceof Refreshable) {
            ((Refreshable) current).reset();
        } else if (!(current instanceof SorteoLetterView)) {
            // Screens that are neither Refreshable nor the draw let the activity finish the usual
            // way.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the manager no longer holds this destroyed screen; the next JuegoActivity
        // attaches itself again in its onCreate.
        LanGameManager.getInstance().detachActivity(this);
    }
}
