/*
 * Inflates the profile button panel into this view and sizes its two image buttons to 25*scale.
 * Glide fills the buttons with images, and their clicks are forwarded to the ButtonListener given
 * at construction. The player's photo, or a default drawable, fills the second button.
 */
package profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.ThemeResources;
import app.model.Player;

import com.bumptech.glide.Glide;

import com.lannenia.valdelia.R;

import com.bumptech.glide.request.RequestOptions;

public class ProfileButtonsView extends LinearLayout {

    private float scale;

    RelativeLayout panelBotones;

    public interface ButtonListener {
        void onFruitClick();
        void onYoClick();
    }

    ButtonListener listener;

    public ProfileButtonsView(Context context, Player player, ButtonListener listener) {
        super(context);
        this.listener = listener;
        // scale is one percent of the shorter screen side and must be set before setupViews, which
        // sizes the buttons from it.
        scale = getResources().getDisplayMetrics().widthPixels / 100f;
        if (scale>getResources().getDisplayMetrics().heightPixels/100f) {
            scale = getResources().getDisplayMetrics().heightPixels/100f;
        }

        setupViews(context, player);

    }

    /**
     * A null or empty photo value loads the default user128 drawable. Otherwise the photo is
     * loaded circle-cropped, with user128 as placeholder and on error. In the layout editor
     * preview the default is set directly, skipping Glide.
     */
    private void loadPhoto(Player player, ImageView yo) {
        if (player.getFoto()==null || "".equals(player.getFoto())) {
            Glide.with(getContext().getApplicationContext()).load(R.drawable.user128).placeholder(R.drawable.user128).into(yo);
        } else {
            if (!isInEditMode()) {
                Glide.with(getContext().getApplicationContext()).load(player.getFoto()).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.user128).error(R.drawable.user128).into(yo);
            } else {
                yo.setImageResource(R.drawable.user128);
            }
        }
    }

    private void setupViews(Context context, Player player) {
        ThemeResources.getInstance().getNunitoTypeface(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout to this view and returns this, so the
        // lookups below search the whole view.
        View content = inflater.inflate(R.layout.desafio_perfil, this);
        panelBotones = (RelativeLayout) content.findViewById(R.id.perfil_botones);
        ImageView fruitButton = (ImageView) content.findViewById(R.id.perfil_btn_fruta);
        ImageView yoButton = (ImageView) content.findViewById(R.id.perfil_btn_yo);

        // The cast applies to the whole product, so at scale 10.8 the button is 270 px.
        fruitButton.getLayoutParams().width = (int)(scale*25);
        fruitButton.getLayoutParams().height = (int)(scale*25);
        yoButton.getLayoutParams().width = (int)(scale*25);
        yoButton.getLayoutParams().height = (int)(scale*25);

        Glide.with(getContext()).load(R.drawable.btn_fruta2_287).into(fruitButton);
        loadPhoto(player, yoButton);

        fruitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null) {
                    listener.onFruitClick();
                }
            }
        });
        yoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null) {
                    listener.onYoClick();
                }
            }
        });

        // A view keeps only one click listener, so these replace the null-checked ones above;
        // listener must therefore be non-null whenever a button is clicked.
        fruitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFruitClick();
            }
        });

        yoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onYoClick();
            }
        });
    }

    /**
     * Returns the panel found in the inflated layout, or null if the layout had no view with that
     * id.
     */
    public RelativeLayout getPanelBotones() {
        return panelBotones;
    }

}
