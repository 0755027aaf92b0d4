/*
 * Builds a square pop-up that shows a row of medal images with captions. After the pop-up appears,
 * it reveals the medals one at a time and then flings a highlight marker off the top. The
 * constructor sizes the window from the visible display frame, sets a background and builds the
 * view tree. onShow then reloads the background for the data source key, rebuilds the medal row
 * and starts the chained reveal. The data source supplies both the medals and the key, while
 * width, height, medalsLayout and bonusView are shared between the build and animation steps.
 */
package com.lannenia.valdelia.live.view.puntajesRonda;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.LetterResources;
import app.core.IdGenerator;
import app.core.SoundManager;
import app.core.ThemeResources;
import java.util.ArrayList;
import java.util.List;
import game.lan.ActivePlayer;
import medals.Medal;

/**
 * The dialog registers itself as its own show listener in buildContentView, so onShow runs each
 * time the dialog is shown.
 */
public class MedalsDialog extends Dialog implements DialogInterface.OnShowListener {

    /**
     * Horizontal row that receives one frame per medal; buildMedalViews needs it to exist, and
     * onShow clears it before rebuilding.
     */
    private LinearLayout medalsLayout;
    /**
     * Marker of the last highlighted medal built, or null when no medal is highlighted; it is the
     * view flung out after the reveal.
     */
    private View bonusView;
    private AutoResizeTextView titleView;
    private RelativeLayout rootLayout;
    /**
     * Window size in pixels, set by computeSize before any view is built; the title, medal and
     * caption sizes are all fractions of these two values.
     */
    protected int width;
    protected int height;

    /**
     * Field initializers run after super(context) returns and before the constructor body, so the
     * color is ready when buildContentView reads it.
     */
    private int textColor = ThemeResources.getInstance().getBlueColor();

    /**
     * Supplies what the dialog shows: getMedals gives the medals in display order, and getKey
     * picks the background and decides whether onShow animates anything.
     */
    public interface MedalDataSource {
        List<Medal> getMedals();

        String getKey();
    }

    private MedalDataSource dataSource;

    public MedalsDialog(Context context, MedalDataSource dataSource) {
        super(context);
        this.dataSource = dataSource;
        // Android requires this before any content is set, and setContentView is called further
        // down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Rect displayRectangle = new Rect();
        // Reads the visible frame of the window's decor view; only its width and height are used,
        // to size the dialog.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        // Must run before buildContentView, which sizes the title and medals from width and
        // height. Because computeSize, applyBackground and buildContentView are protected and
        // called from here, a subclass override runs before that subclass's own fields are
        // initialized.
        computeSize(displayRectangle);
        lp.width = width;
        lp.height = height;

        // Depends on dataSource having been assigned above.
        applyBackground();

        getWindow().setAttributes(lp);

        // Sets the style resource used for the window's enter and exit animations.
        setWindowAnimation(R.style.PostitDialogAnimation);

        // This first build already adds medal frames to medalsLayout, with their images still
        // invisible; onShow replaces them when a key is set.
        View contentView = buildContentView(context);
        setContentView(contentView);
        // setContentView gives the view layout params, so they exist here; stretching the height
        // makes the root fill the dialog, so a tap anywhere on it dismisses.
        contentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Moves the view from its current y to one dialog height above zero over two seconds; the
     * interpolator first pulls back, then overshoots the target. The view is shown on start and
     * hidden on end, so it is gone once the motion stops.
     */
    private void dropOut(final View view) {
        ValueAnimator anim = ValueAnimator.ofFloat(view.getY(), -height);
        anim.setDuration(2000);
        anim.setInterpolator(new AnticipateOvershootInterpolator(1));
        anim.addUpdateListener(a -> applyAnimationFrame(view, a));
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }

    /**
     * Translation comes from the animator, but scale and rotation grow by a fixed step per frame,
     * so the final size depends on the frame count rather than on time. For example, 120 frames
     * would add 6 to each scale and 120 degrees of rotation.
     */
    private static void applyAnimationFrame(View view, ValueAnimator a) {
        view.setTranslationY((Float) a.getAnimatedValue());
        view.setScaleX(view.getScaleX() + 0.05f);
        view.setScaleY(view.getScaleY() + 0.05f);
        view.setRotation(view.getRotation() + 1f);
    }

    /**
     * Adds one frame per medal to medalsLayout: the icon, its caption below, and a centered marker
     * when the medal is highlighted. Returns only the icon views, in medal order, for
     * animateMedals. It does not clear medalsLayout, so a caller that rebuilds must remove the old
     * views first.
     */
    private List<ImageView> buildMedalViews(Context context) {
        List<Medal> medals = dataSource.getMedals();

        // Three medals fill 90% of the width: the cast applies to 0.9 * width before dividing by
        // 3, so width 900 gives 810 / 3 = 270.
        int medalSize = (int) (0.9 * width) / 3;

        // Reset so that a rebuild does not keep the marker from an earlier pass.
        bonusView = null;

        SpannableString title = new SpannableString(dataSource.getKey() == null ? "" : dataSource.getKey());
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);

        List<ImageView> medalViews = new ArrayList<>();

        for (Medal m : medals) {
            RelativeLayout medalFrame = new RelativeLayout(context);
            medalFrame.setGravity(Gravity.CENTER);
            medalFrame.setId(IdGenerator.nextId());
            medalFrame.setClipChildren(false);
            medalFrame.setClipToPadding(false);

            ImageView imageView = new ImageView(context);
            // Icons start hidden; animateMedals makes each one visible when its zoom animation
            // starts.
            imageView.setVisibility(View.INVISIBLE);
            imageView.setId(IdGenerator.nextId());
            com.bumptech.glide.Glide.with(getContext())
                    .load(m.getIconRes())
                    .into(imageView);
            medalFrame.addView(imageView);
            // Layout params exist only after addView, so the sizes are set on the params
            // RelativeLayout assigned.
            imageView.getLayoutParams().width = medalSize;
            // Height is medalSize times the fixed factor, so a medalSize of 270 gives 361 px.
            imageView.getLayoutParams().height = (int) (medalSize * 1.3403141361256545f);
            ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageView.setLayoutParams(((RelativeLayout.LayoutParams) imageView.getLayoutParams()));

            medalViews.add(imageView);

            AutoResizeTextView textView = new AutoResizeTextView(context);
            textView.setId(IdGenerator.nextId());
            textView.setMaxLines(2);
            textView.setMinTextSize(1);
            textView.setWidth(medalSize);
            textView.setHeight((int) (height * 0.15));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(textColor);
            textView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
            textView.setText(m.getTitleRes());
            com.bumptech.glide.Glide.with(getContext())
                    .load(R.drawable.papel_rect_bla_200)
                    .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable res, com.bumptech.glide.request.transition.Transition<? super Drawable> animation) {
                            textView.setBackground(res);
                        }

                        @Override
                        public void onLoadCleared(Drawable res) {

                        }
                    });
            medalFrame.addView(textView);
            // The caption is 15% of the dialog height and as wide as its medal, placed below the
            // icon through the icon's generated id.
            textView.getLayoutParams().height = (int) (height * 0.15);
            textView.getLayoutParams().width = medalSize;
            ((RelativeLayout.LayoutParams) textView.getLayoutParams()).addRule(RelativeLayout.BELOW, imageView.getId());
            ((RelativeLayout.LayoutParams) textView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

            // The frame width matches the medal, so three frames span the row's 90% of the dialog
            // width.
            medalsLayout.addView(medalFrame);
            medalFrame.getLayoutParams().width = medalSize;

            // If several medals are highlighted, each gets a marker, but bonusView ends up holding
            // only the last one, and only that marker is flung out.
            if (m.isHighlighted()) {
                ImageView line = new ImageView(context);
                line.setVisibility(View.INVISIBLE);
                line.setId(IdGenerator.nextId());
                com.bumptech.glide.Glide.with(getContext())
                        .load(R.drawable.fruta_128)
                        .into(line);
                medalFrame.addView(line);
                // The marker is 7% by 5.5% of the dialog width, for example 63 by 49 px for a
                // width of 900.
                line.getLayoutParams().width = (int) (width * 0.07);
                line.getLayoutParams().height = (int) (width * 0.055);
                ((RelativeLayout.LayoutParams) line.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
                line.setLayoutParams(((RelativeLayout.LayoutParams) line.getLayoutParams()));
                bonusView = line;
            }

        }
        return medalViews;
    }

    // Shows up to three medals one after another, then drops the bonus view out.
    protected void animateMedals(List<ImageView> medalViews) {
        // An empty list returns at once. The chain runs through onAnimationEnd: each icon turns
        // visible when its own animation starts, and the next icon starts only after the previous
        // one ends.
        if (medalViews.size() == 0) return;

        Animation animZoomOutFade = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.zoom_out_fade);
        animZoomOutFade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                medalViews.get(0).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The list size decides where the chain stops; with a single icon, the marker
                // drops right after it.
                if (medalViews.size() == 1) {
                    if (bonusView != null) dropOut(bonusView);
                    return;
                }
                Animation nextZoomOut = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.zoom_out_fade);
                nextZoomOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        medalViews.get(1).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (medalViews.size() == 2) {
                            if (bonusView != null) dropOut(bonusView);
                            return;
                        }
                        Animation nextZoomOut = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.zoom_out_fade);
                        nextZoomOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                medalViews.get(2).setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (bonusView != null) dropOut(bonusView);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        medalViews.get(2).startAnimation(nextZoomOut);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                medalViews.get(1).startAnimation(nextZoomOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        medalViews.get(0).startAnimation(animZoomOutFade);
    }

    /**
     * Builds the root with the title across the top and the medal row centered, and wires up
     * dismissal and the show listener; width and height must already be set.
     */
    protected View buildContentView(Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        rootLayout = layout;
        layout.setId(IdGenerator.nextId());

        // Registering here means a subclass that overrides buildContentView without calling it
        // also loses the onShow animation.
        setOnShowListener(this);

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rootLayout.setClipChildren(false);
        rootLayout.setClipToPadding(false);

        titleView = new AutoResizeTextView(context);
        titleView.setId(IdGenerator.nextId());
        titleView.setHeight((int) (0.14 * height));
        titleView.setWidth((int) (0.9 * width));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(textColor);
        titleView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        // The localized title is a format string filled with the active player's name.
        titleView.setText(String.format(getContext().getResources().getString(R.string.dialog_medallas_titulo), ActivePlayer.getInstance().getName()));
        com.bumptech.glide.Glide.with(getContext())
                .load(R.drawable.papel_rect_bla_200)
                .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable res, com.bumptech.glide.request.transition.Transition<? super Drawable> animation) {
                        titleView.setBackground(res);
                    }

                    @Override
                    public void onLoadCleared(Drawable res) {

                    }
                });
        // After adding, the params make the title 95% of the width by 15% of the height, pinned
        // top right; for example, 855 by 135 px for a size of 900.
        rootLayout.addView(titleView);
        titleView.getLayoutParams().height = (int) (height * 0.15);
        titleView.getLayoutParams().width = (int) (width * 0.95);
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Must exist before buildMedalViews, which adds frames into it.
        medalsLayout = new LinearLayout(context);
        medalsLayout.setId(IdGenerator.nextId());
        medalsLayout.setOrientation(LinearLayout.HORIZONTAL);
        medalsLayout.setGravity(Gravity.CENTER);
        medalsLayout.setClipChildren(false);
        medalsLayout.setClipToPadding(false);

        // Fills medalsLayout for the first time, before the row is attached to the root.
        buildMedalViews(context);

        rootLayout.addView(medalsLayout);
        ((RelativeLayout.LayoutParams) medalsLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        medalsLayout.setLayoutParams(((RelativeLayout.LayoutParams) medalsLayout.getLayoutParams()));

        return rootLayout;
    }

    /**
     * Without a data source or a key, the yellow default drawable is used; otherwise the key
     * selects a drawable from LetterResources.letterIds.
     */
    protected void applyBackground() {
        if(dataSource == null || dataSource.getKey() == null) {
            loadBackground(R.drawable.postit_amarillo_480);
        } else {
            loadBackground((int)LetterResources.letterIds.get(dataSource.getKey()));
        }
    }

    /**
     * Glide loads the drawable asynchronously and sets it on the window's decor view once ready,
     * so the background can appear after the dialog itself does.
     */
    protected void loadBackground(int resource) {
        com.bumptech.glide.Glide.with(getContext())
                .load(resource)
                .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable res, com.bumptech.glide.request.transition.Transition<? super Drawable> animation) {
                        getWindow().getDecorView().setBackground(res);
                    }

                    @Override
                    public void onLoadCleared(Drawable res) {

                    }
                });
    }

    // Square dialog: 90% of the shorter side of the visible frame.
    protected void computeSize(Rect displayRectangle) {
        // Takes the shorter side of the visible frame and uses 90% of it for both sides; for
        // example, a 1080 by 1920 frame gives 972 by 972.
        int base = displayRectangle.width();
        if (displayRectangle.height() < base) base = displayRectangle.height();
        width = height = (int) (base * 0.9);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The sound plays on every show, even when no key is set.
        SoundManager.getInstance().playSlide2(getContext());

        String key = dataSource.getKey();
        // With no key, the medals from the constructor's build are left as they are, invisible and
        // not animated, and the background from applyBackground stays.
        if(key == null || key.isEmpty()) {
            return;
        }
        loadBackground((int) LetterResources.letterIds.get(key));
        // Clears the frames from the constructor's build, since buildMedalViews only appends.
        medalsLayout.removeAllViews();
        animateMedals(buildMedalViews(getContext()));
    }

    /**
     * Writes the style into the window's current attributes object.
     */
    private void setWindowAnimation(int animationId) {
        getWindow().getAttributes().windowAnimations = animationId;
    }

}
