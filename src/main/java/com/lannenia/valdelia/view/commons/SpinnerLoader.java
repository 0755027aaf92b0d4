/*
 * Loading indicator that adds a centred spinner image to a given parent and runs it through show,
 * spin and hide phases. startLoading slides the image in and then spins it slowly. stopLoading
 * switches to a faster spin combined with the slide-out, continuing from the current angle. A stop
 * that arrives during the slide-in is remembered and handled when the slide-in ends. The hide
 * animation's end handler removes the image and calls the LoadFinishedListener.
 */
package com.lannenia.valdelia.view.commons;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import com.lannenia.valdelia.R;

public class SpinnerLoader implements Loader {

    public interface LoadFinishedListener{
        void onFinished();
    }

    ImageView image;

    private RotateAnimation spinAnimation;
    private Animation showAnimation,hideAnimation;
    private AnimationSet animationSet;
    private LoadFinishedListener listener;
    private boolean shown,stopRequested;

    private long startTime;
    /**
     * Latest angle of the slow spin, 0 to 360 degrees, written every frame so the faster spin can
     * start where the slow one is.
     */
    private float angle;

    public SpinnerLoader(Context context, ViewGroup parent, float density, LoadFinishedListener listener){
        this.listener = listener;
        this.image = new ImageView(context);
        parent.addView(image);
        // A square of 33 density units, 99 px at density 3.
        image.getLayoutParams().width = (int)(density*33.0f);
        image.getLayoutParams().height = (int)(density*33.0f);
        Glide.with(context).load(R.drawable.btn_loader).into(image);
        image.setVisibility(View.GONE);
        // Centring applies only to FrameLayout and RelativeLayout parents; other parents keep
        // their default placement.
        if(image.getLayoutParams() instanceof FrameLayout.LayoutParams){
            ((FrameLayout.LayoutParams)image.getLayoutParams()).gravity = Gravity.CENTER;
        }else if(image.getLayoutParams() instanceof RelativeLayout.LayoutParams){
            ((RelativeLayout.LayoutParams)image.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        hideAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.right_out);
        showAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.right_in);

        spinAnimation = new RotateAnimation(0f, 360f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f){
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // With linear interpolation, halfway through a 2000 ms turn interpolatedTime is
                // 0.5 and angle becomes 180.
                angle = (0.0f+360.0f*interpolatedTime);
                super.applyTransformation(interpolatedTime, t);
            }
        };
        spinAnimation.setDuration(2000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatMode(Animation.RESTART);
        spinAnimation.setInterpolator(new LinearInterpolator());


        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // Returns to a hidden, cleared state before notifying, so a listener that calls
                // startLoading again begins from a cleared image.
                image.setVisibility(View.GONE);
                image.clearAnimation();
                spinAnimation.cancel();
                spinAnimation.reset();
                image.clearAnimation();
                listener.onFinished();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                image.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shown = true;
                // A stop requested during the slide-in is handled now, skipping the slow spin.
                if(stopRequested){
                    startSpinning();
                }else{
                    image.startAnimation(spinAnimation);
                    startTime = System.currentTimeMillis();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    @Override
    public void stopLoading() {
        // Stopping before the image has fully slid in is deferred; the show animation's end
        // handler picks it up.
        if(!shown) stopRequested = true;
        else startSpinning();
    }

    @Override
    public void startLoading() {
        // shown and stopRequested are reset here, so each start-stop cycle begins afresh.
        shown = false;
        stopRequested = false;
        angle = 0;
        image.startAnimation(showAnimation);
    }

    protected void startSpinning(){
        animationSet = new AnimationSet(true);
        // Starts from the current angle so the switch looks continuous: stopping at 180 degrees
        // spins from 180 to 540. The set plays this faster 800 ms turn together with the
        // slide-out.
        spinAnimation = new RotateAnimation(0.0f+angle, 360.0f+angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(800);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatMode(Animation.RESTART);
        spinAnimation.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(spinAnimation);
        animationSet.addAnimation(hideAnimation);
        image.startAnimation(animationSet);
    }

}
