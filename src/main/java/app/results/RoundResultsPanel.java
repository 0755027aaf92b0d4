/*
 * Wraps the round results list in a full-size scroll view and overlays a square next button
 * anchored to the bottom edge. Sizes come from screen percentages: heightUnit is 1% of the height
 * and widthUnit 1% of the narrower side, so the list is exactly one narrower side wide. The button
 * calls onNext on the shared GameCallbacks and is visible only while the game reports it is
 * waiting. display and setNextVisible re-sync the button and rebuild the list; the remaining
 * public methods forward to the RoundResultsView.
 */
package app.results;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.lannenia.valdelia.view.commons.Displayable;

import app.core.IdGenerator;
import app.game.PlayerState;
import com.bumptech.glide.Glide;
import app.model.Category;
import app.mode.ActivityCallbacks;
import app.mode.Refreshable;

public class RoundResultsPanel extends RelativeLayout implements Refreshable, ActivityCallbacks, Displayable {
    RoundResultsView resultsView;
    RoundResultsView.GameCallbacks callbacks;
    private final ImageView nextButton;
    private float heightUnit;
    private float widthUnit;

    @SuppressLint("ClickableViewAccessibility")
    public RoundResultsPanel(Context ctx, final RoundResultsView.GameCallbacks callbacks) {

        super(ctx);

        // Portrait when the screen is narrower than tall; this decides where the next button sits.
        final boolean isVertical = this.getResources()
                .getDisplayMetrics().widthPixels <
                this.getResources().getDisplayMetrics().heightPixels;

        heightUnit = this.getResources().getDisplayMetrics().heightPixels / 100f;
        widthUnit = this.getResources().getDisplayMetrics().widthPixels / 100f;

        // widthUnit becomes 1% of the narrower side: 1920x1080 starts at 19.2 and is clamped to
        // 10.8, while 1080x1920 keeps 10.8 with heightUnit at 19.2.
        if (widthUnit > this.getResources().getDisplayMetrics().heightPixels / 100f) {
            widthUnit = this.getResources().getDisplayMetrics().heightPixels / 100f;
        }

        this.callbacks = callbacks;

        // The view shares the same callbacks, and its constructor already builds the first
        // content.
        resultsView = new RoundResultsView(ctx, callbacks);
        resultsView.setId(IdGenerator.nextId());

        LinearLayout padded = new LinearLayout(ctx);
        padded.setId(IdGenerator.nextId());
        padded.addView(resultsView);
        // 10% of screen height above the sheet and 15% below it, inside the scroll.
        padded.setPadding(0, (int) (heightUnit * 10), 0, (int) (heightUnit * 15));

        ScrollView resultsScrollView = new ScrollView(ctx);
        resultsScrollView.setId(IdGenerator.idFor("resultadosRonda.scroll"));
        resultsScrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The wrap-content params set just above are overwritten so the scroll fills the panel.
        resultsScrollView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        resultsScrollView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        resultsScrollView.addView(padded);

        this.addView(resultsScrollView);

        // addView into the ScrollView gave padded FrameLayout params, so this cast needs that
        // addView to run first.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) padded.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.width = (int) (widthUnit * 100);
        padded.setLayoutParams(params);

        // Likewise, padded.addView gave resultsView LinearLayout params; both are set to 100 width
        // units, the full narrower side.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) resultsView.getLayoutParams();
        layoutParams.width = (int) (widthUnit * 100);
        resultsView.setLayoutParams(layoutParams);

        // Square button 25 width units on a side, for example 270 px when widthUnit is 10.8.
        int width = (int) (widthUnit * 25);
        int height = (int) (widthUnit * 25);

        nextButton = new ImageView(ctx);

        Glide.with(getContext())
                .load(R.drawable.btn_netx_256)
                .into(nextButton);

        nextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    callbacks.onNext();
                }
            }
        );

        addView(nextButton);

        // Visible only while a game exists and is waiting; INVISIBLE keeps its layout slot.
        nextButton.setVisibility(isGameActive() ? VISIBLE : INVISIBLE);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
        layoutParams2.width = width;
        layoutParams2.height = height;
        // Bottom centre in portrait, bottom right in landscape.
        layoutParams2.addRule(isVertical ? RelativeLayout.CENTER_HORIZONTAL : RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nextButton.setLayoutParams(layoutParams2);
    }

    public void setNextVisible(boolean visible) {

        // Hiding only writes when the button is not already invisible; either way the list is
        // rebuilt afterwards.
        if (visible) {
            nextButton.setVisibility(VISIBLE);
        } else {
            if (nextButton.getVisibility() != INVISIBLE) {
                nextButton.setVisibility(INVISIBLE);
            }
        }

        this.resultsView.refresh();
    }

    @Override
    public void display() {

        // setNextVisible already refreshes, so display rebuilds the list twice; the view counts
        // both, so the hint can play even on the first display.
        setNextVisible(isGameActive());
        resultsView.refresh();
    }

    protected boolean isGameActive() {
        // A null game counts as inactive.
        return callbacks.getGame() != null && callbacks.getGame().isWaiting();
    }

    public void updateCounts(PlayerState player, Category category, int count) {

        this.resultsView.updateCounts(player, category, count);
    }

    @Override
    public void reset() {

        // Delegates to dismissMessage, which calls show on the view's confirm message.
        resultsView.dismissMessage();
    }

    /**
     * Lifecycle hooks required by ActivityCallbacks do nothing here.
     */
    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    public void setOficialListener(RoundResultsView.OficialListener oficialListener) {

        this.resultsView.setOficialListener(oficialListener);
    }

    public void setOnCLickClose(OnClickListener onCLickClose) {
        resultsView.setOnCLickClose(onCLickClose);
    }

    public void setReportable(boolean reportable) {
        this.resultsView.setReportable(reportable);
    }

}
