/*
 * Square dialog telling the player they have no fruits. It shows spinning fruit icons in both top
 * corners, a title, an explanatory text and, at the bottom, a play button above a caption. The
 * FullScreenDialog constructor first calls computeSize, which fixes the side length from the
 * smaller display dimension. It then calls createContentView, which builds the whole layout from
 * that side. Tapping the play image runs the Runnable given to setPlayAction.
 */
package com.lannenia.valdelia.view.commons;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.IdGenerator;
import app.core.ThemeResources;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;

public class NoFruitsDialog extends FullScreenDialog {

    /**
     * These fields are assigned inside createContentView, which runs during the superclass
     * constructor. Adding initializers to them would overwrite those values once that constructor
     * returns.
     */
    private LinearLayout buttonRow;
    private RelativeLayout root;
    private Runnable playAction;
    private TextView titleView;

    private void addPlayButton(Context context){
        // A quarter of the dialog side, 270 px for a 1080 px dialog.
        int buttonSize = (int)(width*0.25);
        ImageView b = new ImageView(context);
        b.setId(IdGenerator.nextId());
        Glide.with(getContext()).load(R.drawable.btn_play_256).into(b);
        b.setOnClickListener(this::onPlayClicked);
        buttonRow.addView(b);
        b.getLayoutParams().width = buttonSize;
        b.getLayoutParams().height = buttonSize;
        LinearLayout.LayoutParams lpb = (LinearLayout.LayoutParams) b.getLayoutParams();
        lpb.gravity = Gravity.CENTER;
        b.setLayoutParams(lpb);

        final AutoResizeTextView tbv = new AutoResizeTextView(context);
        tbv.setId(IdGenerator.nextId());
        tbv.setMaxLines(2);
        tbv.setMinTextSize(1);
        // These sizes are provisional. Once the caption is added to the row, its layout params are
        // reset to 30 percent of the width and 16 percent of the height.
        tbv.setWidth(width * 1);
        tbv.setHeight((int) (height * 0.15));
        tbv.setGravity(Gravity.CENTER);
        tbv.setPadding((int) (height * 0.01), (int) (height * 0.01), (int) (height * 0.01), (int) (height * 0.01));
        tbv.setTextColor(ThemeResources.getInstance().getBlueColor());
        tbv.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        tbv.setText(getContext().getResources().getString(R.string.btn_ver_video));
        // The caption background is applied whenever Glide delivers it, and clearing is ignored.
        Glide.with(getContext()).load(R.drawable.papel_rect_bla_200).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> imageTransition) {
                tbv.setBackground(drawable);
            }

            @Override
            public void onLoadCleared(Drawable placeHolder) {

            }
        });
        // LinearLayout.addView assigns the layout params, so resizing only works after this call;
        // a 1080 px dialog gets a 324 x 172 px caption.
        buttonRow.addView(tbv);
        tbv.getLayoutParams().height = (int)(height*0.16);
        tbv.getLayoutParams().width = (int)(width*0.3);
    }

    @Override
    protected View createContentView(Context context) {
        this.root = new RelativeLayout(context);
        this.root.setId(IdGenerator.nextId());
        root.setClipChildren(false);
        root.setClipToPadding(false);

        // Puts one fruit icon in each top corner. The title below is also top-aligned and fits
        // between them.
        addFruitImage(context, RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.ALIGN_PARENT_LEFT);
        addFruitImage(context, RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.ALIGN_PARENT_RIGHT);

        this.titleView = new AutoResizeTextView(context);
        this.titleView.setId(IdGenerator.nextId());
        titleView.setHeight((int)(width*0.15));
        titleView.setWidth(width*1);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        titleView.setText(getContext().getResources().getString(R.string.sin_frutas_titulo));
        root.addView(titleView);
        RelativeLayout.LayoutParams rpl = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
        // Margins of 12 percent per side (129 px at 1080) keep the title clear of the corner
        // icons, which take a 21 px margin plus 108 px of width.
        rpl.setMargins((int)(width*0.12),0,(int)(width*0.12),(int)(width*0.02));
        ((RelativeLayout.LayoutParams)titleView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);

        final AutoResizeTextView tv = new AutoResizeTextView(context);
        tv.setId(IdGenerator.nextId());
        // Body text is 40 percent of the side high, 432 px at 1080, and sits below the title.
        tv.setHeight((int)(width*0.4));
        tv.setWidth(width*1);
        tv.setPadding((int)(width*0.02), (int)(width*0.02), (int)(width*0.02), (int)(width*0.02));
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        tv.setText(getContext().getResources().getString(R.string.texto_sin_frutas));
        root.addView(tv);
        RelativeLayout.LayoutParams rpl2 = (RelativeLayout.LayoutParams)tv.getLayoutParams();
        rpl2.setMargins(0,0,0,(int)(width*0.02));
        ((RelativeLayout.LayoutParams)tv.getLayoutParams()).addRule(RelativeLayout.BELOW,titleView.getId());

        this.buttonRow = new LinearLayout(context);
        this.buttonRow.setId(IdGenerator.nextId());
        // Vertical column with the play image above its caption, centred at the bottom of root.
        buttonRow.setOrientation(LinearLayout.VERTICAL);
        buttonRow.setGravity(Gravity.CENTER);
        buttonRow.setClipChildren(false);
        buttonRow.setClipToPadding(false);
        addPlayButton(context);
        root.addView(buttonRow);
        ((RelativeLayout.LayoutParams) buttonRow.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams) buttonRow.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
        ((RelativeLayout.LayoutParams) buttonRow.getLayoutParams()).setMargins(0,0,0,0);

        return root;
    }

    @Override
    protected void computeSize(Rect displayRectangle) {
        int w = displayRectangle.width();
        // Uses the smaller of the visible width and height for both sides: a 1080 x 2000 frame
        // gives a 1080 x 1080 dialog.
        int h = displayRectangle.height() < w ? displayRectangle.height() : w;
        this.width = this.height = (int)(h*1.0);
    }

    protected void addFruitImage(Context context,int ruleVertical,int ruleHorizontal){
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        root.addView(iv);
        Glide.with(getContext()).load(R.drawable.fruta_128).into(iv);
        // Width is 10 percent of the side and height keeps a 171:128 aspect, so 108 x 80 px at
        // 1080.
        iv.getLayoutParams().width = (int)(width*0.1);
        iv.getLayoutParams().height = (int)(width*0.1*128.0/171.0);
        RelativeLayout.LayoutParams rpl = (RelativeLayout.LayoutParams)iv.getLayoutParams();
        rpl.setMargins((int)(width*0.02),(int)(width*0.02),(int)(width*0.02),(int)(width*0.02));
        ((RelativeLayout.LayoutParams)iv.getLayoutParams()).addRule(ruleVertical);
        ((RelativeLayout.LayoutParams)iv.getLayoutParams()).addRule(ruleHorizontal);
        // Rotates around the icon's centre, one full turn per second, restarting indefinitely at
        // linear speed so the turn looks even.
        Animation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        iv.startAnimation(rotateAnimation);
    }

    public NoFruitsDialog(Context context) {super(context);}

    /**
     * setPlayAction must have been called before the play image is tapped.
     */
    private void onPlayClicked(View v) {playAction.run();}

    public void setPlayAction(Runnable playAction) {this.playAction = playAction;}
}
