/*
 * Holds chat rows in a vertical list and keeps at most ten counted as visible. addMessage appends
 * a row and, when given a callback, slides it in and runs the callback once the animation ends. On
 * overflow the oldest row moves from messages to hiddenMessages, and animateOut slides it away,
 * removes it and then starts on the next hidden row if one remains. setMensajes rebuilds the rows
 * with no animation.
 */
package chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.core.SoundManager;
import app.game.ChatMessage;

public class MessageListView extends LinearLayout {

    private float scale;
    /**
     * Rows counted toward the ten-row cap, oldest first.
     */
    protected List<MessageView> messages = new ArrayList<>();
    /**
     * Rows already past the cap that stay on screen until their slide-out ends.
     */
    protected List<MessageView> hiddenMessages = new ArrayList<>();

    public MessageListView(Context context) {
        super(context);
        setup();
    }

    /**
     * Moves the row's left margin from -80*scale to 0 over 500 ms; onEnd must be non-null, which
     * addMessage ensures by calling this only when it has a callback.
     */
    private void animateIn(final View newView, final Runnable onEnd) {
        ValueAnimator animIn = ValueAnimator.ofFloat(-80f*scale, 0f);
        animIn.setDuration(500);
        animIn.setInterpolator(new AnticipateOvershootInterpolator());
        animIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The cast holds because each row is added directly to this LinearLayout.
                LinearLayout.LayoutParams nlp = (LinearLayout.LayoutParams) newView.getLayoutParams();
                nlp.leftMargin = ((Float) valueAnimator.getAnimatedValue()).intValue();
                newView.setLayoutParams(nlp);
            }
        });
        animIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                newView.setVisibility(VISIBLE);
                SoundManager.getInstance().playPopSlide(getContext());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onEnd.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animIn.start();
    }

    private void animateOut(final View newView) {
        ValueAnimator animOut = ValueAnimator.ofFloat(0f, -80f*scale);
        animOut.setDuration(500);
        animOut.setInterpolator(new AnticipateOvershootInterpolator());
        animOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                LinearLayout.LayoutParams nlp = (LinearLayout.LayoutParams) newView.getLayoutParams();
                nlp.leftMargin = ((Float) valueAnimator.getAnimatedValue()).intValue();
                newView.setLayoutParams(nlp);
            }
        });
        animOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                newView.setVisibility(GONE);
                // Removes the finished row from both hiddenMessages and the layout before checking
                // for another, so the chain stops once hiddenMessages is empty.
                hiddenMessages.remove(newView);
                removeView(newView);

                // Each finished slide-out starts the next, so several hidden rows leave one after
                // another.
                if (hiddenMessages.size()>0) {
                    animateOut(hiddenMessages.get(0));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animOut.start();
    }

    private void setup() {
        setOrientation(VERTICAL);

        setupTransitions();
        setClipChildren(false);
        setClipToPadding(false);
        scale = getResources().getDisplayMetrics().widthPixels / 100f;
        if (scale>getResources().getDisplayMetrics().heightPixels/100f) {
            scale = getResources().getDisplayMetrics().heightPixels/100f;
        }
    }

    private void setupTransitions() {
        LayoutTransition transitions = new LayoutTransition();
        Animator appearingAnimation = ObjectAnimator.ofFloat(null, "translationX", -80f*scale, -80f*scale);
        appearingAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        Animator disappearingAnimation = ObjectAnimator.ofFloat(null, "translationX", 0f, 0f);
        disappearingAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        transitions.setAnimator(LayoutTransition.APPEARING, appearingAnimation);
        transitions.setDuration(LayoutTransition.APPEARING, 0);
        transitions.setStartDelay(LayoutTransition.APPEARING, 0);
    }

    /**
     * The row is added before any check, so with a null endCallback it appears at once at margin 0
     * with no sound. Example: with ten rows, the eleventh makes the size 11, so the oldest moves
     * to hiddenMessages and slides out, leaving ten.
     */
    public void addMessage(ChatMessage message, final Runnable endCallback) {
        final MessageView newView = new MessageView(getContext(), message);
        addView(newView);
        messages.add(newView);
        if (messages.size()>10) {
            hiddenMessages.add(messages.remove(0));
            animateOut(hiddenMessages.get(0));
        }
        if (endCallback!=null) {
            animateIn(newView, endCallback);
        }
    }

    /**
     * Replaces every row without animation. The ten-row cap is checked only in addMessage, so a
     * longer list stays whole here and later addMessage calls trim it one row at a time.
     */
    public void setMensajes(List<ChatMessage> mensajes) {
        removeAllViews();
        messages.clear();
        for (ChatMessage mensaje: mensajes) {
            MessageView newView = new MessageView(getContext(), mensaje);
            messages.add(newView);
            addView(newView);
        }
    }

}
