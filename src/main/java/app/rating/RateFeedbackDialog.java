/*
 * Shows the follow-up rating screen: body text, a centred row of five spinning stars and a yes/no
 * row. Each button dismisses the dialog and then reports "SB" or "NB" to its listener, which
 * RateDialog hands over before showing it. With no listener set, a button does nothing and the
 * dialog stays open. As in RateDialog, each size is a fraction of width from computeSize, so the
 * layout scales with the smaller side of the available area.
 */
package app.rating;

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

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.FullScreenDialog;

import app.core.ChainRunner;
import app.core.IdGenerator;
import app.core.RunnerChain;
import app.core.ThemeResources;
import com.bumptech.glide.Glide;

public class RateFeedbackDialog extends FullScreenDialog implements ChainRunner {

    private LinearLayout buttonRow;
    /**
     * Both listeners use RateDialog's AnswerListener type, so the same instances can be passed
     * over from RateDialog unchanged.
     */
    private RateDialog.AnswerListener yesListener;
    private RateDialog.AnswerListener noListener;

    public RateFeedbackDialog(Context context) {
        super(context);
        // Touches outside the dialog do not cancel it.
        setCanceledOnTouchOutside(false);
    }

    private void onYesClick(View v) {
        if (this.yesListener == null) {
            return;
        }
        // Dismissing first means the dialog is already closing when the listener runs, even if the
        // listener throws.
        dismiss();
        yesListener.onAnswer("SB");
    }

    private void onNoClick(View v) {
        if (this.noListener == null) {
            return;
        }
        dismiss();
        noListener.onAnswer("NB");
    }

    private void addOptions(Context context) {
        TextView yes = new TextView(context);
        yes.setId(IdGenerator.nextId());
        yes.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * 0.12));
        yes.setWidth((int) (width * 0.35));
        yes.setGravity(Gravity.LEFT);
        yes.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        yes.setText(R.string.si);
        this.buttonRow.addView(yes);
        // The yes button is 35% wide with a 15% left margin: 224 px plus 96 px at width 640.
        yes.getLayoutParams().width = (int) (width * 0.35);
        ((LinearLayout.LayoutParams) yes.getLayoutParams()).leftMargin = (int) (width * 0.15);
        yes.setOnClickListener(this::onYesClick);

        TextView no = new TextView(context);
        no.setId(IdGenerator.nextId());
        no.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * 0.12));
        no.setWidth((int) (width * 0.42));
        no.setGravity(Gravity.RIGHT);
        no.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        no.setText(R.string.no);
        this.buttonRow.addView(no);
        // The no button is 42% wide with an 8% right margin, 268 px plus 51 px at width 640. With
        // the yes button the row totals 100% of width, or 639 px after rounding.
        no.getLayoutParams().width = (int) (width * 0.42);
        ((LinearLayout.LayoutParams) no.getLayoutParams()).rightMargin = (int) (width * 0.08);
        no.setOnClickListener(this::onNoClick);
    }

    @Override
    protected View createContentView(Context context) {
        RelativeLayout root = new RelativeLayout(context);
        root.setId(IdGenerator.nextId());
        root.setClipChildren(false);
        root.setClipToPadding(false);

        AutoResizeTextView content = new AutoResizeTextView(context);
        content.setId(IdGenerator.nextId());
        content.setHeight((int) (width * 0.3));
        // The text spans the full dialog width and sits at the top of root, with 5% of width below
        // it.
        content.setWidth(width);
        content.setPadding((int) (width * 0.02), (int) (width * 0.02), (int) (width * 0.02), (int) (width * 0.02));
        content.setGravity(Gravity.CENTER);
        content.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        content.setText(getContext().getResources().getString(R.string.textoRate2b));
        root.addView(content);
        ((RelativeLayout.LayoutParams) content.getLayoutParams()).setMargins(0, 0, 0, (int) (width * 0.05));
        ((RelativeLayout.LayoutParams) content.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // The stars go in a horizontal row that is centred below the content text.
        LinearLayout starContainer = new LinearLayout(getContext());
        starContainer.setId(IdGenerator.nextId());
        starContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Each addStar call appends one star 12% of width wide: five stars take 60%, or 5 x 76 =
        // 380 px at width 640.
        addStar(getContext(), starContainer);
        addStar(getContext(), starContainer);
        addStar(getContext(), starContainer);
        addStar(getContext(), starContainer);
        addStar(getContext(), starContainer);
        root.addView(starContainer);
        ((RelativeLayout.LayoutParams) starContainer.getLayoutParams()).setMargins(0, 0, 0, (int) (width * 0.02));
        ((RelativeLayout.LayoutParams) starContainer.getLayoutParams()).addRule(RelativeLayout.BELOW, content.getId());
        ((RelativeLayout.LayoutParams) starContainer.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

        this.buttonRow = new LinearLayout(context);
        this.buttonRow.setId(IdGenerator.nextId());
        this.buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        this.buttonRow.setGravity(Gravity.CENTER);
        this.buttonRow.setClipChildren(false);
        this.buttonRow.setClipToPadding(false);
        addOptions(context);
        root.addView(this.buttonRow);
        ((RelativeLayout.LayoutParams) buttonRow.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams) buttonRow.getLayoutParams()).setMargins(0, 0, 0, (int) (width * 0.15));
        return root;
    }

    // Sizes the dialog from the smaller side of the available area.
    @Override
    protected void computeSize(Rect parent) {
        int min = parent.height() < parent.width() ? parent.height() : parent.width();
        // A 720x1280 area gives min 720, width 576 and height 504.
        this.width = (int) (min * .8);
        this.height = (int) (min * .7);
    }

    protected void addStar(Context context, LinearLayout row) {
        ImageView star = new ImageView(context);
        star.setScaleType(ImageView.ScaleType.FIT_XY);
        // The load starts before the view joins the row; its size is set after addView because
        // layout params exist only then.
        Glide.with(getContext()).load(R.drawable.star).into(star);
        row.addView(star);
        star.getLayoutParams().width = (int) (width * .12);
        star.getLayoutParams().height = (int) (width * .12);
        // Pivots at half the view's own size, so each star spins around its centre, one full turn
        // per second at constant speed, repeating forever.
        Animation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        star.startAnimation(rotateAnimation);
    }

    @Override
    public void run(RunnerChain chain) {
        // Showing the dialog is the whole of this step.
        show();
    }

    @Override
    public int getId() {
        return 0;
    }

    public void setYesListener(RateDialog.AnswerListener yesListener) {
        this.yesListener = yesListener;
    }

    public void setNoListener(RateDialog.AnswerListener noListener) {
        this.noListener = noListener;
    }
}
