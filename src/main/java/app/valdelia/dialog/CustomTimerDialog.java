package app.valdelia.dialog;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.lannenia.valdelia.R;

/**
 * The round-end notice when a player said basta: that player's photo and name. Callers set title
 * and iconUrl before building it, since the content is built in the constructor.
 */
public class CustomTimerDialog extends TimerDialog {

    /**
     * These fields are static and shared by every instance, and they keep their values until they
     * are set again.
     */
    public static String title;
    public static String iconUrl;

    public CustomTimerDialog(Context context) {
        super(context);
    }

    @Override
    protected void loadIcon(ImageView icon) {
        // The photo is cropped to a circle. If the load fails, user128 is shown.
        Glide.with(getContext()).load(iconUrl).apply(RequestOptions.circleCropTransform()).error(R.drawable.user128).into(icon);
    }

    @Override
    protected String getMessage() {
        return String.format(getContext().getResources().getString(R.string.basta_de), title);
    }
}
