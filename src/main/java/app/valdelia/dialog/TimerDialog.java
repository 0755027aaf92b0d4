/*
 * Shows a notice that is built through two hooks: loadIcon fills the image and getMessage gives
 * the text. CustomTimerDialog overrides both to show a player's photo and name instead.
 * createContentView calls both hooks while it builds the view, so anything they read must be ready
 * by then.
 */
package app.valdelia.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.FullScreenDialog;

import app.core.IdGenerator;
import app.core.ThemeResources;

/**
 * "Time is up" notice at the end of a round: an icon over a message on a post-it. A tap closes it.
 */
public class TimerDialog extends FullScreenDialog {

    public TimerDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setId(IdGenerator.nextId());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // The whole column dismisses the dialog on a tap, so there is no separate close button.
        root.setOnClickListener(v -> dismiss());

        ImageView icon = new ImageView(context);
        icon.setId(IdGenerator.nextId());
        loadIcon(icon);
        // The icon is a square half the dialog width; a width of 864 gives 432 by 432 px.
        root.addView(icon, new LinearLayout.LayoutParams(width / 2, width / 2));

        AutoResizeTextView message = new AutoResizeTextView(context);
        message.setId(IdGenerator.nextId());
        message.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
        message.setTextColor(ThemeResources.getInstance().getBlueColor());
        message.setGravity(Gravity.CENTER);
        message.setMinTextSize(1);
        message.setText(getMessage());
        // The message spans the full width and 30% of the height, 259 px when the height is 864,
        // and its text shrinks down to size 1 to fit.
        root.addView(message, new LinearLayout.LayoutParams(width, (int) (height * 0.3)));
        return root;
    }

    /**
     * The default icon is the timer drawable; subclasses load their own image into the same view.
     */
    protected void loadIcon(ImageView icon) {
        Glide.with(getContext()).load(R.drawable.timer_256).into(icon);
    }

    protected String getMessage() {
        return getContext().getResources().getString(R.string.tiempo_terminado);
    }

    @Override
    protected void computeSize(Rect r) {
        // A square of 80% of the shorter screen side.
        width = (int) (Math.min(r.width(), r.height()) * 0.8f);
        height = width;
    }
}
