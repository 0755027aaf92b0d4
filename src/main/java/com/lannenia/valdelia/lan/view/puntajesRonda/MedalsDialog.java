/*
 * Full-screen dialog that shows the active LAN player's medals for the round: a title with the
 * player's name at the top and a centered row with one column per medal, each an icon above its
 * caption. createContentView builds the layout and registers the dialog as its own show listener.
 * onShow then sets the background for the round's letter, empties the row, rebuilds the medal
 * views from the player's score and passes them to animateMedals, which reveals them one after
 * another. computeSize makes the dialog a square, and a tap on the content dismisses it.
 */
package com.lannenia.valdelia.lan.view.puntajesRonda;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.FullScreenDialog;
import com.lannenia.valdelia.view.commons.LetterResources;

import app.game2.PlayerScore;
import com.bumptech.glide.request.target.CustomTarget;
import app.core.IdGenerator;
import app.core.ThemeResources;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import game.lan.ActivePlayer;
import game.lan.LanGameManager;
import medals.Medal;

import java.util.ArrayList;
import java.util.List;

public class MedalsDialog extends FullScreenDialog {

    /**
     * Root of the content; the click that dismisses the dialog is attached here.
     */
    private RelativeLayout container;
    /**
     * Kept as a field because onShow empties and refills this row after the content view has been
     * built.
     */
    private LinearLayout medalsRow;
    private AutoResizeTextView titleView;

    public MedalsDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(final Context context) {
        container = new RelativeLayout(context);
        container.setId(IdGenerator.nextId());

        // Registering here is what makes onShow run, and with it the letter background and the
        // medal animation; without it every medal icon built below would stay invisible.
        setOnShowListener(this);

        // The whole content area closes the dialog on tap, because no child view sets its own
        // click listener.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MedalsDialog.this.dismiss();
            }
        });

        // Clipping is turned off on the container, the row and each medal column so children may
        // draw past their parents' bounds while animated.
        container.setClipChildren(false);
        container.setClipToPadding(false);

        titleView = new AutoResizeTextView(context);
        titleView.setId(IdGenerator.nextId());
        // Sizes are fractions of the square from computeSize: with a 972-pixel side the title is
        // 145 pixels high and 874 pixels wide.
        titleView.setHeight((int)((double)height * 0.15));
        titleView.setWidth((int)((double)width * 0.9));
        titleView.setGravity(Gravity.CENTER);
        titleView.setMinTextSize(1);
        titleView.setMaxLines(1);
        titleView.setTextColor(ThemeResources.getInstance().getBlueColor());
        titleView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        // The title resource is a format string filled with the active player's name.
        titleView.setText(
                        String.format(getContext().getResources().getString(R.string.dialog_medallas_titulo), ActivePlayer.getInstance().getName()));

        // The paper background arrives asynchronously, so the title first draws without it;
        // onLoadCleared leaves the last background in place.
        Glide.with(getContext())
                .load(R.drawable.papel_rect_bla_200)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        titleView.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });

        container.addView(titleView);

        // The same sizes are set again on the layout params, which exist only after addView; the
        // right and top rules pin the title to the top-right corner, leaving a 10% strip on the
        // left.
        titleView.getLayoutParams().height = (int)((double)height * 0.15);
        titleView.getLayoutParams().width = (int)((double)width * 0.9);
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);

        medalsRow = new LinearLayout(context);
        medalsRow.setId(IdGenerator.nextId());
        medalsRow.setOrientation(LinearLayout.HORIZONTAL);
        medalsRow.setGravity(Gravity.CENTER);
        medalsRow.setClipChildren(false);
        medalsRow.setClipToPadding(false);

        // The returned list is dropped; these views stay invisible until onShow, when a round
        // letter is set, replaces them with a fresh set that it animates.
        buildMedalViews(context);

        container.addView(medalsRow);

        // addView gave the row default RelativeLayout params, which are reused here to center the
        // row in the dialog.
        RelativeLayout.LayoutParams medalsParams =
                (RelativeLayout.LayoutParams) medalsRow.getLayoutParams();

        medalsParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        medalsRow.setLayoutParams(medalsParams);

        return container;
    }

    /**
     * Builds one vertical column per medal of the active player and appends it to medalsRow,
     * returning the icon views in the same order so animateMedals can reveal them by index. If the
     * active player has no score entry nothing is added and the list is empty.
     */
    private List<ImageView> buildMedalViews(Context context) {
        PlayerScore playerScore = LanGameManager.getInstance().game.players.get(ActivePlayer.getInstance().getId());

        if (playerScore == null) {
            return new ArrayList<>();
        }

        // Each Medal in this list becomes one column, in list order.
        List<Medal> medals = playerScore.getAnswers();

        // Three columns span the title's width: with width 972, (int)(972 * 0.9) is 874 and 874 /
        // 3 gives 291 pixels per medal; with more than three medals the row is wider than that.
        int medalSize = ((int)((double)width * 0.9) / 3);

        String letter = LanGameManager.getInstance().game.getLetter();

        SpannableString str = new SpannableString(letter);
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), 0);

        List<ImageView> medalViews = new ArrayList<>();

        for (Medal medal : medals) {
            LinearLayout medalContainer = new LinearLayout(context);
            medalContainer.setOrientation(LinearLayout.VERTICAL);
            medalContainer.setGravity(Gravity.CENTER);
            medalContainer.setId(IdGenerator.nextId());
            medalContainer.setClipChildren(false);
            medalContainer.setClipToPadding(false);

            // Hidden until its fade-in animation starts
            ImageView medalView = new ImageView(context);
            medalView.setVisibility(View.INVISIBLE);
            medalView.setId(IdGenerator.nextId());

            // The icon loads asynchronously into the still invisible view.
            Glide.with(getContext())
                    .load(medal.getIconRes())
                    .into(medalView);
            medalContainer.addView(medalView);

            // Set after addView because the params exist only then; the height is about 1.34 times
            // the width, so a 291-pixel column gets a 390-pixel icon.
            medalView.getLayoutParams().width = medalSize;
            medalView.getLayoutParams().height = (int) (medalSize * 1.3403141361256545f);
            ((LinearLayout.LayoutParams) medalView.getLayoutParams()).gravity = Gravity.CENTER;
            medalView.setLayoutParams(medalView.getLayoutParams());

            medalViews.add(medalView);

            // Caption below the icon: the medal's title resource, up to two lines shrunk to fit a
            // box one column wide and 15% of the dialog high.
            AutoResizeTextView textView = new AutoResizeTextView(context);
            textView.setId(IdGenerator.nextId());
            textView.setMaxLines(2);
            textView.setMinTextSize(1);
            textView.setWidth(medalSize);
            textView.setHeight((int)((double)height * 0.15));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(ThemeResources.getInstance().getBlueColor());
            textView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
            textView.setText(medal.getTitleRes());

            // The Glide target captures this column's caption, so each loaded background lands on
            // its own text view.
            final AutoResizeTextView finalTextView = textView;
            Glide.with(getContext())
                    .load(R.drawable.papel_rect_bla_200)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource,
                                      Transition<? super Drawable> transition) {
                            finalTextView.setBackground(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });

            medalContainer.addView(textView);

            textView.getLayoutParams().height = (int) ((double) height * 0.15);
            textView.getLayoutParams().width = medalSize;

            medalsRow.addView(medalContainer);

            // Fixing the column width keeps each column as wide as its icon and caption.
            medalContainer.getLayoutParams().width = medalSize;
        }

        return medalViews;
    }

    @Override
    protected void loadBackground(int backgroundRes) {
        // The passed resource is replaced: with a round letter the background is that letter's
        // drawable from LetterResources, without one it is the yellow note.
        String letter = LanGameManager.getInstance().game.getLetter();

        if (letter != null) {
            backgroundRes = LetterResources.letterIds.get(letter);
            super.loadBackground(backgroundRes);
        } else {
            super.loadBackground(R.drawable.postit_amarillo_480);
        }
    }

    @Override
    protected void computeSize(Rect screenSize) {
        // Takes the smaller screen side and uses 90% of it for both width and height; a 1080 by
        // 1920 rectangle gives a 972-pixel square, of which the other sizes here are fractions.
        int screenSizeDp = screenSize.width();

        if (screenSize.height() < screenSize.width()) {
            screenSizeDp = screenSize.height();
        }

        height = width =  (int) ((double)screenSizeDp * 0.9);
    }

    // Shows up to three medals, each one fading in after the previous one
    protected void animateMedals(final List<ImageView> medalViews) {
        // An empty list, as when the player has no score entry, starts no animation.
        if (medalViews.size() == 0) {
            return;
        }

        // Each step loads its own Animation from the resource, and a medal becomes visible only
        // when its own animation starts, so later medals stay hidden while earlier ones play.
        Animation animation =
                AnimationUtils.loadAnimation (getContext().getApplicationContext(),
                                                    R.anim.zoom_out_fade);

        animation.setAnimationListener
                (new Animation.AnimationListener() {
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationStart(Animation animation) {
                        medalViews.get(0).setVisibility(View.VISIBLE);
                    }
                    // The next medal is chained from the end of this one; a list of one stops
                    // here.
                    @Override public void onAnimationEnd(Animation animation) {
                        if (medalViews.size() == 1) {
                            return;
                        }

                        Animation secondAnimation =
                                AnimationUtils.loadAnimation (getContext().getApplicationContext(),
                                                                    R.anim.zoom_out_fade);

                        secondAnimation.setAnimationListener
                                (new Animation.AnimationListener() {
                                    @Override public void onAnimationRepeat(Animation animation) {}
                                    @Override public void onAnimationStart(Animation animation) {
                                        medalViews.get(1).setVisibility(View.VISIBLE);
                                    }
                                    @Override public void onAnimationEnd(Animation animation) {
                                        // A list of two stops after the second medal.
                                        if (medalViews.size() == 2) {
                                            return;
                                        }

                                        // Third and last step of the chain; views after index 2
                                        // are not started.
                                        Animation thirdAnimation =
                                                AnimationUtils.loadAnimation (getContext().getApplicationContext(),
                                                        R.anim.zoom_out_fade);

                                        thirdAnimation.setAnimationListener
                                                (new Animation.AnimationListener() {
                                                    @Override public void onAnimationRepeat(Animation animation) {}
                                                    @Override public void onAnimationStart(Animation animation) {
                                                        medalViews.get(2).setVisibility(View.VISIBLE);
                                                    }
                                                    @Override public void onAnimationEnd(Animation animation) {
                                                    }
                                                });

                                        medalViews.get(2).startAnimation(thirdAnimation);
                                    }
                                });

                        medalViews.get(1).startAnimation(secondAnimation);
                    }
                });

        medalViews.get(0).startAnimation(animation);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The parent's show handling runs first; the letter background is then loaded through
        // super.loadBackground, bypassing this class's override.
        super.onShow(dialog);

        String letter = LanGameManager.getInstance().game.getLetter();

        // With no letter, or an empty one, the medals built in createContentView are left in place
        // and stay invisible.
        if (letter != null && !letter.isEmpty()) {
            int backgroundRes = LetterResources.letterIds.get(letter);
            super.loadBackground(backgroundRes);

            // Emptying the row first ensures the animated views are the only columns shown and
            // none appears twice.
            medalsRow.removeAllViews();

            animateMedals(buildMedalViews(getContext()));
        }
    }
};
