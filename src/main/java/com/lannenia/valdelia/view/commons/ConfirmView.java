/*
 * Builds a confirmation panel in code: a stretched background image, a message near its top, and
 * accept and cancel labels under the message. Every size is a percentage of the screen's shorter
 * side. By default, accepting ends the LAN session and cancelling hides the panel. show() loads
 * the background and reveals the panel. The animated flag picks between fade animations and plain
 * visibility changes, so setAnimated must be called before show or cancel for it to count. The
 * setters can replace the message text and either click handler.
 */
package com.lannenia.valdelia.view.commons;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.IdGenerator;
import app.core.ThemeResources;
import com.bumptech.glide.Glide;
import game.lan.LanGameManager;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;

public class ConfirmView extends RelativeLayout {

    private AutoResizeTextView messageView,okButton,cancelButton;
    private ImageView background;
    /**
     * Default accept action clears the stored session through the manager, then disconnects. It
     * closes the manager's activity only when one is registered.
     */
    private OnClickListener okClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            LanGameManager.getInstance().clearSession(getContext());
            LanGameManager.getInstance().disconnect();
            if(LanGameManager.getInstance().getActivity()!=null)
                LanGameManager.getInstance().getActivity().finish();
        }
    };

    private OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // With animation, the fadeOut listener leaves the panel INVISIBLE once the fade ends.
            // Without animation the panel becomes GONE, so it also stops taking layout space.
            if(animated) startAnimation(fadeOut);
            else setVisibility(View.GONE);
        }
    };

    private boolean animated;
    /**
     * Pixels per percent of screen height and width. These initializers run before the constructor
     * body, which then narrows the width value.
     */
    float onePercentHeight = getResources().getDisplayMetrics().heightPixels/100.0f;
    float onePercentWidth = getResources().getDisplayMetrics().widthPixels/100.0f;
    private Animation fadeIn;
    private Animation fadeOut;

    public ConfirmView(Context context) {
        super(context);
        // Keeps the smaller of the two values, so every size below follows the shorter screen
        // side: 1080x1920 keeps 10.8, and 1920x1080 replaces 19.2 with 10.8.
        onePercentWidth = onePercentWidth>onePercentHeight?getResources().getDisplayMetrics().heightPixels/100.0f:onePercentWidth;
        animated = false;
        // background
        background = new ImageView(context);
        background.setId(IdGenerator.nextId());
        addView(background);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        // The background spans 100 units at a 600:290 aspect. At 10.8 px per unit that is 1080 x
        // 522 px, centred vertically against the left edge.
        background.getLayoutParams().width=(int)(onePercentWidth*100);
        background.getLayoutParams().height=(int)(onePercentWidth*100*290.0f/600.0f);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)background.getLayoutParams();
        rl.width = (int)(onePercentWidth*100);
        rl.height = (int)(onePercentWidth*100*290.0f/600.0f);
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        background.setLayoutParams(rl);
        // message view
        messageView = new AutoResizeTextView(context);
        messageView.setId(IdGenerator.nextId());
        messageView.setText(R.string.sala_cerrar_desc);
        messageView.setTextColor(Color.WHITE);
        messageView.setMinTextSize(4);
        messageView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        messageView.setWidth((int) (onePercentWidth*100));
        // The message box is 60 percent of the background's height: 10.8*60*290/600 gives 313 px.
        // Padding of 15 units on the left (162 px) and 10 units on top keeps the text off the
        // background's edges.
        messageView.setHeight((int) (onePercentWidth * 60*290/600));
        messageView.setPadding((int) (onePercentWidth*15), (int) (onePercentWidth*10), (int) (onePercentWidth*5), 0);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(messageView);
        rl = (RelativeLayout.LayoutParams)messageView.getLayoutParams();
        rl.addRule(RelativeLayout.ALIGN_TOP,background.getId());
        rl.addRule(RelativeLayout.ALIGN_LEFT,background.getId());
        messageView.setLayoutParams(rl);
        // ok button
        okButton = new AutoResizeTextView(context);
        okButton.setId(IdGenerator.nextId());
        okButton.setText(R.string.aceptar);
        okButton.setMinTextSize(4);
        okButton.setTextColor(Color.WHITE);
        okButton.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        okButton.setWidth((int) (onePercentWidth*25));
        okButton.setHeight((int) (onePercentWidth*10));
        okButton.setPadding(0,0,0,0);
        okButton.setGravity(Gravity.CENTER);
        okButton.setOnClickListener(okClickListener);
        addView(okButton);
        rl = (RelativeLayout.LayoutParams)okButton.getLayoutParams();
        // Both 25 x 10 unit buttons (270 x 108 px) sit just below the message. Accept is pushed 20
        // units in from the background's left edge and cancel 10 units in from its right edge.
        rl.addRule(RelativeLayout.BELOW,messageView.getId());
        rl.addRule(RelativeLayout.ALIGN_LEFT,background.getId());
        rl.setMargins((int) (onePercentWidth*20),0,0,0);
        okButton.setLayoutParams(rl);
        // cancel button
        cancelButton = new AutoResizeTextView(context);
        cancelButton.setId(IdGenerator.nextId());
        cancelButton.setMinTextSize(4);
        cancelButton.setText(R.string.cancelar);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        cancelButton.setWidth((int) (onePercentWidth*25));
        cancelButton.setHeight((int) (onePercentWidth*10));
        cancelButton.setPadding(0,0,0,0);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setOnClickListener(cancelClickListener);
        addView(cancelButton);
        rl = (RelativeLayout.LayoutParams)cancelButton.getLayoutParams();
        rl.addRule(RelativeLayout.BELOW,messageView.getId());
        rl.addRule(RelativeLayout.ALIGN_RIGHT,background.getId());
        rl.setMargins(0,0,(int) (onePercentWidth*10),0);
        cancelButton.setLayoutParams(rl);

        fadeIn = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fade_out);

        // Hides the panel only after the fade out has played, so the fade stays visible.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) { setVisibility(View.INVISIBLE); }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        // Visibility is set as the fade starts, so a panel hidden earlier shows up in time for the
        // fade in.
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
    }

    public void show(){
        // Glide loads the background asynchronously on every show, so the panel can appear before
        // the image does.
        Glide.with(getContext().getApplicationContext()).load(R.drawable.papel_rajado).into(background);
        if(animated) startAnimation(fadeIn);
        else setVisibility(View.VISIBLE);
    }

    /**
     * Unlike setOnClickOk, this also stores the listener in okClickListener, replacing the default
     * accept action held there.
     */
    public void setClickOk(OnClickListener l){
        okClickListener = l;
        okButton.setOnClickListener(l);
    }

    /**
     * Read only when show or the cancel handler runs, so it affects later transitions only.
     */
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setMensaje(String mensaje) {
        messageView.setText(mensaje);
    }

    /**
     * Replaces the default cancel handler, so the panel no longer hides itself unless the new
     * listener does.
     */
    public void setOnClickCancel(OnClickListener l){
        cancelButton.setOnClickListener(l);
    }

    public void setOnClickOk(OnClickListener l){
        okButton.setOnClickListener(l);
    }
}
