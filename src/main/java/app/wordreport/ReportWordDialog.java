/*
 * A borderless dialog for reporting one Table entry. It shows a title, a sentence built from the
 * owner name, a position-dependent phrase and the category description, and tick and close
 * buttons. Tick adds a ValidatedWord card to the entry, then calls onAccept or onRemove depending
 * on whether the position is positive. Close removes the current player's card by id and calls
 * onReviewed. Window sizing follows the same shorter-side rule as the correction dialog, but the
 * height is 70% of the width.
 */
package app.wordreport;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;

import app.core.ThemeResources;
import app.model.GuestPlayer;
import app.model.Player;
import app.model.Table;
import app.model.ValidatedWord;
import app.service.GameApi;

public class ReportWordDialog extends Dialog {

    protected int contentWidth;
    protected int contentHeight;

    /**
     * The entry under report. The buttons change its cards and pass it back through the listener.
     */
    private Table word;

    private ReportActionListener listener;

    public ReportWordDialog(Context context, Table word) {
        super(context);
        this.word = word;
        requestWindowFeature(1);
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        getWindow().clearFlags(2);
        Window window1 = getWindow();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window1.getAttributes());
        // Must run before the layout params and createContentView, which read contentWidth and
        // contentHeight.
        computeSize(rect);
        layoutParams.width = contentWidth;
        layoutParams.height = contentHeight;
        // The paper drawable is set on the decor view and fills the whole window.
        setBackgroundResource(R.drawable.papel_rect_bla_200);
        getWindow().setAttributes(layoutParams);
        setWindowAnimation(R.style.PostitDialogAnimation);
        View contentView = createContentView(context);
        setContentView(contentView);
        ViewGroup.LayoutParams contentLayoutParams = contentView.getLayoutParams();
        contentLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }


    @SuppressLint({"NewApi"})
    protected View createContentView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        // A positive position selects the palabra_fuera_de phrase, NORMAL_CODE and onAccept. Zero
        // or negative selects palabra_dentro_de, PENDING_CODE and onRemove.
        boolean isDentro = word.getPosition() > 0;
        String messagePristfx =  context.getResources().getString(isDentro ? R.string.palabra_fuera_de : R.string.palabra_dentro_de);
        TextView textView = new TextView(context);
        linearLayout.addView(textView);
        textView.setText(context.getResources().getString(R.string.reportar_palabra_oficial));
        textView.setGravity(android.view.Gravity.CENTER);
        textView.setHeight((int)(contentWidth * 0.08));
        textView.setWidth((int) (contentWidth * 0.9));
        textView.setTextColor(-16777216);
        textView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
        textView.setTextColor(ThemeResources.getInstance().getBlueColor());
        // The title text is 5% of the width in pixels, for example 54 px at 1080.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(contentWidth * 0.05));

        textView = new TextView(context);
        linearLayout.addView(textView);
        // The sentence is the owner name, the phrase and the category description, joined by
        // single spaces.
        textView.setText(word.getOwnerName() + " " + messagePristfx + " " + word.getCategory().getDescription());
        textView.setGravity(Gravity.CENTER);
        textView.setHeight((int)(contentWidth * 0.17));
        textView.setWidth((int) (contentWidth * 0.9));
        textView.setTextColor(-16777216);
        textView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
        textView.setTextColor(ThemeResources.getInstance().getGreyColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(contentWidth * 0.05));



        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout2.setGravity(17);
        linearLayout.addView(linearLayout2);

        linearLayout2.getLayoutParams().width = contentWidth;
        ((LinearLayout.LayoutParams) linearLayout2.getLayoutParams()).setMargins(0, (int)(contentWidth * 0.0), 0, (int)(contentWidth * 0.0));
        ImageView imageView = new ImageView(getContext());
        // The player is looked up once while the dialog is built and captured for the later click.
        Player currentPlayer = GameApi.getInstance().getCurrentPlayer(ValdeLiaApp.getInstance().getApplicationContext());

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ValidatedWord validatedWord = new ValidatedWord();
                validatedWord.setPlayer(new GuestPlayer(getContext()));
                validatedWord.setPoints(currentPlayer.getId());
                validatedWord.setAccepted(true);
                // The card is added before setText runs, so the code is set on the card object
                // after addCard receives it.
                word.addCard(validatedWord);

                if (isDentro) {
                    validatedWord.setText(ValidatedWord.NORMAL_CODE);
                    // The listener is used without a null check, so setListener has to be called
                    // before either button is tapped.
                    listener.onAccept(word);
                }
                else {
                    validatedWord.setText(ValidatedWord.PENDING_CODE);
                    listener.onRemove(word);
                }
                close();
            }
        });
        linearLayout2.addView(imageView);
        imageView.getLayoutParams().height = (int)(contentWidth * 0.25);
        imageView.getLayoutParams().width = (int)(contentWidth * 0.25);

        com.bumptech.glide.Glide.with(getContext())
                .load(R.drawable.btn_tick_blue_148)
                .into(imageView);

        imageView = new ImageView(getContext());
        // A second lookup of the same current player, captured by the close button.
        Player reviewingPlayer = GameApi.getInstance().getCurrentPlayer(ValdeLiaApp.getInstance().getApplicationContext());

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the card matching this player's id, then reports the entry as reviewed
                // instead of accepted or removed.
                word.removeCardById(reviewingPlayer.getId());
                listener.onReviewed(word);
                close();
            }
        });
        linearLayout2.addView(imageView);
        imageView.getLayoutParams().height = (int)(contentWidth * 0.25);
        imageView.getLayoutParams().width = (int)(contentWidth * 0.25);

        com.bumptech.glide.Glide.with(getContext())
                .load(R.drawable.btn_close_256)
                .into(imageView);

        textView = new TextView(context);
        linearLayout.addView(textView);
        textView.setText(context.getResources().getString(R.string.palabra_revisada));
        textView.setGravity(Gravity.CENTER);
        textView.setHeight((int)(contentWidth * 0.12));
        textView.setWidth((int) (contentWidth * 0.9));
        textView.setTextColor(-16777216);
        textView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
        textView.setTextColor(ThemeResources.getInstance().getGreyColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(contentWidth * 0.04));

        return linearLayout;
    }

    // Width is the shorter side of the visible frame, height is 70% of that width.
    protected void computeSize(Rect rect) {
        int i = rect.width();
        if (rect.height() < i)
            i = rect.height();
        this.contentWidth = i;
        this.contentHeight = (int)(i * 0.7);
    }

    @Override
    public void onDetachedFromWindow() {
        // Detaching the window also goes through close.
        super.onDetachedFromWindow();
        close();
    }

    private void setWindowAnimation(int windowAnimations) {
        getWindow().getAttributes().windowAnimations = windowAnimations;
    }



    protected void close() {
        dismiss();
    }

    protected void setBackgroundResource(int resId) {
        Window window = getWindow();
        window.getDecorView().setBackgroundResource(resId);
    }

    public void setListener(ReportActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only one of these three callbacks is called per button tap.
     */
    public static interface ReportActionListener {
        void onRemove(Table word);
        void onReviewed(Table word);
        void onAccept(Table word);
    }
}
