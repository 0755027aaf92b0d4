/*
 * Screen for a LAN round's scores: a vertically scrolling ResultsView above a next button pinned
 * to the bottom edge. The layout and the ResultsView call into each other. refresh and reset are
 * passed down to the ResultsView, whose refresh calls back setNextVisible so the button shows only
 * once the round is scored. Pressing the button sends the lobby state through LanGameManager.
 */
package com.lannenia.valdelia.lan.view.puntajesRonda;

import app.mode.ActivityCallbacks;
import app.mode.Refreshable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lannenia.valdelia.R;

import app.core.IdGenerator;
import com.bumptech.glide.Glide;
import game.lan.LanGameManager;

public class RoundScoresLayout extends RelativeLayout implements Refreshable, ActivityCallbacks {

    private float heightUnit;
    private float unit;

    private ResultsView resultsView;

    ImageView nextButton;

    @SuppressLint("ClickableViewAccessibility")
    public RoundScoresLayout(Context context) {
        super(context);

        // Portrait when the screen is narrower than tall; this only decides where the next button
        // goes.
        boolean isPortrait = getResources().getDisplayMetrics().widthPixels <
                getResources().getDisplayMetrics().heightPixels;

        heightUnit = getResources().getDisplayMetrics().heightPixels / (float) 100;
        unit = getResources().getDisplayMetrics().widthPixels / (float) 100;

        // unit becomes the smaller of one percent of width and of height, so 100 units never
        // exceed either side: on a 1920 by 1080 landscape screen the content is 1080 pixels wide.
        if (unit > getResources().getDisplayMetrics().heightPixels / (float) 100) {
            unit = getResources().getDisplayMetrics().heightPixels / (float) 100;
        }

        resultsView = new ResultsView(context, this);
        resultsView.setId(IdGenerator.nextId());

        LinearLayout resultsContainer = new LinearLayout(context);
        resultsContainer.setId(IdGenerator.nextId());
        resultsContainer.addView(resultsView);

        resultsContainer.setPadding(0, (int) (10 * heightUnit), 0, (int) (15 * heightUnit));

        ScrollView scrollView = new ScrollView(context);
        scrollView.setId(IdGenerator.idFor("puntajesRonda.scroll"));

        scrollView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        scrollView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        scrollView.addView(resultsContainer);

        addView(scrollView);

        // ScrollView is a FrameLayout, so addView gave the container FrameLayout params; they
        // center it at 100 units wide.
        FrameLayout.LayoutParams resultsParentParams =
                (FrameLayout.LayoutParams) resultsContainer.getLayoutParams();

        resultsParentParams.gravity = Gravity.CENTER_HORIZONTAL;
        resultsParentParams.width = (int)(100 * unit);

        resultsContainer.setLayoutParams(resultsParentParams);

        LinearLayout.LayoutParams resultsParams =
                (LinearLayout.LayoutParams) resultsView.getLayoutParams();

        resultsParams.width = (int)(100 * unit);

        resultsView.setLayoutParams(resultsParams);

        // Thirty units, for example 324 pixels when unit is 10.8.
        int buttonSize = (int)(30 * unit);

        nextButton = new ImageView(context);

        Glide.with(getContext())
                .load(R.drawable.btn_netx_256)
                .into(nextButton);
        nextButton.setId(IdGenerator.nextId());
        nextButton.setOnClickListener(nextClickListener);

        addView(nextButton);

        RelativeLayout.LayoutParams nextButtonParams =
                (RelativeLayout.LayoutParams) nextButton.getLayoutParams();

        nextButtonParams.width = buttonSize;
        nextButtonParams.height = buttonSize;

        // Centered in portrait, right-aligned otherwise
        nextButtonParams.addRule(isPortrait ? CENTER_HORIZONTAL : ALIGN_PARENT_RIGHT);

        nextButtonParams.addRule(ALIGN_PARENT_BOTTOM);

        nextButton.setLayoutParams(nextButtonParams);

        // Runs last because ResultsView.refresh calls setNextVisible, which needs nextButton to
        // exist.
        refresh();
    }

    private View.OnClickListener nextClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LanGameManager.getInstance().sendLobbyState();
        }
    };

    public void refresh() {
        resultsView.refresh();
    }

    public void setNextVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space and stops it receiving taps.
        nextButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public void reset() {
        resultsView.resetSpinner();
    }

    @Override
    public void onPause(Activity host) {

    }

    @Override
    public void onResume(Activity host) {

    }
}
