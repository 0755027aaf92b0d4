/*
 * Shows a transparent, undimmed dialog with a "+N" badge that pops in at a random spot near the
 * middle, tilts slightly, bounces up and to the right, fades out, then dismisses itself and runs
 * the optional dismiss action. The constructor does all the work. It sizes the window from the
 * visible display frame through computeSize. Then createPopupView builds the views, starts the
 * animation set and a background thread that counts the label up, and plays the points sound.
 * Because of that order, counting and sound start when the dialog is constructed, not when show()
 * is called.
 */
package app.rating;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;

import java.util.Random;

import android.view.animation.BounceInterpolator;
import app.core.SoundManager;
import app.core.ThemeResources;
import com.bumptech.glide.Glide;

public class PointsPopupDialog extends Dialog
{
    /**
     * Shorter and longer side of the visible display frame, set by computeSize; the window size
     * and the 1% unit for every dimension come from them.
     */
    protected int screenWidth;
    protected int screenHeight;
    protected Runnable dismissAction;

    /**
     * Shown as "+points"; createPopupView resets it to 0, and each count step then raises it by
     * one on the main thread.
     */
    protected int points = 0;
    /**
     * Number of count steps and so the last value shown; with zero or less the initial "+100" text
     * stays.
     */
    protected int repeatCount = 0;
    /**
     * Tied to the main looper so the counting thread can hand each text update to the UI thread,
     * which owns the views.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    public PointsPopupDialog(Context context, int repeatCount)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.repeatCount = repeatCount;

        Rect displayBounds = new Rect();
        Window    window    = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayBounds);
        // Clearing the dim flag keeps whatever is behind the popup at full brightness.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams layoutParameters = new WindowManager.LayoutParams();
        layoutParameters.copyFrom(getWindow().getAttributes());

        computeSize(displayBounds);

        layoutParameters.width  = screenWidth;
        layoutParameters.height = screenHeight;
        setWindowBackground(Color.TRANSPARENT);
        getWindow().setAttributes(layoutParameters);

        View view;
        try
        {
            // dpMin is 1% of the shorter side, e.g. 10.8 px for a 1080 px frame; every size and
            // offset in the popup is a multiple of it.
            view = createPopupView(context, (float)(screenWidth*0.01));
        }
        catch (IllegalArgumentException iae)
        {
            // Random.nextInt throws IllegalArgumentException for a bound that is not positive,
            // which happens in createPopupView once dpMin*20 truncates to 0, i.e. a shorter side
            // under 5 px; an empty layout is used instead so setContentView still gets a view.
            view = new LinearLayout(getContext());
        }

        setContentView(view);
        // Layout params exist only after setContentView attaches the view, so the fill-and-center
        // settings must follow it; the cast expects the content parent to be a FrameLayout.
        view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.getLayoutParams().width  = ViewGroup.LayoutParams.MATCH_PARENT;
        ((FrameLayout.LayoutParams)view.getLayoutParams()).gravity = Gravity.CENTER;
    }

    protected void setWindowBackground(int color)
    {
        getWindow().getDecorView().setBackgroundColor(color);
    }

    private void incrementPointsText(AutoResizeTextView textView)
    {
        points ++;
        textView.setText("+" + points);
    }

    // Counts the shown points up in repeatCount steps spread over about 1.5 seconds
    private void runCountAnimation(AutoResizeTextView textView)
    {
        if (textView == null)
        {
            return;
        }

        // Runs on its own thread, so sleeping does not block the UI. The pause is 1500 /
        // repeatCount ms by integer division: 3 steps give 500 ms each and show "+1", "+2", "+3";
        // above 1500 steps the pause truncates to 0.
        for (int i = 0 ; i < repeatCount; i++)
        {
            try
            {
                Thread.sleep(1500 / repeatCount);
            }
            catch (InterruptedException e)
            {
                // An interrupt only cuts the current pause short; counting continues.
                e.printStackTrace();
            }

            handler.post(() -> incrementPointsText(textView));
        }
    }

    public View createPopupView(Context context, float dpMin)
    {
        Typeface typefaceNunito = ThemeResources.getInstance().getNunitoTypeface(context);
        int nunitoColorGrey     = ThemeResources.getInstance().getGreyColor();
        int nunitoColorBlue     = ThemeResources.getInstance().getBlueColor();

        FrameLayout dialogView = new FrameLayout(context);
        dialogView.setForegroundGravity(Gravity.CENTER);

        FrameLayout mainView = new FrameLayout(context);
        // Kept hidden until the scale animation starts, so the badge does not show during that
        // animation's 200 ms start offset.
        mainView.setVisibility(View.INVISIBLE);
        dialogView.addView(mainView);

        // Badge is 25 units square, e.g. 270 px when dpMin is 10.8; its layout params exist
        // because addView just ran.
        mainView.getLayoutParams().width = (int)(dpMin * 25f);
        mainView.getLayoutParams().height = (int)(dpMin * 25f);
        ((FrameLayout.LayoutParams)mainView.getLayoutParams()).gravity = Gravity.CENTER;

        ImageView imageView = new ImageView(context);
        mainView.addView(imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.getLayoutParams().width  = ViewGroup.LayoutParams.MATCH_PARENT;
        imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        Glide.with(context).load(R.drawable.btn_blank_128).into(imageView);
        ((FrameLayout.LayoutParams)imageView.getLayoutParams()).gravity = Gravity.CENTER;

        AutoResizeTextView textView = new AutoResizeTextView(context);
        textView.setText("+100");
        textView.setTypeface(typefaceNunito);
        textView.setTextColor(nunitoColorBlue);
        int textPadding = (int)(dpMin * 4f);
        textView.setPadding(textPadding, textPadding, textPadding, textPadding);
        mainView.addView(textView);
        ((FrameLayout.LayoutParams)textView.getLayoutParams()).gravity = Gravity.CENTER;
        ((FrameLayout.LayoutParams)textView.getLayoutParams()).width  = ViewGroup.LayoutParams.MATCH_PARENT;
        ((FrameLayout.LayoutParams)textView.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;

        // Passing false lets each animation keep its own interpolator, bounce for the slide and
        // accelerate for the fade.
        AnimationSet set = new AnimationSet(false);

        Random random     = new Random();
        // Each axis gets a random offset of up to 20 units either way: with dpMin 10.8 the bound
        // is 216, so the offset lies between -215 and 215 px.
        int   randomSign  = random.nextInt(2) != 0 ? 1 : -1;
        int   translateX  = randomSign * random.nextInt((int)(dpMin*20f));
        randomSign        = random.nextInt(2) != 0 ? 1 : -1;
        int   translateY  = randomSign * random.nextInt((int)(dpMin*20f));
        mainView.setTranslationX(translateX);
        mainView.setTranslationY(translateY);

        // Timeline in ms: scale bounce from 200, tilt 0 to 2300, slide 1500 to 2000, fade 2000 to
        // 2300; the fade's end closes the dialog.
        Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.scale_bouncing);
        animation.setStartOffset(200);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                mainView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        set.addAnimation(animation);

        // With no pivot given, the -10 degree tilt turns about the view's top-left corner.
        animation = new RotateAnimation(0f, -10f);
        animation.setDuration(2300);
        set.addAnimation(animation);

        // Moves the badge from its random offset up and to the right before it fades out
        animation = new TranslateAnimation(
                            translateX, ((float)screenWidth - (50f * dpMin) - (dpMin * 30f)) / 2f - translateX,
                            translateY, -translateY - (screenHeight/2 - (int)(30f*dpMin)/2));
        // With screenWidth 1080, screenHeight 1920 and dpMin 10.8: toX = (1080 - 540 - 324) / 2 -
        // translateX = 108 - translateX, and toY = -translateY - (960 - 162) = -translateY - 798.
        animation.setDuration(500);
        animation.setStartOffset(1500);
        animation.setInterpolator(new BounceInterpolator());
        set.addAnimation(animation);

        animation = new AlphaAnimation(1f, 0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(300);
        animation.setStartOffset(2000);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Runs when the fade ends, about 2300 ms in; the dismiss action is read here, so
                // setting it at any earlier time is enough.
                mainView.setVisibility(View.INVISIBLE);
                dismiss();
                if (dismissAction != null)
                {
                    dismissAction.run();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        set.addAnimation(animation);

        mainView.startAnimation(set);

        // Reset before the thread starts so its first step shows "+1".
        points = 0;
        new Thread(() -> runCountAnimation(textView)).start();

        SoundManager.getInstance().playPoints(getContext());

        return dialogView;
    }
    /**
     * Puts the shorter side in screenWidth and the longer in screenHeight, so a 1920 x 1080 frame
     * gives 1080 x 1920 and the window always has portrait proportions.
     */
    protected void computeSize(Rect displayBounds)
    {
        screenWidth  = (int) displayBounds.width();
        screenHeight = (int) displayBounds.height();
        if (displayBounds.height() < screenWidth)
        {
            screenWidth  = (int) displayBounds.height();
            screenHeight = (int) displayBounds.width();
        }
    }

    public void setOnDismissAction(Runnable action)
    {
        dismissAction = action;
    }
}
