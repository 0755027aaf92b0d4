/*
 * A borderless dialog where the player types a reason for a correction. It has a prompt header, a
 * text field over a themed background, and close and tick buttons. The constructor sizes the
 * window from the visible display frame, then builds the content, then posts a ShowKeyboardEvent
 * for the field. Subclasses customise it through getMessageText, getBackgroundResource,
 * getTextColor and createResult. On tick, the field text becomes a ValidatedWord, goes to the
 * CorrectionListener if one is set, and the dialog dismisses.
 */
package app.wordreport;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.utils.AutoResizeTextView;

import app.core.IdGenerator;
import app.core.ThemeResources;
import events.ShowKeyboardEvent;
import app.model.GuestPlayer;
import app.model.Player;
import app.model.ValidatedWord;
import app.service.GameApi;

public class CorrectionDialog extends Dialog {

    /**
     * Set by computeSize before any view is built. Every size in createContentView is a fraction
     * of contentWidth.
     */
    protected int contentWidth;
    protected int contentHeight;

    private EditText inputField;

    private CorrectionListener listener;

    protected int getBackgroundResource() {
        return R.drawable.papel_rect_nar_200;
    }

    protected int getTextColor() {
        return ThemeResources.getInstance().getDarkRedColor();
    }

    public CorrectionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        Window window1 = getWindow();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window1.getAttributes());
        // computeSize must run before the layout params and createContentView read contentWidth
        // and contentHeight. Otherwise both would still be zero.
        computeSize(rect);
        layoutParams.width = contentWidth;
        layoutParams.height = contentHeight;
        // Transparent so that only the image backgrounds in the content show.
        setWindowBackground(Color.TRANSPARENT);
        getWindow().setAttributes(layoutParams);
        setWindowAnimation(R.style.PostitDialogAnimation);
        // Runs from the constructor, so subclass overrides of the template methods run before the
        // subclass constructor body.
        View contentView = createContentView(context);
        setContentView(contentView);
        ViewGroup.LayoutParams contentLayoutParams = contentView.getLayoutParams();
        // setContentView has given the content params by now, and they are stretched to the full
        // window height.
        contentLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // inputField is only assigned inside createContentView, so this post has to come after it.
        org.greenrobot.eventbus.EventBus.getDefault().post(new ShowKeyboardEvent(inputField));
    }

    @SuppressLint("NewApi")
    protected View createContentView(Context context) {
        LinearLayout linearLayout;

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout frameLayout = new FrameLayout(getContext());
        linearLayout.addView(frameLayout);
        ImageView imageView2 = new ImageView(getContext());
        frameLayout.addView(imageView2);
        imageView2.getLayoutParams().width = contentWidth;
        // The header strip is 20% of the width tall, for example 216 px at a width of 1080.
        imageView2.getLayoutParams().height = (int) (contentWidth * 0.2);
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        com.bumptech.glide.Glide.with(getContext())
                .load(R.drawable.papel_rect_bla_200)
                .into(imageView2);
        AutoResizeTextView autoResizeTextView;
        (autoResizeTextView = new AutoResizeTextView(getContext())).setId(IdGenerator.nextId());
        // The auto-resizing text can shrink down to size 4 to fit two lines in the strip.
        autoResizeTextView.setMinTextSize(4.0F);
        autoResizeTextView.setMaxLines(2);
        autoResizeTextView.setText(getMessageText());
        autoResizeTextView.setWidth(contentWidth);
        autoResizeTextView.setHeight((int) (contentWidth * 0.2));
        autoResizeTextView.setGravity(17);
        autoResizeTextView.setPadding((int) (contentWidth * 0.05),
                (int) (contentWidth * 0.025),
                (int) (contentWidth * 0.05),
                (int) (contentWidth * 0.025));
        autoResizeTextView.setTextColor(ThemeResources.getInstance().getGreyColor());
        autoResizeTextView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        frameLayout.addView(autoResizeTextView);


        frameLayout = new FrameLayout(getContext());
        linearLayout.addView(frameLayout);
        imageView2 = new ImageView(getContext());
        frameLayout.addView(imageView2);
        // The input background is 80% of the width and centred inside its frame.
        imageView2.getLayoutParams().width = (int) (contentWidth * 0.8);
        imageView2.getLayoutParams().height = (int) (contentWidth * 0.2);
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        com.bumptech.glide.Glide.with(getContext())
                .load(getBackgroundResource())
                .into(imageView2);
        ((FrameLayout.LayoutParams) imageView2.getLayoutParams()).gravity = 17;
        this.inputField = new EditText(getContext());
        this.inputField.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        this.inputField.setTextColor(getTextColor());
        // Text size in pixels is 4% of the width, for example 43.2 px at 1080.
        this.inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentWidth*0.04f);
        this.inputField.setMaxLines(3);
        // Input is cut off at 120 characters.
        this.inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120)});
        this.inputField.setGravity(17);
        this.inputField.setWidth((int) (contentWidth * 0.8));
        this.inputField.setHeight((int) (contentWidth * 0.2));
        frameLayout.addView(this.inputField);


        this.inputField.getLayoutParams().width = (int) (contentWidth * 0.8);
        this.inputField.getLayoutParams().height = (int) (contentWidth * 0.2);
        (
                (FrameLayout.LayoutParams) this.inputField.getLayoutParams()).gravity = 17;


        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(17);
        linearLayout.addView(buttonRow);

        buttonRow.getLayoutParams().width = contentWidth;
        ((LinearLayout.LayoutParams) buttonRow.getLayoutParams()).setMargins(0, (int)(contentWidth * 0.1), 0, (int) (contentWidth * 0.1));
        ImageView imageView = new ImageView(getContext());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without building a result or calling the listener.
                close();
            }
        });
        buttonRow.addView(imageView);
        imageView.getLayoutParams().height = (int) (contentWidth * 0.25);
        imageView.getLayoutParams().width = (int) (contentWidth * 0.25);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        com.bumptech.glide.Glide.with(getContext())
                .load(R.drawable.btn_close_256)
                .into(imageView);


        imageView = new ImageView(getContext());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the result first, notifies the listener only if one was set, then
                // dismisses.
                ValidatedWord validatedWord = createResult(inputField);
                if (listener != null)
                    listener.onSubmit(validatedWord);
                close();
            }
        });
        buttonRow.addView(imageView);
        imageView.getLayoutParams().height = (int) (contentWidth * 0.25);
        imageView.getLayoutParams().width = (int) (contentWidth * 0.25);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        com.bumptech.glide.Glide.with(getContext())
                .load(R.drawable.btn_tick_blue_148)
                .into(imageView);

        return linearLayout;
    }

    /**
     * The default result uses ValidatedWord.NORMAL_CODE. Subclasses override this to change the
     * code. The current player comes from GameApi, and its id is passed to setPoints.
     */
    protected ValidatedWord createResult(EditText inputField) {

        Player currentPlayer = GameApi.getInstance().getCurrentPlayer(ValdeLiaApp.getInstance().getApplicationContext());

        ValidatedWord validatedWord = new ValidatedWord();
        validatedWord.setAccepted(true);
        validatedWord.setPlayer(new GuestPlayer(getContext()));
        validatedWord.setPoints(currentPlayer.getId());
        validatedWord.setText(ValidatedWord.NORMAL_CODE);
        validatedWord.setNote(inputField.getText().toString());

        return validatedWord;
    }

    protected String getMessageText() {
        return ValdeLiaApp.getInstance().getApplicationContext().getResources().getString(R.string.motivo_correccion);
    }

    // Width is the shorter side of the visible frame, height is the full frame height.
    protected void computeSize(Rect rect) {
        int i = rect.width();
        if (rect.height() < i)
            i = rect.height();
        this.contentWidth = i;
        this.contentHeight = rect.height();
    }

    @Override
    public void onDetachedFromWindow() {
        // Detaching goes through close as well, so any close override also runs when the window is
        // torn down.
        super.onDetachedFromWindow();
        close();
    }

    private void setWindowAnimation(int windowAnimations) {
        // Written straight into the window's current attributes object, after setAttributes has
        // been called.
        getWindow().getAttributes().windowAnimations = windowAnimations;
    }


    protected void close() {
        dismiss();
    }

    protected void setWindowBackground(int color) {
        getWindow().getDecorView().setBackgroundColor(color);
    }

    /**
     * Optional: the tick button checks for null.
     */
    public void setListener(CorrectionListener listener) {
        this.listener = listener;
    }

    public static interface CorrectionListener {
        public void onSubmit(ValidatedWord word);
    }
}
