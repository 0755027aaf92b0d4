/*
 * Builds a square full-screen dialog with a title, a body text, a bouncing clickable action text,
 * spinning star images and a bottom row of two text buttons. Each click runs an optional Runnable
 * set through the setters. Every size comes from width, which computeSize sets to the shorter side
 * of the display frame. createContentView fills the fields in a fixed order: container first,
 * because the star helpers add into it, then actionText, which startBounceAnimation animates and
 * some stars align to. As a ChainRunner, the dialog shows itself when run.
 */
package app.rating;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.FullScreenDialog;

import app.core.ChainRunner;
import app.core.IdGenerator;
import app.core.RunnerChain;
import app.core.ThemeResources;
import com.bumptech.glide.Glide;

public class RateAppDialog extends FullScreenDialog implements ChainRunner
{
    private int themeId = ThemeResources.getInstance().getGreyColor();

    public RateAppDialog(Context context)
    {
        super(context);
    }

    /**
     * Assigned in createContentView; addStar, createStar, addButtons and startBounceAnimation read
     * these fields, so they must not run before their field is set.
     */
    private RelativeLayout container;
    private TextView titleView;
    private AutoResizeTextView actionText;
    private LinearLayout buttonRow;

    /**
     * Each click handler reads its field at click time, so a click before the matching setter does
     * nothing, and a later setter call replaces the earlier action.
     */
    private Runnable rateAction;
    private Runnable laterAction;
    private Runnable noThanksAction;

    private void onLaterClicked(View view)
    {
        if (null == laterAction)
        {
            return;
        }
        laterAction.run();
    }

    /**
     * Fills buttonRow, which must already exist. The layout widths plus margins add up to the full
     * width: 0.1 + 0.4 + 0.48 + 0.02, e.g. 108 + 432 + 518 + 21 = 1079 px at width 1080 after
     * truncation.
     */
    private void addButtons(Context context)
    {
        TextView textView = new TextView(context);
        textView.setId(IdGenerator.nextId());
        // Text size is in raw pixels, 6% of width, e.g. 64 px at width 1080.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(width*0.06));
        textView.setWidth((int)(width * 0.4));
        textView.setGravity(Gravity.LEFT);
        Typeface typefaceNunito = ThemeResources.getInstance().getNunitoTypeface(getContext());

        textView.setTypeface(typefaceNunito);
        textView.setText(R.string.otro_dia);

        buttonRow.addView(textView);
        // Layout params only exist once the view is added to the row, so width and margin are set
        // after addView.
        textView.getLayoutParams().width = (int)(width * 0.4);
        ((LinearLayout.LayoutParams)textView.getLayoutParams()).leftMargin = (int)(width * 0.1);
        textView.setOnClickListener(view -> onLaterClicked(view));

        textView = new TextView(context);
        textView.setId(IdGenerator.nextId());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(width*0.06));
        textView.setWidth((int)(width * 0.5));
        textView.setGravity(Gravity.RIGHT);
        typefaceNunito = ThemeResources.getInstance().getNunitoTypeface(getContext());

        textView.setTypeface(typefaceNunito);
        textView.setText(R.string.no_gracias);

        buttonRow.addView(textView);
        textView.getLayoutParams().width = (int)(width * 0.48);
        ((LinearLayout.LayoutParams)textView.getLayoutParams()).rightMargin = (int)(width * 0.02);
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (null == noThanksAction)
                {
                    return;
                }
                noThanksAction.run();
            }
        });
    }

    @Override
    protected View createContentView(Context context)
    {
        // Views placed by RelativeLayout rules get ids from IdGenerator, because rules such as
        // BELOW and ALIGN_TOP point to other views by id.
        container = new RelativeLayout(context);
        container.setId(IdGenerator.nextId());
        // With clipping off, the spinning stars and the bouncing text can draw past their bounds
        // without being cut.
        container.setClipChildren(false);
        container.setClipToPadding(false);
        // Corner stars are added before the title, so the title draws over them where they
        // overlap.
        addStar(context, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT);
        addStar(context, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT);

        titleView = new AutoResizeTextView(context);
        titleView.setId(IdGenerator.nextId());
        // Title is 15% of width tall and full width, pinned to the top with a 2% bottom margin;
        // the body below it is 30% of width tall.
        titleView.setHeight((int)(width * 0.15));
        titleView.setWidth(width * 1);
        titleView.setGravity(Gravity.CENTER);
        Typeface typefaceNunito = ThemeResources.getInstance().getNunitoTypeface(getContext());

        titleView.setTypeface(typefaceNunito);
        titleView.setText(getContext().getResources().getString(R.string.tituloRate));

        container.addView(titleView);
        ((RelativeLayout.LayoutParams)titleView.getLayoutParams()).setMargins(0, 0, 0, (int)(width * 0.02));
        ((RelativeLayout.LayoutParams)titleView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);

        AutoResizeTextView textView = new AutoResizeTextView(context);
        textView.setId(IdGenerator.nextId());
        textView.setHeight((int)(width * 0.3));
        textView.setWidth(width * 1);
        textView.setPadding((int)(width * 0.02), (int)(width * 0.02), (int)(width * 0.02), (int)(width * 0.02));
        textView.setGravity(Gravity.CENTER);
        typefaceNunito = ThemeResources.getInstance().getNunitoTypeface(getContext());

        textView.setTypeface(typefaceNunito);
        textView.setText(getContext().getResources().getString(R.string.textoRate));

        container.addView(textView);
        ((RelativeLayout.LayoutParams)textView.getLayoutParams()).setMargins(0, 0, 0, (int)(width * 0.02));
        ((RelativeLayout.LayoutParams)textView.getLayoutParams()).addRule(RelativeLayout.BELOW, titleView.getId());

        actionText = new AutoResizeTextView(context);
        actionText.setId(IdGenerator.nextId());
        // Text size is 10% of width in pixels and the view is 75% of width, centered under the
        // body text.
        actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(width*0.1));
        actionText.setWidth((int)(width * 0.75));
        actionText.setGravity(Gravity.CENTER);
        typefaceNunito = ThemeResources.getInstance().getNunitoTypeface(getContext());

        actionText.setTypeface(typefaceNunito);
        actionText.setText(R.string.a_puntuar);

        container.addView(actionText);
        ((RelativeLayout.LayoutParams)actionText.getLayoutParams()).addRule(RelativeLayout.BELOW, textView.getId());
        ((RelativeLayout.LayoutParams)actionText.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Must come after actionText is created and added, since the bounce animates that field.
        startBounceAnimation();

        // One star goes under the action text and two sit level with its top at the left and right
        // edges. createStar has already added each star to container, so its RelativeLayout params
        // can take rules.
        View star = createStar(context);
        ((RelativeLayout.LayoutParams)star.getLayoutParams()).addRule(RelativeLayout.BELOW, actionText.getId());
        ((RelativeLayout.LayoutParams)star.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

        star = createStar(context);
        ((RelativeLayout.LayoutParams)star.getLayoutParams()).setMargins((int)(width * 0.02), 0, 0, 0);
        ((RelativeLayout.LayoutParams)star.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ((RelativeLayout.LayoutParams)star.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP, actionText.getId());

        star = createStar(context);
        ((RelativeLayout.LayoutParams)star.getLayoutParams()).setMargins(0, 0, (int)(width * 0.02), 0);
        ((RelativeLayout.LayoutParams)star.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams)star.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP, actionText.getId());

        actionText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (null == rateAction)
                {
                    return;
                }
                rateAction.run();
            }
        });

        // addButtons fills the row before it joins container, which works because it only needs
        // the row itself; the row is then pinned to the bottom with a 7% margin.
        buttonRow = new LinearLayout(context);
        buttonRow.setId(IdGenerator.nextId());
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);
        buttonRow.setClipChildren(false);
        buttonRow.setClipToPadding(false);

        addButtons(context);
        container.addView(buttonRow);
        ((RelativeLayout.LayoutParams)buttonRow.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams)buttonRow.getLayoutParams()).setMargins(0, 0, 0, (int)(width * 0.07));

        return container;
    }

    @Override
    protected void computeSize(Rect displayBounds)
    {
        // Width and height both become the shorter side, so 1080 x 1920 and 1920 x 1080 both give
        // 1080; multiplying by 1.0 leaves the value unchanged.
        int widthDp  = (int) displayBounds.width();
        if (displayBounds.height() < widthDp)
        {
            widthDp  = (int) displayBounds.height();
        }
        width  = height = (int)(widthDp * 1.0);
    }

    protected void startBounceAnimation()
    {
        // The bounce loops by restarting the same animation from its own end callback instead of
        // using a repeat count.
        final Animation bouncingAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.bouncing);
        bouncingAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation)
            {
                actionText.startAnimation(bouncingAnimation);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        actionText.startAnimation(bouncingAnimation);
    }

    /**
     * Adds a star 10% of width square with 2% margins on every side, placed by the two given
     * RelativeLayout rules.
     */
    protected void addStar(Context context, int position, int alignment)
    {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageView);
        Glide.with(getContext()).load(R.drawable.star).into(imageView);
        imageView.getLayoutParams().width  = (int)(width*0.1);
        imageView.getLayoutParams().height = (int)(width*0.1);
        ((RelativeLayout.LayoutParams)imageView.getLayoutParams()).setMargins(
                (int)(width*0.02),(int)(width*0.02),(int)(width*0.02),(int)(width*0.02));
        ((RelativeLayout.LayoutParams)imageView.getLayoutParams()).addRule(position);
        ((RelativeLayout.LayoutParams)imageView.getLayoutParams()).addRule(alignment);

        // Turns once per second about the image center; linear speed with RESTART gives an even
        // spin with no pause between turns.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotateAnimation);
    }

    /**
     * Like addStar but 9% of width, with no margins or rules; returns the image so the caller can
     * place it.
     */
    protected ImageView createStar(Context context)
    {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageView);
        Glide.with(getContext()).load(R.drawable.star).into(imageView);
        imageView.getLayoutParams().width  = (int)(width*0.09);
        imageView.getLayoutParams().height = (int)(width*0.09);

        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotateAnimation);

        return imageView;
    }

    /**
     * Shows the dialog when a RunnerChain runs this step.
     */
    @Override
    public void run(RunnerChain chain)
    {
        show();
    }

    /**
     * Returns 0 for every instance.
     */
    @Override
    public int getId()
    {
        return 0;
    }

    public void setOnRateListener(Runnable action)
    {
        rateAction = action;
    }
    public void setOnNoThanksListener(Runnable action)
    {
        noThanksAction = action;
    }
    public void setOnLaterListener(Runnable action)
    {
        laterAction = action;
    }
}
