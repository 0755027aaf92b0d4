/*
 * A mode that is not networked, drawn in orange, so the mode card hides its label. It supplies its
 * own icon, button and label images, a title and a cap of ten players.
 */
package app.mode;

import android.content.Context;
import android.widget.ImageView;

import com.lannenia.valdelia.R;

import app.core.ThemeResources;
import com.bumptech.glide.Glide;

public class LocalMode extends GameMode {

    @Override
    public ImageView createIcon(Context context) {
        ImageView iconView = new ImageView(context);
        Glide.with(context).load(R.drawable.btn_housel_287).into(iconView);
        return iconView;
    }

    @Override
    public int getButtonImage() {
        return R.drawable.btn_vidrio_ama_256;
    }

    @Override
    public int getBackgroundImage() {
        return R.drawable.papel_rect_ama_200;
    }

    @Override
    public int getMaxPlayers() {
        return 10;
    }

    @Override
    public int getAccentColor() {
        return ThemeResources.getInstance().getOrangeColor();
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.juego_local);
    }

    @Override
    public boolean isNetworked() {
        return false;
    }
}
