/*
 * Lays out one challenge: a ScoreBoardView inside a padded container, inside a full-size
 * ScrollView, with a next button and, if withAccept is true, a tick button pinned to the bottom.
 * Sizes come from 1% units of the screen's height, width and shorter side. Both buttons start
 * hidden, and callers reveal them with setNextVisible and setTickVisible. The listener set through
 * setCLickListener receives the button taps and is also handed to the ScoreBoardView. setDesafio
 * keeps this view's challenge and the board's challenge in sync.
 */
package app.wordreport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lannenia.valdelia.R;

import app.core.IdGenerator;
import app.model.Game;
import app.model.Table;

/**
 * Shows a scrollable ScoreBoardView for one challenge, with a next button and an optional accept tick
 * pinned to the bottom.
 */
public class ChallengeView extends RelativeLayout {

    protected Game challenge;

    protected ScoreBoardView wordView;
    protected String text;
    protected ChallengeListener listener;

    private ImageView tickButton;
    private ImageView nextButton;


    @SuppressLint("ClickableViewAccessibility")
    public ChallengeView(Context context, String word, Game challenge, boolean withAccept) {
        super(context);

        this.text = word;
        this.challenge = challenge;

        // Portrait when the width is below the height; this decides where the buttons sit.
        boolean vertical = getResources().getDisplayMetrics().widthPixels < getResources().getDisplayMetrics().heightPixels;
        float vh1 = getResources().getDisplayMetrics().heightPixels / 100f;
        float vw1 = getResources().getDisplayMetrics().widthPixels / 100f;

        // vmin is 1% of the shorter screen side. For 1080x1920, vw1 is 10.8 and vh1 is 19.2, so
        // vmin is 10.8.
        float vmin = (vw1 > getResources().getDisplayMetrics().heightPixels / 100f) ? getResources().getDisplayMetrics().heightPixels / 100f : vw1;

        wordView = new ScoreBoardView(context, word, challenge, withAccept);

        wordView.setId(IdGenerator.nextId());
        wordView.setClipToPadding(false);
        wordView.setClipChildren(false);

        LinearLayout wordContainer = new LinearLayout(context);
        wordContainer.setId(IdGenerator.nextId());
        wordContainer.setClipToPadding(false);
        wordContainer.setClipChildren(false);
        wordContainer.addView(wordView);
        // The padding is 10% of the screen height above and 15% below, for example 192 px and 288
        // px at a height of 1920. The bottom padding leaves scroll room under the pinned buttons.
        wordContainer.setPadding(0, (int) (10*vh1), 0, (int) (15*vh1));

        ScrollView scrollView = new ScrollView(context);
        scrollView.setId(IdGenerator.idFor("desafiosRevision.scroll"));
        scrollView.setLayoutParams (new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The params are created as wrap_content and then widened to fill this view in both
        // directions.
        scrollView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        scrollView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        scrollView.addView(wordContainer);
        addView(scrollView);

        // This cast works only because the container's parent is a ScrollView, a FrameLayout,
        // which gave it FrameLayout params on addView.
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) wordContainer.getLayoutParams();

        frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Width is the whole shorter side, for example 1080 px, centred horizontally in the scroll
        // view.
        frameLayoutParams.width = (int) (100*vmin);
        wordContainer.setLayoutParams(frameLayoutParams);



        // The board's params are LinearLayout params because it was added to the LinearLayout
        // container. Its width is matched to the container's.
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) wordView.getLayoutParams();
        linearLayoutParams.width = frameLayoutParams.width;
        wordView.setLayoutParams(linearLayoutParams);


        // Each button is a square of a quarter of the shorter side, for example 270 px.
        int buttonSize = (int)(25*vmin);

        nextButton = new ImageView(context);
        com.bumptech.glide.Glide.with(getContext())
                .load(R.drawable.btn_netx_256)
                .into(nextButton);

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onNext();
            }
        });

        addView(nextButton);

        // INVISIBLE, not GONE, so the button keeps its layout space while hidden.
        setNextVisible(false);

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) nextButton.getLayoutParams();

        layoutParams.width = buttonSize;
        layoutParams.height = buttonSize;
        // Centred at the bottom in portrait, bottom-right in landscape. The tick button gets the
        // same rules, so both buttons share one spot.
        layoutParams.addRule(vertical ? CENTER_HORIZONTAL : ALIGN_PARENT_RIGHT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        nextButton.setLayoutParams(layoutParams);

        // Without accept, tickButton stays null. setTickVisible then returns without doing
        // anything.
        if (!withAccept)
            return;


        tickButton = new ImageView(context);
        com.bumptech.glide.Glide.with(getContext())
                .load(R.drawable.btn_tick_blue_148)
                .into(tickButton);

        tickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current challenge field, which setDesafio may have replaced since
                // construction.
                if (listener != null)
                    listener.onAccept(ChallengeView.this.challenge);
            }
        });

        addView(tickButton);

        setTickVisible(false);

        layoutParams = (LayoutParams) tickButton.getLayoutParams();

        layoutParams.width = buttonSize;
        layoutParams.height = buttonSize;
        layoutParams.addRule(vertical ? CENTER_HORIZONTAL : ALIGN_PARENT_RIGHT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        tickButton.setLayoutParams(layoutParams);

    }


    public void setTickVisible(boolean enabled) {
        if (tickButton == null)
            return;
        tickButton.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    public void setNextVisible(boolean enabled) {
        if (nextButton == null)
            return;
        nextButton.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    /**
     * The same listener also goes to the board, which can call it as well.
     */
    public void setCLickListener(ChallengeListener listener) {
        this.listener = listener;
        wordView.setListener(listener);
    }


    public static interface ChallengeListener {
        void onNext();

        /**
         * Beyond onNext and onAccept, which this view's buttons call, this callback is available
         * to the board that receives the listener.
         */
        void onChanged(Table table, boolean action);
        void onAccept(Game challenge);
    }

    public void setDesafio(Game challenge) {
        this.challenge = challenge;
        // Updates this view's field and the board together, so the tick callback reports the
        // challenge the board is showing.
        wordView.setDesafio(challenge);
    }

    public void advance() {
        wordView.blinkMedals();
    }

    public void restart() {
        wordView.refresh();
    }
}
