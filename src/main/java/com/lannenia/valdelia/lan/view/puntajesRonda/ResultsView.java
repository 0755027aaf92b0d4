/*
 * Panel on the LAN round-scores screen that switches between two states depending on whether the
 * current round has been scored. Before scoring it shows a waiting message, a clock, a counter and
 * a face icon. Afterwards it shows a table of the active players sorted by score and a face that
 * depends on whether the active player holds the top score. refresh picks the state and tells the
 * owning RoundScoresLayout whether its next button is visible, and setUp fills the table. Every
 * size is a multiple of a unit taken as one percent of a screen side.
 */
package com.lannenia.valdelia.lan.view.puntajesRonda;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.game2.PlayerScore;
import com.bumptech.glide.request.target.CustomTarget;
import app.core.IdGenerator;
import app.core.ThemeResources;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import game.lan.ActivePlayer;
import game.lan.LanGameManager;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.ConfirmView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResultsView extends LinearLayout {

    /**
     * One percent of the screen height in pixels, used only for the vertical margins of the
     * waiting message and counter.
     */
    private float heightUnit;

    private LinearLayout resultsLayout;
    private LinearLayout pendingLayout;

    /**
     * Owner whose next button refresh shows or hides.
     */
    private RoundScoresLayout host;

    private TableLayout table;
    private TextView counterText;
    private ConfirmView loadingIndicator;

    private Typeface typeface = ThemeResources.getInstance().getNunitoTypeface(getContext());
    private int textColor = ThemeResources.getInstance().getBlueColor();

    /**
     * Face icon of the results state; setUp swaps its drawable on each fill.
     */
    private ImageView face;

    private float unit;

    @SuppressLint("NewApi")
    public ResultsView(Context context, RoundScoresLayout host) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        this.host = host;

        pendingLayout = new LinearLayout(context);
        pendingLayout.setOrientation(LinearLayout.VERTICAL);
        pendingLayout.setId(IdGenerator.nextId());

        resultsLayout = new LinearLayout(context);
        resultsLayout.setOrientation(LinearLayout.VERTICAL);
        resultsLayout.setId(IdGenerator.nextId());

        // One percent of the screen size; the width unit is capped by the height
        unit = getResources().getDisplayMetrics().widthPixels / (float)100;
        heightUnit = getResources().getDisplayMetrics().heightPixels / (float)100;

        // The cap keeps sizes within a landscape screen: on 1920 by 1080 the width unit would be
        // 19.2 but becomes 10.8.
        if (unit > getResources().getDisplayMetrics().heightPixels / (float)100) {
            unit = getResources().getDisplayMetrics().heightPixels / (float)100;
        }

        // Paper background for the whole panel, loaded asynchronously with all disk caching
        // enabled; dontAnimate skips Glide's cross-fade.
        Glide.with(getContext())
                .load(R.drawable.papel1)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate().into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource,
                          Transition<? super Drawable> transition) {
                ResultsView.this.setBackground(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });

        // Animates changes among this view's direct children, so swapping pendingLayout and
        // resultsLayout in refresh is animated.
        setLayoutTransition(new LayoutTransition());

        AutoResizeTextView title = new AutoResizeTextView(context);
        title.setId(IdGenerator.nextId());
        title.setText(R.string.resultados_titulo);
        title.setGravity(Gravity.CENTER);
        // With unit 10.8 the title is 162 pixels high, with 43-pixel side padding.
        title.setHeight((int)(15 * unit));
        title.setBackgroundColor(0x00000000);
        title.setTypeface(typeface);
        title.setTextColor(textColor);
        title.setMinTextSize(1);
        title.setPadding((int)(4 * unit), 0, (int)(4 * unit), 0);

        addView(title);
        // The indicator starts hidden; resetSpinner, reached through the host's reset, calls its
        // show.
        loadingIndicator = new ConfirmView(context);
        loadingIndicator.setId(IdGenerator.nextId());
        loadingIndicator.setVisibility(View.GONE);
        addView(loadingIndicator);

        // addView assigned LinearLayout params, so this cast holds.
        LayoutParams spinnerParams = (LinearLayout.LayoutParams) (loadingIndicator.getLayoutParams());
        spinnerParams.gravity = Gravity.CENTER;
        loadingIndicator.setLayoutParams(spinnerParams);

        // Both state layouts stay children at all times; refresh decides which one is visible, and
        // results start hidden.
        addView(pendingLayout);
        addView(resultsLayout);

        resultsLayout.setVisibility(View.GONE);

        AutoResizeTextView message = new AutoResizeTextView(context);
        message.setId(IdGenerator.nextId());
        message.setText(R.string.resultados_esperando_jugadores);
        message.setGravity(Gravity.CENTER);
        message.setHeight((int)(12 * unit));
        message.setBackgroundColor(0x00000000);
        message.setTypeface(typeface);
        message.setTextColor(textColor);
        message.setPadding((int)(4 * unit), 0, (int)(4 * unit), 0);

        pendingLayout.addView(message);

        LayoutParams messageParams = (LinearLayout.LayoutParams) message.getLayoutParams();
        // The waiting message sits 10% of the screen height below the title and 1% above the
        // clock.
        messageParams.setMargins(0, (int)(heightUnit * 10), 0, (int)(heightUnit));
        messageParams.gravity = Gravity.CENTER_HORIZONTAL;
        message.setLayoutParams(messageParams);

        ImageView clock = new ImageView(context);
        clock.setId(IdGenerator.nextId());

        Glide.with(getContext())
                .load(R.drawable.timer_256)
                .into(clock);

        pendingLayout.addView(clock);

        // The clock is 50 units square, for example 540 pixels when unit is 10.8.
        clock.getLayoutParams().width = (int) (50 * unit);
        clock.getLayoutParams().height = (int) (50 * unit);

        ((LinearLayout.LayoutParams) clock.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

        AutoResizeTextView counterMessage = new AutoResizeTextView(context);
        counterMessage.setId(IdGenerator.nextId());
        counterMessage.setGravity(Gravity.CENTER);
        counterMessage.setHeight((int)(12 * unit));
        counterMessage.setBackgroundColor(0x00000000);
        counterMessage.setTypeface(typeface);
        counterMessage.setTextColor(textColor);

        // Kept in counterText so refresh can write the count into it.
        counterText = counterMessage;

        pendingLayout.addView(counterText);

        LayoutParams counterParams = ((LinearLayout.LayoutParams)counterText.getLayoutParams());
        counterParams.setMargins(0, (int)(heightUnit * 2), 0, (int)(heightUnit * 5));

        counterParams.gravity = Gravity.CENTER_HORIZONTAL;
        counterText.setLayoutParams(counterParams);

        table = new TableLayout(context);

        resultsLayout.addView(table);

        // Margins and alignment are applied only after the table is added, because both helpers
        // cast the params that addView creates.
        applyMargins(table, (int) (10 * unit));

        alignTable(table);

        face = new ImageView(context);
        face.setId(IdGenerator.nextId());

        Glide.with(getContext())
                .load(R.drawable.cara2_128)
                .into(face);
        resultsLayout.addView(face);
        face.getLayoutParams().width = (int) (15 * unit);
        face.getLayoutParams().height = (int) (15 * unit);

        ((LinearLayout.LayoutParams) face.getLayoutParams()).gravity = Gravity.RIGHT;
        ((LinearLayout.LayoutParams) face.getLayoutParams()).setMargins(0, (int) (3 * unit),
                (int) (3 * unit), (int) (3 * unit));

        // A second face, shown only in the waiting state, with the same size and margins as face.
        ImageView face1 = new ImageView(context);
        face1.setId(IdGenerator.nextId());

        Glide.with(getContext())
                .load(R.drawable.cara1_128)
                .into(face1);
        pendingLayout.addView(face1);
        face1.getLayoutParams().width = (int) (15 * unit);
        face1.getLayoutParams().height = (int) (15 * unit);

        ((LinearLayout.LayoutParams) face1.getLayoutParams()).gravity = Gravity.RIGHT;

        ((LinearLayout.LayoutParams) face1.getLayoutParams()).setMargins(0, (int) (3 * unit),
                                (int) (3 * unit), (int) (3 * unit));
    }

    /**
     * Centers the table and lets it take its content width, about 86 units, the sum of the three
     * cell widths each row sets.
     */
    private void alignTable(TableLayout table) {
        LinearLayout.LayoutParams tableParams =
                (LinearLayout.LayoutParams) table.getLayoutParams();

        tableParams.gravity = Gravity.CENTER_HORIZONTAL;
        tableParams.width = LayoutParams.WRAP_CONTENT;

        table.setLayoutParams(tableParams);
    }

    /**
     * Builds one table row of three cells: a medal image when hasMedal is true or a transparent
     * spacer of the same width otherwise, the player name shrunk to one line, and the
     * right-aligned score.
     */
    private TableRow createRow(Context context, String playerName, int score, boolean hasMedal) {
        TableRow row = new TableRow(context);

        ImageView view = new ImageView(context);
        view.setId(IdGenerator.nextId());
        view.setScaleType(ImageView.ScaleType.FIT_XY);

        if (hasMedal) {
            Glide.with(context)
                    .load(R.drawable.medalla)
                    .into(view);
        } else {
            view.setBackgroundColor(0x00000000);
        }

        row.addView(view);

        // Medal rows are slightly taller, 12.06 against 10 units: with unit 10.8 that is 130
        // against 108 pixels, both 97 pixels wide.
        view.getLayoutParams().height = (int) (unit * (hasMedal ? 12.06 : 10));
        view.getLayoutParams().width = (int) (unit * 9);

        AutoResizeTextView nameView = new AutoResizeTextView(context);
        nameView.setId(IdGenerator.nextId());
        nameView.setText(playerName);
        nameView.setMinTextSize(4);
        nameView.setMaxLines(1);
        nameView.setWidth((int)(55 * unit));
        nameView.setHeight((int)(12 * unit));
        nameView.setPadding(0, (int)(unit), (int)(3 * unit), (int)(unit));
        nameView.setTypeface(typeface);
        nameView.setTextColor(textColor);

        row.addView(nameView);

        AutoResizeTextView scoreView = new AutoResizeTextView(context);
        scoreView.setId(IdGenerator.nextId());
        scoreView.setText("" + score);
        scoreView.setGravity(Gravity.RIGHT);
        scoreView.setMinTextSize(4);
        scoreView.setMaxLines(1);
        scoreView.setPadding((int)(5 * unit), (int)(unit), 0, (int)(unit));
        scoreView.setWidth((int)(22 * unit));
        scoreView.setHeight((int)(12 * unit));
        scoreView.setTypeface(typeface);
        scoreView.setTextColor(textColor);

        row.addView(scoreView);

        return row;
    }

    /**
     * Sets a top margin of topMargin, a bottom margin of 2 units and horizontal centering; the
     * view must already be a child of a LinearLayout so its params are LinearLayout params.
     */
    private void applyMargins(View view, int topMargin) {
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(0, topMargin, 0, (int) (unit * 2));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams(params);
    }

    /**
     * Rebuilds the panel from the shared game state and can be called repeatedly.
     */
    public void refresh() {
        if (LanGameManager.getInstance().game.isRoundScored()) {
            pendingLayout.setVisibility(View.GONE);
            resultsLayout.setVisibility(View.VISIBLE);

            // Emptying first keeps rows from piling up across refreshes.
            table.removeAllViews();
            setUp(getContext());
            host.setNextVisible(true);
        } else {
            pendingLayout.setVisibility(View.VISIBLE);
            resultsLayout.setVisibility(View.GONE);

            // Counts run over every entry in players, not only active ones: five entries where two
            // have allCorrect set and four have a mode show 2/4.
            int count = 0;
            int total = 0;

            for (PlayerScore score: LanGameManager.getInstance().game.players.values()) {
                if (score.allCorrect) {
                    count += 1;
                }

                if (score.hasMode()) {
                    total += 1;
                }
            }

            counterText.setText("" + count + "/" + total);
            // Hidden while waiting, so the next button cannot be pressed until the round is
            // scored.
            host.setNextVisible(false);
        }
    }

    /**
     * Appends one row per active player to the table, highest score first, then picks the results
     * face.
     */
    protected void setUp(Context context) {
        Collection<PlayerScore> scores = LanGameManager.getInstance().game.getActivePlayers();
        List<PlayerScore> sortedScores = new ArrayList<>(scores);
        // Descending by score; Collections.sort is stable, so equal scores keep the order
        // getActivePlayers returned.
        Collections.sort(sortedScores, new Comparator<PlayerScore>() {
            @Override
            public int compare(PlayerScore o1, PlayerScore o2) {
                return o2.score - o1.score;
            }
        });

        for (PlayerScore score: sortedScores) {
            // The medal cell depends on each player's completed flag, not on their position in the
            // table.
            TableRow row = createRow(context, score.teamName, score.score, score.completed);
            table.addView(row);
        }

        PlayerScore myPlayer = LanGameManager.getInstance().game.players.get(ActivePlayer.getInstance().getId());

        // The active player gets cara2 when their score equals the top score, so a tie for first
        // counts; otherwise cara3, including an empty table or no score entry for the player.
        if (sortedScores.size() > 0 && myPlayer != null && sortedScores.get(0).score == myPlayer.score) {
            Glide.with(getContext())
                    .load(R.drawable.cara2_128)
                    .into(face);
        } else {
            Glide.with(getContext())
                    .load(R.drawable.cara3_128)
                    .into(face);
        }
    }

    /**
     * Called from the host's reset.
     */
    public void resetSpinner() {
        loadingIndicator.show();
    }
}
