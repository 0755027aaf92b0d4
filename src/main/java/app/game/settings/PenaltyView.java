/*
 * Shows a square confirmation dialog for penalizing a player: two rotating images in the top
 * corners, a title, a question and a No/Yes row. computeSize makes the dialog as wide and as tall
 * as the smaller side of the given rect, and every size in createContentView is a fraction of that
 * width. As a ChainRunner it shows itself when run. No only hides the dialog, while Yes hides it
 * and then runs the action from setYesAction, if one was set.
 */
package app.game.settings;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ChainRunner;
import app.core.IdGenerator;
import app.core.RunnerChain;
import app.core.ThemeResources;
import com.bumptech.glide.Glide;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.FullScreenDialog;

public class PenaltyView extends FullScreenDialog implements ChainRunner {
    private int defaultSize=ThemeResources.getInstance().getGreyColor();
    private TextView titleView;
    private LinearLayout buttonRow;
    private RelativeLayout rootLayout;

    public PenaltyView(Context context) {
        super(context);

    }


    /**
     * Both buttons take half the width, with text a tenth of it. Example: width 720 gives 72 px
     * text, 360 px buttons, 108 px left padding on No and 72 px right padding on Yes. buttonRow
     * must exist first, because both buttons are added to it before their params are edited.
     */
    private void addButtons(Context context){
        TextView noButton = new TextView(context);
        noButton.setId(IdGenerator.nextId());
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(0.1*width));
        noButton.setWidth((int)(0.5*width));

        noButton.setGravity(Gravity.LEFT);
        noButton.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        noButton.setText(R.string.no);
        buttonRow.addView(noButton);
        noButton.getLayoutParams().width=(int)(0.5*width);
        noButton.setPadding((int)(0.15*width),0,0,0);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No only closes the dialog.
                hide();
            }
        });

        TextView yesButton = new TextView(context);
        yesButton.setId(IdGenerator.nextId());
        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(0.1*width));
        yesButton.setWidth((int)(0.5*width));

        yesButton.setGravity(Gravity.RIGHT);
        yesButton.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        yesButton.setText(R.string.si);
        buttonRow.addView(yesButton);
        yesButton.getLayoutParams().width=(int)(0.5*width);
        yesButton.setPadding(0,0,(int)(0.1*width),0);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog hides before the action runs; with no action set, the tap just closes
                // it.
                hide();
                Runnable run=yesAction;
                if(run==null)return;
                yesAction.run();
            }
        });
    }

    /**
     * The title goes at the top with the body below it, and the button row is pinned to the
     * bottom. The two spinners are added first, so later children draw over them.
     */
    @Override
    protected View createContentView(Context context) {
        rootLayout= new RelativeLayout(context);
        rootLayout.setId(IdGenerator.nextId());


        rootLayout.setClipChildren(false);
        rootLayout.setClipToPadding(false);

        addSpinner(context,RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.ALIGN_PARENT_LEFT);
        addSpinner(context,RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.ALIGN_PARENT_RIGHT);

        titleView=new AutoResizeTextView(context);
        titleView.setId(IdGenerator.nextId());
        // The title is 15% of the width tall, with 12% side margins applied after it is added.
        titleView.setHeight((int)(0.15*width));
        titleView.setWidth((int)(1*width));

        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        titleView.setText(getContext().getResources().getString(R.string.penalizar_jugador));

        rootLayout.addView(titleView);
        ((RelativeLayout.LayoutParams)titleView.getLayoutParams()).setMargins((int)(width*0.12),0,(int)(width*0.12),(int)(width*0.02));
        ((RelativeLayout.LayoutParams)titleView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);

       AutoResizeTextView body=new AutoResizeTextView(context);
        body.setId(IdGenerator.nextId());
        // The body is 40% of the width tall with 2% inner padding. It is placed below the title by
        // id, so the title needs its id before this rule is set.
        body.setHeight((int)(0.4*width));
        body.setWidth((int)(1*width));
        body.setPadding((int)(width*0.02),(int)(width*0.02),(int)(width*0.02),(int)(width*0.02));

        body.setGravity(Gravity.CENTER);
        body.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        body.setText(getContext().getResources().getString(R.string.pregunta_penalizar));

        rootLayout.addView(body);
        ((RelativeLayout.LayoutParams)body.getLayoutParams()).setMargins(0,0,0,(int)(width*0.02));
        ((RelativeLayout.LayoutParams)body.getLayoutParams()).addRule(RelativeLayout.BELOW,titleView.getId());

        // Buttons are added before the row is placed in rootLayout; the row sits 10% of the width
        // above the bottom.
        buttonRow= new LinearLayout(context);
        buttonRow.setId(IdGenerator.nextId());
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);
        buttonRow.setClipChildren(false);
        buttonRow.setClipToPadding(false);
        addButtons(context);
        rootLayout.addView(buttonRow);
        ((RelativeLayout.LayoutParams) buttonRow.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams) buttonRow.getLayoutParams()).setMargins(0,0,0,(int)(width*0.1));


        return rootLayout;
    }

    // square dialog sized to the smaller side of the rect
    @Override
    protected void computeSize(Rect rect) {
        // Example: a 1080x1920 rect gives a 1080x1080 dialog, since the multiplication by 1.0
        // keeps the full side.
        int smallest=rect.width();
        if(rect.height()<rect.width()){
            smallest=rect.height();
        }

        width=(int)(smallest*1.0);
        height=width;
    }
    /**
     * first and second are RelativeLayout rule verbs; ALIGN_PARENT_TOP with ALIGN_PARENT_LEFT puts
     * the image in the top-left corner. Each image is 10% of the width square with a 2% margin,
     * for example 72 px and 14 px at width 720.
     */
    protected void addSpinner(Context context,int first,int second){

        ImageView spinner=new ImageView(context);
        spinner.setScaleType(ImageView.ScaleType.FIT_XY);

        rootLayout.addView(spinner);

        Glide.with(getContext()).load(R.drawable.remove).into(spinner);

        spinner.getLayoutParams().width=(int)(0.1*width);
        spinner.getLayoutParams().height=(int)(0.1*width);
        ((RelativeLayout.LayoutParams)spinner.getLayoutParams()).setMargins((int)(width*0.02),
                (int)(width*0.02),(int)(width*0.02),(int)(width*0.02));
        ((RelativeLayout.LayoutParams)spinner.getLayoutParams()).addRule(first);
        ((RelativeLayout.LayoutParams)spinner.getLayoutParams()).addRule(second);

        // Turns a full 360 degrees each second around its own center, forever, at constant speed
        // because of the linear interpolator.
        Animation rotateAnimation=new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        spinner.startAnimation(rotateAnimation);
    }
    /**
     * Set by setYesAction; null means Yes only closes the dialog.
     */
    private Runnable yesAction;

    /**
     * Shows the dialog when the chain reaches this step.
     */
    @Override
    public void run(RunnerChain next) {
           show();
    }


    /**
     * Reports the constant id 0.
     */
    @Override
    public int getId() {
        return 0;
    }


    public void setYesAction(Runnable action){
        this.yesAction=action;
    }
}
