/*
 * Base for dialogs without a title bar whose window size and content come from subclass hooks. The
 * constructor measures the visible display frame and lets computeSize fill width and height, then
 * applies them to the window. It then starts loading the post-it background and sets the slide
 * animation before asking createContentView for the content. Each show plays a slide sound.
 */
package com.lannenia.valdelia.view.commons;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lannenia.valdelia.R;

import app.core.SoundManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class FullScreenDialog extends Dialog implements DialogInterface.OnShowListener {

    protected int width,height;

    public FullScreenDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setOnShowListener(this);

        // Compute window size
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        // Must run before the content is built, since subclasses size their views from width and
        // height. The base version leaves both at 0.
        computeSize(displayRectangle);
        lp.width = width;
        lp.height = height;

        loadBackground(R.drawable.postit_amarillo_480);

        window.setAttributes(lp);

       setWindowAnimation(R.style.PostitDialogAnimation);

        // Called during this constructor, before subclass field initializers run. A subclass may
        // only assign fields here if they have no initializers, or those values are overwritten
        // afterwards. The returned view must be non-null because its layout params are read next.
        View v = createContentView(context);
        setContentView(v);
        v.getLayoutParams().height=ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected void loadBackground(int resId){
        Glide.with(getContext()).load(resId).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> imageTransition) {
                getWindow().getDecorView().setBackground(drawable);
            }
            @Override
            public void onLoadCleared(Drawable placeHolder) {

            }
        });
    }

    protected View createContentView(Context context) {
        return null;
    }

    protected void setWindowAnimation(int animation) {
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.windowAnimations = animation;
    }

    protected void computeSize(Rect displayRectangle) {

    }

    @Override
    public void onShow(DialogInterface dialog) {
        SoundManager.getInstance().playSlide2(getContext());
    }

}
