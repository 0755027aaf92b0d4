/*
 * Builds a lobby room card from an InfoSala, sized in units of one percent of the shorter screen
 * side. It puts its background in place once Glide loads it and stacks three centred text rows
 * that refresh fills from the held InfoSala. Call setInfoSala to swap the room, or refresh after
 * changing it in place.
 */
package lobby.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lannenia.valdelia.R;
import com.lannenia.valdelia.live.model.liveLobby.InfoJugador;
import com.lannenia.valdelia.live.model.liveLobby.InfoSala;

import app.core.IdGenerator;
import app.core.ThemeResources;

/**
 * One room card of the lobby grid, 33 by 44 units: its players out of the maximum, its round out of
 * the rounds and the names of its players.
 */
public class SalaView extends LinearLayout {

    private InfoSala infoSala;
    private final TextView count;
    private final TextView round;
    private final TextView players;

    public SalaView(Context context, InfoSala infoSala) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // For example, on a 1080 by 1920 screen the unit is 10.8 px, so the card is 345 by 464 px.
        float unit = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) / 100f;
        setPadding((int) (2 * unit), (int) (3 * unit), (int) (2 * unit), (int) (2 * unit));
        setLayoutParams(new LayoutParams((int) (32 * unit), (int) (43 * unit)));
        // Until Glide delivers the drawable the card has no background, and onLoadCleared leaves
        // the current one in place.
        Glide.with(getContext()).load(R.drawable.postit_amarillo_480).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                setBackground(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {}
        });
        // The rows must exist before setInfoSala, because refresh writes into all three. They
        // stack top to bottom in creation order.
        count = addText(context, unit, 6f);
        round = addText(context, unit, 3.5f);
        players = addText(context, unit, 3f);
        setInfoSala(infoSala);
    }

    private TextView addText(Context context, float unit, float size) {
        TextView text = new TextView(context);
        text.setId(IdGenerator.nextId());
        text.setGravity(Gravity.CENTER);
        // Size is in pixels scaled by the unit, so 6 units at 10.8 px gives about 65 px text.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * unit);
        text.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
        text.setTextColor(Color.DKGRAY);
        addView(text);
        return text;
    }

    public void setInfoSala(InfoSala infoSala) {
        this.infoSala = infoSala;
        refresh();
    }

    public InfoSala getInfoSala() {
        return infoSala;
    }

    public void refresh() {
        // For example, three players in a room of six shows "3/6".
        count.setText(infoSala.jugadores.size() + "/" + infoSala.max);
        round.setText(String.format(getResources().getString(R.string.ronda_x_de_Y), infoSala.ronda, infoSala.maxRondas));
        StringBuilder names = new StringBuilder();
        for (InfoJugador jugador : infoSala.jugadores) {
            // A newline goes only before the second and later names. An empty player list leaves
            // the row blank.
            names.append(names.length() > 0 ? "\n" : "").append(jugador.getNombre());
        }
        players.setText(names);
    }
}
