/*
 * The abstract set of traits a mode supplies to its card: an icon view, image resources, an accent
 * colour, a title, a player cap and a network flag.
 */
package app.mode;

import android.content.Context;
import android.widget.ImageView;

public abstract class GameMode {

    public abstract ImageView createIcon(Context context);

    public abstract int getAccentColor();

    public abstract String getTitle(Context context);

    public abstract boolean isNetworked();

    public abstract int getButtonImage();

    public abstract int getBackgroundImage();

    public abstract int getMaxPlayers();
}
