/*
 * A networked mode drawn in blue. It supplies its own icon, glass button and paper label images, a
 * title string and a cap of ten players to the mode card.
 */
package app.mode;

import android.content.Context;
import android.widget.ImageView;

import com.lannenia.valdelia.R;

import app.core.ThemeResources;
import com.bumptech.glide.Glide;

public class LiveMode extends GameMode {

    @Override
    public ImageView createIcon(Context context) {
        ImageView iconView = new ImageView(context);
        Glide.with(context).load(R.drawable.btn_mundolive_287).into(iconView);
        return iconView;
    }

    @Override
    public int getButtonImage() {
        return R.drawable.btn_vidrio_bla_256;
    }

    @Override
    public int getBackgroundImage() {
        return R.drawable.papel_rect_bla_200;
    }

    @Override
    public int getMaxPlayers() {
        return 10;
    }

    @Override
    public int getAccentColor() {
        return ThemeResources.getInstance().getBlueColor();
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.juego_vivo);
    }

    @Override
    public boolean isNetworked() {
        return true;
    }
}
