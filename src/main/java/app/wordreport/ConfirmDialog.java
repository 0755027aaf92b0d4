/*
 * The constructor sizes the window from the visible frame and then builds the whole content once
 * from the given Table. The vote lines and buttons therefore show the word as it was at that
 * moment. A vote counts as the current player's when its getPoints value equals that player's id.
 * A vote whose text equals NORMAL_CODE counts as calling the word wrong, and the same test chooses
 * the listener callback. Depending on showRetry and whether the player has already voted, the
 * buttons offer one of three paths: just close, withdraw the player's own vote, or open a reason
 * dialog whose result is added to the word.
 */
package app.wordreport;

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
import app.model.Player;
import app.model.Table;
import app.model.ValidatedWord;
import app.service.GameApi;

/**
 * Dialog for a word of a free (non-official) category: it lists the players' votes on the word,
 * each with its reason, and while the challenge can be corrected lets the current player vote it
 * wrong (CorrectionDialog) or agree (AgreementDialog), or withdraw the vote already given.
 */
public class ConfirmDialog extends Dialog {

    /**
     * The shorter side of the visible frame in pixels; every text size, padding and button size is
     * a fraction of it.
     */
    protected int contentWidth;

    private Table word;
    /**
     * When false, only a close button is shown, whatever votes exist.
     */
    private boolean showRetry;

    /**
     * Only the withdraw path and the reason-dialog path call it.
     */
    private ConfirmListener listener;

    public ConfirmDialog(Context context, Table word, boolean showRetry) {
        super(context);
        // word and showRetry are assigned before setContentView below because createContentView
        // reads both.
        this.word = word;
        this.showRetry = showRetry;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Rect rect = new Rect();
        // getWindowVisibleDisplayFrame fills rect with the visible part of the window; a 1080 by
        // 1920 frame gives contentWidth 1080.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Width is the shorter side of the visible frame, as in the other word dialogs.
        contentWidth = Math.min(rect.width(), rect.height());
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = contentWidth;
        // The width is fixed while the height follows the content, so a word with many votes makes
        // a taller dialog.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setBackgroundResource(R.drawable.papel_rect_bla_200);
        getWindow().setAttributes(layoutParams);
        getWindow().getAttributes().windowAnimations = R.style.PostitDialogAnimation;
        setContentView(createContentView(context));
    }

    protected View createContentView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // The heading is the word's getOwnerPhoto value followed by its category description in
        // brackets, at 6% of contentWidth, which is 64.8 px at 1080.
        linearLayout.addView(createText(context, word.getOwnerPhoto() + " (" + word.getCategory().getDescription() + ")",
                ThemeResources.getInstance().getBlueColor(), 0.06f));

        // One line per vote: who gave it and why, red when the word is voted wrong.
        ValidatedWord myVote = null;
        final Player currentPlayer = GameApi.getInstance().getCurrentPlayer(ValdeLiaApp.getInstance().getApplicationContext());
        for (ValidatedWord vote : word.getCards()) {
            // If several votes match, the last one wins; a vote with a null getPoints is never
            // taken as the player's own.
            if (vote.getPoints() != null && vote.getPoints().equals(currentPlayer.getId())) {
                myVote = vote;
            }
            boolean wrong = ValidatedWord.NORMAL_CODE.equals(vote.getText());
            // A vote without a player shows only its note, and a null note shows as empty text.
            String name = vote.getPlayer() != null ? vote.getPlayer().getNombre() + ": " : "";
            linearLayout.addView(createText(context, name + (vote.getNote() != null ? vote.getNote() : ""),
                    wrong ? ThemeResources.getInstance().getDarkRedColor() : ThemeResources.getInstance().getGreenColor(), 0.045f));
        }

        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);
        linearLayout.addView(buttonRow);
        // The layout params exist only after addView, which gives them the
        // LinearLayout.LayoutParams type; that is why addView comes first and why the cast on the
        // next line holds.
        buttonRow.getLayoutParams().width = contentWidth;
        ((LinearLayout.LayoutParams) buttonRow.getLayoutParams()).setMargins(0, (int) (contentWidth * 0.05), 0, (int) (contentWidth * 0.05));

        if (!showRetry) {
            addButton(buttonRow, R.drawable.btn_close_256, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        } else if (myVote != null) {
            // Withdrawing the vote puts the word back to pending.
            final boolean wasWrong = ValidatedWord.NORMAL_CODE.equals(myVote.getText());
            addButton(buttonRow, R.drawable.btn_close_256, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    word.removeCardById(currentPlayer.getId());
                    // wasWrong was read before the removal above, since the card it came from is
                    // gone once removeCardById has run.
                    if (wasWrong) {
                        listener.onPending(word);
                    } else {
                        listener.onExpired(word);
                    }
                    dismiss();
                }
            });
        } else {
            addButton(buttonRow, R.drawable.remove_84, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The remove icon opens the wrong-vote reason dialog and the tick opens the
                    // agreement one; both go through vote.
                    vote(new CorrectionDialog(getContext()));
                }
            });
            addButton(buttonRow, R.drawable.tick_84, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vote(new AgreementDialog(getContext()));
                }
            });
        }
        return linearLayout;
    }

    /**
     * The reason dialog gives the vote; it is filed on the word and the listener told which way
     * it went.
     */
    private void vote(CorrectionDialog reasonDialog) {
        // AgreementDialog is passed here as well, so it is a CorrectionDialog and shares this
        // listener.
        reasonDialog.setListener(new CorrectionDialog.CorrectionListener() {
            @Override
            public void onSubmit(ValidatedWord vote) {
                word.addCard(vote);
                // The submitted vote gets the same test as the listed ones: NORMAL_CODE text means
                // wrong and gives onRemoved, anything else gives onConfirmed.
                if (ValidatedWord.NORMAL_CODE.equals(vote.getText())) {
                    listener.onRemoved(word);
                } else {
                    listener.onConfirmed(word);
                }
            }
        });
        // This dialog closes before the reason dialog opens, so only one of them is on screen.
        dismiss();
        reasonDialog.show();
    }

    /**
     * size is a fraction of contentWidth in pixels, so 0.045 gives 48.6 px at 1080; the width is
     * 90% and the vertical padding 2% of contentWidth.
     */
    private TextView createText(Context context, String text, int color, float size) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setWidth((int) (contentWidth * 0.9));
        textView.setPadding(0, (int) (contentWidth * 0.02), 0, (int) (contentWidth * 0.02));
        textView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentWidth * size);
        return textView;
    }

    private void addButton(LinearLayout buttonRow, int drawable, View.OnClickListener onClick) {
        ImageView imageView = new ImageView(getContext());
        imageView.setOnClickListener(onClick);
        // The view is added before it is sized, for the same reason as the button row; each button
        // is a square 20% of contentWidth, which is 216 px at 1080.
        buttonRow.addView(imageView);
        imageView.getLayoutParams().height = (int) (contentWidth * 0.2);
        imageView.getLayoutParams().width = (int) (contentWidth * 0.2);
        com.bumptech.glide.Glide.with(getContext())
                .load(drawable)
                .into(imageView);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public static interface ConfirmListener {
        /** The current player withdrew a vote that called the word wrong. */
        void onPending(Table word);

        /** The current player withdrew an agreeing vote. */
        void onExpired(Table word);

        /** The current player voted the word wrong. */
        void onRemoved(Table word);

        /** The current player voted in agreement. */
        void onConfirmed(Table word);
    }
}
