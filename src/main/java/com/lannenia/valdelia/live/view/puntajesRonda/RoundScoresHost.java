/*
 * Lays out a live room's round scores: a RoundScoresView inside a padded, horizontally centred
 * LinearLayout, wrapped in a ScrollView that fills the host, with a next button laid over the
 * bottom that forwards clicks to the Callbacks given at construction. The scores view is built
 * with this host as its second argument. The host exposes getListener and setResultsVisible so
 * that callers can reach the Callbacks and the next button.
 */
package com.lannenia.valdelia.live.view.puntajesRonda;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.Displayable;

import app.core.IdGenerator;
import app.game.GameManager;
import app.mode.ActivityCallbacks;
import app.mode.Refreshable;

/**
 * Round scores screen of a live room: the scores panel in a scroll view and a next button at the
 * bottom, shown once the panel shows the scores (the live twin of the LAN RoundScoresLayout).
 */
public class RoundScoresHost extends RelativeLayout implements Refreshable, ActivityCallbacks, Displayable {

    private final RoundScoresView scoresView;
    private final ImageView nextButton;
    private final Callbacks listener;

    public interface Callbacks {
        void onNext();

        GameManager getGame();
    }

    public RoundScoresHost(Context context, Callbacks listener) {
        super(context);
        this.listener = listener;
        // A square screen counts as landscape, so the next button then goes to the right corner.
        boolean isPortrait = getResources().getDisplayMetrics().widthPixels < getResources().getDisplayMetrics().heightPixels;
        // For a 1080x1920 portrait screen, heightUnit is 19.2 and unit is 10.8. That gives 192 px
        // top and 288 px bottom padding, a 1080 px wide container and a 270 px square button.
        float heightUnit = getResources().getDisplayMetrics().heightPixels / 100f;
        float unit = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) / 100f;

        scoresView = new RoundScoresView(context, this);
        scoresView.setId(IdGenerator.nextId());
        LinearLayout container = new LinearLayout(context);
        container.setId(IdGenerator.nextId());
        container.addView(scoresView);
        container.setPadding(0, (int) (10 * heightUnit), 0, (int) (15 * heightUnit));
        ScrollView scrollView = new ScrollView(context);
        scrollView.setId(IdGenerator.idFor("puntajesRondaLive.scroll"));
        scrollView.addView(container);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The cast holds because ScrollView, a FrameLayout, gave the child FrameLayout params in
        // addView; reading them before that call would yield null.
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        containerParams.gravity = Gravity.CENTER_HORIZONTAL;
        containerParams.width = (int) (100 * unit);
        container.setLayoutParams(containerParams);
        // This works only after container.addView, which gave the scores view its LinearLayout
        // params.
        scoresView.getLayoutParams().width = (int) (100 * unit);

        nextButton = new ImageView(context);
        nextButton.setId(IdGenerator.nextId());
        Glide.with(getContext()).load(R.drawable.btn_netx_256).into(nextButton);
        nextButton.setOnClickListener(v -> listener.onNext());
        // INVISIBLE rather than GONE, so the button keeps its place at the bottom while hidden.
        nextButton.setVisibility(INVISIBLE);
        LayoutParams buttonParams = new LayoutParams((int) (25 * unit), (int) (25 * unit));
        buttonParams.addRule(isPortrait ? CENTER_HORIZONTAL : ALIGN_PARENT_RIGHT);
        buttonParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(nextButton, buttonParams);
    }

    public Callbacks getListener() {
        return listener;
    }

    /** The next button is offered only while the scores are on show. */
    public void setResultsVisible(boolean visible) {
        nextButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public void display() {
        // Unlike show, this refreshes without resetting the scores view first.
        scoresView.refresh();
    }

    /** Shows the room's scores afresh: a table built for an earlier round is built again. */
    public void show() {
        scoresView.reset();
        scoresView.refresh();
    }

    /** The close button asks for confirmation before leaving the room. */
    @Override
    public void reset() {
        scoresView.hideOk();
    }

    public void setOnCLickClose(OnClickListener onCLickClose) {
        scoresView.setOnCLickClose(onCLickClose);
    }

    /**
     * Nothing is done when the activity resumes or pauses.
     */
    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }
}
