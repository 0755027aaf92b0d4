/*
 * Shows a round's outcome in two states. While players are still answering, it shows a count of
 * answered players over seated players, a timer and a face image. Once all have answered, it shows
 * a table of active players ordered by round score and a face chosen by whether the current player
 * matches the top score. refresh reads the game from the host's listener, switches between the two
 * states and reports the visible state back to the host. The resultsShown flag builds the table
 * once per round, until the game leaves the all-answered state or reset is called.
 */
package com.lannenia.valdelia.live.view.puntajesRonda;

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

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.ConfirmView;
import app.core.IdGenerator;
import app.core.ThemeResources;
import app.game.GameManager;
import app.game.PlayerState;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stacks a title, a hidden confirm button, the waiting panel and the results panel vertically, in
 * that order; refresh keeps only one panel visible at a time.
 */
public class RoundScoresView extends LinearLayout {
    private LinearLayout resultsLayout;
    private LinearLayout waitingLayout;
    private TextView counterText;
    private TableLayout scoreTable;
    private ConfirmView okButton;
    /**
     * Field initializers run after super(context), so getContext is already valid here.
     */
    private Typeface typeface = ThemeResources.getInstance().getNunitoTypeface(getContext());
    /**
     * Base units for the sizes: unitWidth is 1% of the smaller screen side, and unitHeight is 1%
     * of the screen height, used only for some vertical margins.
     */
    private float unitWidth;
    private float unitHeight;
    private int textColor = ThemeResources.getInstance().getBlueColor();
    /**
     * True once the results table has been built for the current round; it stops refresh from
     * rebuilding the table on every call.
     */
    private boolean resultsShown;
    private RoundScoresHost host;
    /**
     * Face image in the results panel that setUp swaps according to the current player's standing.
     */
    private ImageView faceView;

    @SuppressLint("NewApi")
    public RoundScoresView(Context context, RoundScoresHost host) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        this.host = host;

        waitingLayout = new LinearLayout(context);
        waitingLayout.setOrientation(LinearLayout.VERTICAL);
        waitingLayout.setId(IdGenerator.nextId());

        resultsLayout = new LinearLayout(context);
        resultsLayout.setOrientation(LinearLayout.VERTICAL);
        resultsLayout.setId(IdGenerator.nextId());

        // Size unit: 1% of the screen width, capped at 1% of the screen height
        unitWidth = getResources().getDisplayMetrics().widthPixels / 100.0F;
        unitHeight = getResources().getDisplayMetrics().heightPixels / 100.0F;

        // For example, a 1920 by 1080 landscape screen first gives 19.2, which exceeds 10.8, so
        // unitWidth becomes 10.8, the same as unitHeight.
        if(unitWidth > getResources().getDisplayMetrics().heightPixels / 100.0F) unitWidth = getResources().getDisplayMetrics().heightPixels / 100.0F;

        com.bumptech.glide.Glide.with(getContext())
                .load(R.drawable.papel1)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable res, com.bumptech.glide.request.transition.Transition<? super Drawable> animation) {
                        setBackground(res);
                    }

                    @Override
                    public void onLoadCleared(Drawable res) {

                    }
                });

        // Animates the layout changes when the panels and the confirm button switch between GONE
        // and VISIBLE.
        setLayoutTransition(new LayoutTransition());

        AutoResizeTextView textView;

        textView = new AutoResizeTextView(context);
        textView.setId(IdGenerator.nextId());
        textView.setText(R.string.resultados_titulo);
        textView.setGravity(Gravity.CENTER);
        // 15 units tall, for example 162 px when unitWidth is 10.8.
        textView.setHeight((int) (15f * unitWidth));
        textView.setBackgroundColor(0);
        textView.setTypeface(this.typeface);
        textView.setTextColor(textColor);
        textView.setMinTextSize(1);
        textView.setPadding((int) (4f* unitWidth), 0, (int) (4f* unitWidth), 0);
        addView(textView);

        okButton = new ConfirmView(context);
        okButton.setId(IdGenerator.nextId());
        okButton.setVisibility(GONE);
        addView(okButton);
        ((LayoutParams) okButton.getLayoutParams()).gravity = Gravity.CENTER;
        okButton.setLayoutParams((LayoutParams) okButton.getLayoutParams());

        addView(waitingLayout);
        addView(resultsLayout);
        // Starts in the waiting state; refresh switches the panels.
        resultsLayout.setVisibility(GONE);

        textView = new AutoResizeTextView(context);
        textView.setId(IdGenerator.nextId());
        textView.setText(R.string.resultados_esperando_jugadores);
        textView.setGravity(Gravity.CENTER);
        textView.setHeight((int) (12f * unitWidth));
        textView.setBackgroundColor(0);
        textView.setTypeface(this.typeface);
        textView.setTextColor(textColor);
        textView.setPadding((int) (4f* unitWidth), 0, (int) (4f* unitWidth), 0);
        waitingLayout.addView(textView);
        ((LayoutParams) textView.getLayoutParams()).setMargins(0, (int) (10 * unitHeight), 0, (int) unitHeight);
        ((LayoutParams) textView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams((LayoutParams) textView.getLayoutParams());

        float scale = unitWidth;
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setId(IdGenerator.nextId());
        com.bumptech.glide.Glide.with(getContext())
                .load(R.drawable.timer_256)
                .into(imageView);
        waitingLayout.addView(imageView);
        // The timer is 50 units square, for example 540 px at a unitWidth of 10.8.
        imageView.getLayoutParams().width = (int) (50 * scale);
        imageView.getLayoutParams().height = (int) (50 * scale);
        ((LayoutParams) imageView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

        counterText = new AutoResizeTextView(context);
        counterText.setId(IdGenerator.nextId());
        counterText.setGravity(Gravity.CENTER);
        counterText.setHeight((int) (12f * unitWidth));
        counterText.setBackgroundColor(0);
        counterText.setTypeface(this.typeface);
        counterText.setTextColor(textColor);
        // Shows the responded/players count that refresh writes.
        waitingLayout.addView(counterText);
        ((LayoutParams) counterText.getLayoutParams()).setMargins(0, (int) (2 * unitHeight), 0, (int) (5 * unitHeight));
        ((LayoutParams) counterText.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        counterText.setLayoutParams((LayoutParams) counterText.getLayoutParams());

        scoreTable = new TableLayout(context);
        resultsLayout.addView(scoreTable);
        // Called after addView because setTopMargin and centerTable cast the params that
        // resultsLayout assigned.
        setTopMargin(scoreTable, (int) (10f * unitWidth));
        centerTable(scoreTable);

        imageView = new ImageView(context);
        imageView.setId(IdGenerator.nextId());
        com.bumptech.glide.Glide.with(getContext())
                .load(R.drawable.cara2_128)
                .into(imageView);
        resultsLayout.addView(imageView);
        imageView.getLayoutParams().width = (int) (15f * unitWidth);
        imageView.getLayoutParams().height = (int) (15f * unitWidth);
        ((LayoutParams) imageView.getLayoutParams()).gravity = Gravity.RIGHT;
        ((LayoutParams) imageView.getLayoutParams()).setMargins(0, (int) (3f * unitWidth), (int) (3f * unitWidth), (int) (3f * unitWidth));
        // Kept so that setUp can swap its image; the waiting panel's face below is not stored.
        faceView = imageView;

        imageView = new ImageView(context);
        imageView.setId(IdGenerator.nextId());
        com.bumptech.glide.Glide.with(getContext())
                .load(R.drawable.cara1_128)
                .into(imageView);
        waitingLayout.addView(imageView);
        imageView.getLayoutParams().width = (int) (15f * unitWidth);
        imageView.getLayoutParams().height = (int) (15f * unitWidth);
        ((LayoutParams) imageView.getLayoutParams()).gravity = Gravity.RIGHT;
        ((LayoutParams) imageView.getLayoutParams()).setMargins(0, (int) (3f * unitWidth), (int) (3f * unitWidth), (int) (3f * unitWidth));
    }

    /**
     * Centers the table and lets it take its content width, which is the sum of its column widths.
     */
    private void centerTable(TableLayout tableLayout) {
        ((LayoutParams) tableLayout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) tableLayout.getLayoutParams()).width = LayoutParams.WRAP_CONTENT;
        tableLayout.setLayoutParams((LayoutParams) tableLayout.getLayoutParams());
    }

    /**
     * One row per player: a medal image if locked, otherwise a transparent spacer, then the name
     * and the score. The columns are 9, 55 and 22 units wide, for example 97, 594 and 237 px at a
     * unitWidth of 10.8.
     */
    private TableRow buildScoreRow(Context context, String playerName, int roundScore, boolean locked) {
        TableRow tableRow = new TableRow(context);

        ImageView imageView = new ImageView(context);
        imageView.setId(IdGenerator.nextId());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if(locked) {
            com.bumptech.glide.Glide.with(context)
                    .load(R.drawable.medalla)
                    .into(imageView);
        } else {
            imageView.setBackgroundColor(0);
        }
        tableRow.addView(imageView);
        // Locked rows use a taller 12.06-unit cell for the medal, for example 130 px against 108
        // px at a unitWidth of 10.8.
        imageView.getLayoutParams().height = (int) (unitWidth * (locked ? 12.06 : 10));
        imageView.getLayoutParams().width = (int) (unitWidth * 9);

        AutoResizeTextView textView = new AutoResizeTextView(context);
        textView.setId(IdGenerator.nextId());
        textView.setText(playerName);
        textView.setMinTextSize(4);
        textView.setMaxLines(1);
        textView.setWidth((int) (unitWidth * 55));
        textView.setHeight((int) (unitWidth * 12));
        textView.setPadding(0, (int) (unitWidth), (int) (3* unitWidth), (int) (unitWidth));
        textView.setTypeface(this.typeface);
        textView.setTextColor(textColor);
        tableRow.addView(textView);

        textView = new AutoResizeTextView(context);
        textView.setId(IdGenerator.nextId());
        textView.setText(""+roundScore);
        textView.setGravity(Gravity.RIGHT);
        textView.setMinTextSize(4);
        textView.setMaxLines(1);
        textView.setPadding((int) (5* unitWidth), (int) (unitWidth), 0, (int) (unitWidth));
        textView.setWidth((int) (unitWidth * 22));
        textView.setHeight((int) (unitWidth * 12));
        textView.setTypeface(this.typeface);
        textView.setTextColor(textColor);
        tableRow.addView(textView);
        return tableRow;
    }

    /**
     * Sets the given top margin plus a 2-unit bottom margin and centers the view; the view must
     * already be in a LinearLayout.
     */
    private void setTopMargin(View view, int topMargin) {
        ((LayoutParams) view.getLayoutParams()).setMargins(0, topMargin, 0, (int) (2f* unitWidth));
        ((LayoutParams) view.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams((LayoutParams) view.getLayoutParams());
    }

    /**
     * There are three cases. If all players have answered and the results are not yet shown, the
     * table is built once; if all have answered and the results are already shown, nothing
     * happens; otherwise the waiting panel shows with a fresh count. A null game leaves the view
     * unchanged.
     */
    public void refresh() {
        GameManager game = host.getListener().getGame();
        if (game == null) return;
        if (game.allAnswered() && !resultsShown) {
            resultsShown = true;
            waitingLayout.setVisibility(GONE);
            resultsLayout.setVisibility(VISIBLE);
            // Clearing first stops rows from an earlier round from staying under the new ones.
            scoreTable.removeAllViews();
            setUp(getContext());
            host.setResultsVisible(true);
        } else if (!game.allAnswered()) {
            resultsShown = false;
            waitingLayout.setVisibility(VISIBLE);
            resultsLayout.setVisibility(GONE);
            // The numerator counts every player marked answered, and the denominator only those
            // with a slot; for example, three seated players of whom two have answered show "2/3".
            int players = 0, responded = 0;
            for (PlayerState playerState : game.players.values()) {
                if (playerState.answered) responded++;
                if (playerState.hasSlot()) players++;
            }
            counterText.setText(String.format("%d/%d", responded, players));
            host.setResultsVisible(false);
        }
    }

    /**
     * Lists the active players by descending round score, adds one row each, then picks the face
     * image. It expects an empty table, which refresh ensures by clearing it first.
     */
    protected void setUp(Context context) {
        GameManager game = host.getListener().getGame();
        if (game == null) return;
        Collection<PlayerState> playerStates = game.getActivePlayers();
        List<PlayerState> ordered = new ArrayList<PlayerState>(playerStates);
        // Sorts descending by roundScore, for example 30 before 12; Collections.sort is stable, so
        // equal scores keep their order from the copied collection.
        Collections.sort(ordered, new Comparator<PlayerState>() {
            @Override
            public int compare(PlayerState o1, PlayerState o2) {
                return o2.roundScore - o1.roundScore;
            }
        });

        for (PlayerState playerState : ordered) {
            TableRow scoreRow = buildScoreRow(context, playerState.getNombre(), playerState.roundScore, playerState.locked);
            scoreTable.addView(scoreRow);
        }

        PlayerState currentPlayer = game.getCurrentPlayer();

        // cara2 is loaded when the current player's round score equals the top score, ties
        // included; an empty list or no current player loads cara3.
        if(ordered.size() > 0 && currentPlayer != null && ordered.get(0).roundScore == currentPlayer.roundScore) {
            com.bumptech.glide.Glide.with(getContext())
                    .load(R.drawable.cara2_128)
                    .into(this.faceView);
        } else {
            com.bumptech.glide.Glide.with(getContext())
                    .load(R.drawable.cara3_128)
                    .into(this.faceView);
        }
    }

    /**
     * Clears the flag so that the next refresh with all players answered rebuilds the table.
     */
    public void reset() {
        resultsShown = false;
    }

    /**
     * Calls show on the confirm button, which starts out GONE.
     */
    public void hideOk() {
        okButton.show();
    }

    /**
     * Passes the listener to the confirm button through setClickOk.
     */
    public void setOnCLickClose(OnClickListener onCLickClose) {
        okButton.setClickOk(onCLickClose);
    }
}
