/*
 * Defines the common base for an action item tied to one opponent. Subclasses supply a label, an
 * icon and a cell binding, and report label or icon changes through an optional listener set after
 * construction.
 */
package app.rating;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.model.Player;

public abstract class ChallengeItem {

    public interface ItemListener {
        void onLabelChanged(String label);
        void onIconChanged(int iconRes);
    }

    protected Player opponent;
    /**
     * Stays null until setListener is called, so subclasses that notify from async callbacks check
     * it first.
     */
    protected ItemListener listener;

    public ChallengeItem() {
    }

    public ChallengeItem(Player opponent) {
        this.opponent = opponent;
    }

    abstract public String getLabel();

    public abstract void toggleFavorite(Context context);

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public abstract void loadIcon(Context context, ImageView destination);

    public abstract void bindView(Context context, RelativeLayout cell, ImageView icon);
}
