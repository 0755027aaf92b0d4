/*
 * Builds one chat row: a text bubble whose background image loads asynchronously, with a player
 * card for the sender laid over its left edge. Sizes are multiples of scale, one percent of the
 * shorter screen side.
 */
package chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import app.core.IdGenerator;
import app.core.ThemeResources;
import app.game.ChatMessage;
import app.rating.PlayerCardView;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.Glide;

import com.lannenia.valdelia.R;

public class MessageView extends RelativeLayout {

    private float scale;
    protected ChatMessage message;

    public MessageView(Context context, ChatMessage message) {
        super(context);
        this.message = message;
        buildLayout();
    }

    private void buildLayout() {
        scale = getResources().getDisplayMetrics().widthPixels / 100f;
        if (scale > getResources().getDisplayMetrics().heightPixels / 100f) {
            scale = getResources().getDisplayMetrics().heightPixels / 100f;
        }

        // This local TextView hides the message field, so the ChatMessage is reached through
        // this.message below.
        TextView message = new TextView(getContext());
        message.setTypeface(ThemeResources.getInstance().getChilankaTypeface(getContext()));
        message.setTextColor(ThemeResources.getInstance().getBrownColor());
        message.setText(this.message.text);
        // At scale 10.8 the text is 54 px and at most 918 px wide. The left padding of 183 px
        // clears the 162 px card placed over the bubble's left side.
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5f * scale);
        message.setMaxWidth((int) (85f * scale));
        message.setPadding((int) (17f * scale), (int) (2f * scale), (int)(2 * scale),(int)(2 * scale));
        message.setId(IdGenerator.nextId());
        message.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(message);

        // The bitmap is decoded at 30*scale by 15*scale and set as the text background only once
        // it is ready, so the row first shows without it.
        Glide.with(this)
                .asBitmap().load(R.drawable.fondo_chat)
                .into(new SimpleTarget<Bitmap>((int)(30f*scale), (int)(15f*scale)) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        BitmapDrawable bgDrawable = new BitmapDrawable(getResources(), resource);
                        message.setBackground(bgDrawable);
                    }
                });

        final PlayerCardView jugador = new PlayerCardView(getContext(), this.message.sender, (int)(15f*scale), true);
        jugador.setId(IdGenerator.idFor("mcv.jugador"));
        // Added after the text so it is drawn on top, then centred vertically against this row's
        // left edge.
        addView(jugador);
        ((RelativeLayout.LayoutParams)jugador.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        ((RelativeLayout.LayoutParams)jugador.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    }

}
