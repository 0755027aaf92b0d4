/*
 * Arranges player cards in a fixed grid of four horizontal rows with at most three cards per row,
 * and rejects a card whose player equals one already shown. jugadores is the authoritative order;
 * the rows mirror it after layoutRows, while currentRow and filaIndex track where addToRow places
 * the next card. On API 21 and above, adding or removing a card runs an Explode transition on the
 * root view, and when it ends, an AutoTransition re-packs the remaining cards into rows via
 * layoutRows. Below API 21, removal re-packs at once without animation.
 */
package com.lannenia.valdelia.desafios.view.creacion;

import android.content.Context;
import android.os.Build;
import android.transition.AutoTransition;
import android.transition.Explode;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.model.Player;

import app.rating.PlayerCardView;

import interpolation.CurveInterpolator;

import java.util.ArrayList;
import java.util.List;

public class PanelJugadoresView extends LinearLayout {

    /**
     * Display order of the cards; layoutRows rebuilds the rows from this list alone.
     */
    protected List<PlayerCardView> jugadores = new ArrayList<PlayerCardView>();
    protected LinearLayout currentRow;
    protected List<LinearLayout> filas = new ArrayList<LinearLayout>();
    Transition explodeTransition;
    /**
     * Index in filas of currentRow; addToRow advances it.
     */
    private int filaIndex = 0;

    public PanelJugadoresView(Context context) {
        super(context);
        init();
    }

    public PanelJugadoresView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setClipToPadding(false);
        setClipChildren(false);
        // Only four rows are created, so the grid holds 12 cards; a 13th addToRow would ask filas
        // for index 4 and throw IndexOutOfBoundsException.
        for (int i = 0; i < 4; ++i) {
            currentRow = new LinearLayout(getContext());
            currentRow.setOrientation(LinearLayout.HORIZONTAL);
            currentRow.setGravity(Gravity.CENTER);
            currentRow.setClipToPadding(false);
            currentRow.setClipChildren(false);
            filas.add(currentRow);
            addView(currentRow);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            explodeTransition = new Explode();
            explodeTransition.setDuration(500);
            explodeTransition.setInterpolator(new CurveInterpolator());
            explodeTransition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        Transition t = new AutoTransition();
                        t.setDuration(500);
                        t.setInterpolator(new CurveInterpolator());

                        // Only the cards are targets, so the rows themselves are not animated
                        // while the cards move into their new places.
                        for (PlayerCardView card : jugadores) {
                            t.addTarget(card);
                        }
                        TransitionManager.beginDelayedTransition(PanelJugadoresView.this, t);
                        layoutRows();
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });

        }
        // The loop left currentRow at the last row, so filling starts again from the first.
        currentRow = filas.get(0);
    }

    /**
     * Returns false and adds nothing when a card for an equal player is already present. The card
     * is hidden while it is attached and shown again after beginDelayedTransition, so on API 21
     * and above Explode sees it appear and animates it in.
     */
    public boolean addJugador(PlayerCardView card) {
        for (PlayerCardView cardExistente : jugadores) {
            if (cardExistente.getJugador().equals(card.getJugador())) {
                return false;
            }
        }
        jugadores.add(card);
        if (Build.VERSION.SDK_INT >= 21) {
            explodeTransition.addTarget(card);
        }
        card.setVisibility(View.INVISIBLE);
        addToRow(card);
        if (Build.VERSION.SDK_INT >= 21) {
            TransitionManager.beginDelayedTransition((ViewGroup) getRootView(), explodeTransition);
        }
        card.setVisibility(View.VISIBLE);
        return true;
    }

    protected void addToRow(View card) {
        // Moves to the next row once the current one holds three cards; for example, the 4th card
        // starts row 1 and the 7th starts row 2.
        if (currentRow.getChildCount() >= 3) {
            currentRow = filas.get(++filaIndex);
        }
        currentRow.addView(card);
        LayoutParams params = (LayoutParams) card.getLayoutParams();
        params.gravity = Gravity.CENTER;
    }

    // Redistributes all cards over the rows, three per row.
    protected void layoutRows() {
        // Empties every row first; addView would throw for a card that still has a parent, and the
        // check below detaches any that remain.
        for (int i = 0; i < getChildCount(); ++i) {
            LinearLayout row = (LinearLayout) getChildAt(i);
            row.removeAllViews();
        }
        filaIndex = 0;
        int i = 0;
        for (PlayerCardView card : jugadores) {
            // Switches rows before cards 0, 3, 6 and 9, so each row gets up to three cards in list
            // order.
            if (i++ % 3 == 0) {
                currentRow = (LinearLayout) getChildAt(filaIndex++);
            }
            if (card.getParent() != null) {
                ((LinearLayout) card.getParent()).removeView(card);
            }
            currentRow.addView(card);
            LayoutParams params = (LayoutParams) card.getLayoutParams();
            params.gravity = Gravity.CENTER;
        }
        // Brings filaIndex back to the row currentRow points to; for example, with four cards the
        // loop leaves it at 2 and this sets it to 1, the row holding the 4th card. With no cards
        // it ends at -1 while currentRow keeps its earlier row.
        filaIndex--;
    }

    /**
     * On API 21 and above the card is only hidden under the Explode transition; it leaves its row
     * when onTransitionEnd calls layoutRows, which rebuilds the rows without it because it is no
     * longer in jugadores.
     */
    public void removeJugador(View card) {
        jugadores.remove(card);
        if (Build.VERSION.SDK_INT >= 21) {
            TransitionManager.beginDelayedTransition((ViewGroup) getRootView(), explodeTransition);
            card.setVisibility(View.INVISIBLE);
        } else {
            layoutRows();
        }
    }

    public List<Player> getJugadores() {
        List<Player> players = new ArrayList<>();
        for (PlayerCardView card : jugadores) {
            // Casts each card's player to Player, so every card must hold a Player.
            players.add((Player) card.getJugador());
        }
        return players;
    }

    public int getCount() {
        return jugadores.size();
    }
}
