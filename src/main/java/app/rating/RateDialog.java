/*
 * Shows a full-screen rating prompt with a title, body text, two spinning stars in the top corners
 * and a yes/no row. Answering yes dismisses this dialog and opens a RateFeedbackDialog that
 * receives the same two listeners, so the final answer reaches the caller from there. Answering no
 * calls the no listener with "NA" and leaves this dialog shown. All sizes in the layout are
 * fractions of width, which computeSize derives from the smaller side of the available area.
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

public class RateDialog extends FullScreenDialog implements ChainRunner {

    private LinearLayout buttonRow;
    /**
     * Kept as a field because addStar adds its views to it, so it must be assigned before addStar
     * runs.
     */
    private RelativeLayout root;
    private TextView title;
    private AnswerListener yesListener;
    private AnswerListener noListener;
    private int themeValue = ThemeResources.getInstance().getGreyColor();

    public RateDialog(Context context) {
        super(context);
        // Touches outside the dialog do not cancel it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Unlike the yes path, this does not dismiss the dialog; it stays shown after the listener
     * returns unless something else dismisses it.
     */
    private void onNoClick(View v) {
        if (this.noListener == null) {
            return;
        }
        noListener.onAnswer("NA");
    }

    private void addOptions(Context context) {
        TextView yes = new TextView(context);
        yes.setId(IdGenerator.nextId());
        // Text size is in raw pixels at 12% of the dialog width: a width of 640 gives 76 px.
        yes.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * 0.12));
        yes.setWidth((int) (width * 0.4));
        yes.setGravity(Gravity.LEFT);
        yes.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        yes.setText(R.string.si);
        this.buttonRow.addView(yes);
        // Layout params exist only after addView, so sizing follows it. The params width of 35%
        // replaces the 40% from setWidth for measuring: width 640 gives 224 px plus a 96 px left
        // margin.
        yes.getLayoutParams().width = (int) (width * 0.35);
        ((LinearLayout.LayoutParams) yes.getLayoutParams()).leftMargin = (int) (width * 0.15);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a yes listener the tap is ignored and this dialog stays open.
                if (yesListener == null) {
                    return;
                }
                dismiss();
                // Both listeners are handed on, so the yes and no listeners set here are answered
                // from RateFeedbackDialog rather than from this class.
                RateFeedbackDialog dialog = new RateFeedbackDialog(getContext());
                dialog.setYesListener(yesListener);
                dialog.setNoListener(noListener);
                dialog.show();
            }
        });

        TextView no = new TextView(context);
        no.setId(IdGenerator.nextId());
        no.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * 0.12));
        no.setWidth((int) (width * 0.5));
        no.setGravity(Gravity.RIGHT);
        no.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        no.setText(R.string.no);
        this.buttonRow.addView(no);
        // The no button takes 46% of width with an 8% right margin: 294 px and 51 px at width 640.
        no.getLayoutParams().width = (int) (width * 0.46);
        ((LinearLayout.LayoutParams) no.getLayoutParams()).rightMargin = (int) (width * 0.08);
        no.setOnClickListener(this::onNoClick);
    }

    @Override
    protected View createContentView(Context context) {
        root = new RelativeLayout(context);
        root.setId(IdGenerator.nextId());
        root.setClipChildren(false);
        root.setClipToPadding(false);
        // Stars are added before the title, so the title and later views are drawn above them;
        // root is assigned first because addStar adds to it.
        addStar(context, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT);
        addStar(context, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT);

        this.title = new AutoResizeTextView(context);
        this.title.setId(IdGenerator.nextId());
        this.title.setHeight((int) (width * 0.15));
        this.title.setWidth(width * 1);
        this.title.setGravity(Gravity.CENTER);
        this.title.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        // The title sits at the top; the content is placed below it through the title's id.
        this.title.setText(getContext().getResources().getString(R.string.tituloRate));
        root.addView(this.title);
        ((RelativeLayout.LayoutParams) this.title.getLayoutParams()).setMargins(0, 0, 0, (int) (width * 0.02));
        ((RelativeLayout.LayoutParams) this.title.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);

        AutoResizeTextView content = new AutoResizeTextView(context);
        content.setId(IdGenerator.nextId());
        content.setHeight((int) (width * 0.3));
        content.setWidth(width * 1);
        content.setPadding((int) (width * 0.02), (int) (width * 0.02), (int) (width * 0.02), (int) (width * 0.02));
        content.setGravity(Gravity.CENTER);
        content.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        content.setText(getContext().getResources().getString(R.string.textoRate2));
        root.addView(content);
        ((RelativeLayout.LayoutParams) content.getLayoutParams()).setMargins(0, 0, 0, (int) (width * 0.02));
        ((RelativeLayout.LayoutParams) content.getLayoutParams()).addRule(RelativeLayout.BELOW, title.getId());

        this.buttonRow = new LinearLayout(context);
        this.buttonRow.setId(IdGenerator.nextId());
        this.buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        this.buttonRow.setGravity(Gravity.CENTER);
        this.buttonRow.setClipChildren(false);
        this.buttonRow.setClipToPadding(false);
        // Runs after buttonRow is assigned, since addOptions adds both buttons into
        // this.buttonRow.
        addOptions(context);
        root.addView(this.buttonRow);
        ((RelativeLayout.LayoutParams) buttonRow.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams) buttonRow.getLayoutParams()).setMargins(0,0,0, (int) (width * 0.15));

        return root;
    }

    // Sizes the dialog from the smaller side of the available area.
    @Override
    protected void computeSize(Rect parent) {
        int min = parent.height() < parent.width() ? parent.height() : parent.width();
        // A 1080x1920 area gives min 1080, width 864 and height 756.
        this.width = (int) (min * .8);
        this.height = (int) (min * .7);
    }

    protected void addStar(Context context, int ver, int hor){
        ImageView star = new ImageView(context);
        star.setScaleType(ImageView.ScaleType.FIT_XY);
        root.addView(star);
        // The star image loads through Glide into the view after it has joined root.
        Glide.with(getContext()).load(R.drawable.star).into(star);
        star.getLayoutParams().width = (int) (width * .1);
        star.getLayoutParams().height = (int) (width * .1);
        ((RelativeLayout.LayoutParams) star.getLayoutParams()).setMargins((int) (width * .02), (int) (width * .02), (int) (width * .02), (int) (width * .02));
        ((RelativeLayout.LayoutParams)star.getLayoutParams()).addRule(ver);
        ((RelativeLayout.LayoutParams)star.getLayoutParams()).addRule(hor);
        // Pivots at half the view's own size, so each star spins around its centre, one full turn
        // per second at constant speed, restarting forever.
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

    /**
     * Receives a short answer code: "NA" from this dialog's no button, "SB" or "NB" from
     * RateFeedbackDialog.
     */
    public interface AnswerListener {
        void onAnswer(String value);
    }

    public void setYesListener(AnswerListener yesListener) {
        this.yesListener = yesListener;
    }

    public void setNoListener(AnswerListener noListener) {
        this.noListener = noListener;
    }
}
