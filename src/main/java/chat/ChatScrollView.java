/*
 * Shows chat messages in two modes that share the expanded flag. While collapsed, addMessage
 * floats a MessageView over this frame that slides in, stays two seconds and slides out, while the
 * message is also added without animation to the MessageListView inside the scroll view. toggle
 * slides that scroll view in or out by animating its left margin. Once expanded, new messages go
 * only to the list, which animates the row and then calls scrollToBottom. Every offset is a
 * multiple of scale.
 */
package chat;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.Date;
import java.util.List;

import app.core.IdGenerator;
import app.core.SoundManager;
import app.game.ChatMessage;

public class ChatScrollView extends FrameLayout {

    /**
     * One percent of the shorter screen side in pixels, set in init; a 1080x1920 screen gives
     * 10.8.
     */
    private float scale;
    protected ScrollView scrollView;
    protected MessageListView list;
    /**
     * Set only in animation end callbacks, so while a slide is running it still holds the state
     * from before the toggle.
     */
    protected boolean expanded = false;

    public ChatScrollView(Context context) {
        super(context);
        init();
    }

    private void expand() {
        // Moves the scroll view's left margin from -80*scale to 0 over 600 ms, which at scale 10.8
        // is -864 px to 0. The interpolator first pulls further left, then overshoots past 0
        // before settling, and each frame's float is truncated to an int margin.
        ValueAnimator animIn = ValueAnimator.ofFloat(-80f*scale, 0f);
        animIn.setDuration(600);
        animIn.setInterpolator(new AnticipateOvershootInterpolator());
        animIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                FrameLayout.LayoutParams nlp = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
                nlp.leftMargin = ((Float) valueAnimator.getAnimatedValue()).intValue();
                scrollView.setLayoutParams(nlp);
            }
        });
        animIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                SoundManager.getInstance().playSlide2(getContext());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                expanded = true;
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

    private void animateIn(final View newView) {
        // Slides a floating preview from -90*scale to 0 over 500 ms, and on end hands the same
        // view to animateOut, so each preview started here goes on to slide back out.
        ValueAnimator animIn = ValueAnimator.ofFloat(-90f*scale, 0f);
        animIn.setDuration(500);
        animIn.setInterpolator(new AnticipateOvershootInterpolator());
        animIn.addUpdateListener(valueAnimator -> applyLeftMargin(newView, valueAnimator));
        animIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible only on the first frame, so the view is never drawn at its default
                // margin of 0 before the slide starts.
                newView.setVisibility(VISIBLE);
                SoundManager.getInstance().playPopSlide(getContext());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateOut(newView);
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

    private void collapse() {
        // Like expand but runs from 0 to -90*scale, the offset init gives the scroll view; at
        // scale 10.8 the margin ends at -972 px.
        ValueAnimator animIn = ValueAnimator.ofFloat(0f, -90f*scale);
        animIn.setDuration(600);
        animIn.setInterpolator(new AnticipateOvershootInterpolator());
        animIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                FrameLayout.LayoutParams nlp = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
                nlp.leftMargin = ((Float) valueAnimator.getAnimatedValue()).intValue();
                scrollView.setLayoutParams(nlp);
            }
        });
        animIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                SoundManager.getInstance().playSlide2(getContext());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                expanded = false;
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
        // The 2000 ms start delay is how long the preview stays fully in view before it slides
        // back to -90*scale and is removed from this frame.
        ValueAnimator animOut = ValueAnimator.ofFloat(0f, -90f*scale);
        animOut.setStartDelay(2000);
        animOut.setDuration(500);
        animOut.setInterpolator(new AnticipateOvershootInterpolator());
        animOut.addUpdateListener(valueAnimator -> applyLeftMarginOut(newView, valueAnimator));
        animOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                newView.setVisibility(GONE);
                removeView(newView);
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

    /**
     * The cast needs newView to be a direct child of a FrameLayout, as addMessage makes it; the
     * float is truncated, so 0.9 gives a margin of 0.
     */
    private static void applyLeftMargin(View newView, ValueAnimator valueAnimator) {
        FrameLayout.LayoutParams nlp = (FrameLayout.LayoutParams) newView.getLayoutParams();
        nlp.leftMargin = ((Float) valueAnimator.getAnimatedValue()).intValue();
        newView.setLayoutParams(nlp);
    }

    private static void applyLeftMarginOut(View newView, ValueAnimator valueAnimator) {
        FrameLayout.LayoutParams nlp = (FrameLayout.LayoutParams) newView.getLayoutParams();
        nlp.leftMargin = ((Float) valueAnimator.getAnimatedValue()).intValue();
        newView.setLayoutParams(nlp);
    }

    private void init() {
        // Turning off clipping here and on the scroll view lets children draw outside their
        // bounds, as the negative margins and the overshooting interpolator make them do.
        setClipChildren(false);
        setClipToPadding(false);
        // Takes the smaller of width/100 and height/100, so sizes follow the shorter side in
        // either orientation.
        scale = getResources().getDisplayMetrics().widthPixels / 100f;
        if (scale > getResources().getDisplayMetrics().heightPixels / 100f) {
            scale = getResources().getDisplayMetrics().heightPixels / 100f;
        }

        list = new MessageListView(getContext());
        scrollView = new ScrollView(getContext());
        scrollView.setId(IdGenerator.idFor(new Date().getTime()+""));
        scrollView.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        scrollView.setClipChildren(false);
        scrollView.setClipToPadding(false);
        addView(scrollView);
        FrameLayout.LayoutParams nlp = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        // Starts the scroll view shifted left by 90*scale, matching expanded starting as false.
        nlp.leftMargin = -(int)(90f*scale);
        scrollView.setLayoutParams(nlp);

        scrollView.addView(list);
        // At scale 10.8 this leaves 183 px of space under the last row.
        list.setPadding(0,0,0,(int)(17f*scale));
    }

    public void addMessage(ChatMessage message) {
        // The list gets the message in both branches; here it is passed a null callback, which
        // makes the list add the row at once with no slide-in or sound.
        if (!expanded) {
            final MessageView newView = new MessageView(getContext(), message);
            newView.setVisibility(INVISIBLE);
            // addView without params gives FrameLayout's default match-parent size, so the height
            // is narrowed to wrap the message afterwards.
            addView(newView);
            newView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            animateIn(newView);
            list.addMessage(message, null);
        } else {
            // The list animates the new row and calls scrollToBottom only when that animation
            // ends, so the scroll runs after the row is at its final margin.
            list.addMessage(message, this::scrollToBottom);
        }
    }

    /**
     * Returns the state being animated towards, true when expanding, even though expanded changes
     * only when the slide finishes.
     */
    public boolean toggle() {
        if (expanded) {
            collapse();
            return false;
        }
        expand();
        return true;
    }

    private void scrollToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    public void setMensajes(List<ChatMessage> mensajes) {
        list.setMensajes(mensajes);
    }
}
