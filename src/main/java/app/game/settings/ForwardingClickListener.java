/*
 * Defers a click on a room list entry. The constructor stores the list view, the player state, the
 * container, both images, the start coordinates and the scale. Each click passes them, plus the
 * clicked view, to RoomListView.acceptPlayerFromHolder.
 */
package app.game.settings;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.game.PlayerState;

public final class ForwardingClickListener implements View.OnClickListener {

    public final RoomListView host;
    public final PlayerState dataHolder;
    public final FrameLayout container;
    public final ImageView icon;
    public final float startX;
    public final float startY;
    public final ImageView badge;

    public final float scale;

    public ForwardingClickListener(RoomListView host, PlayerState dataHolder, FrameLayout container,
                                   ImageView icon, float startX, float startY, ImageView badge, float scale) {
        this.host = host;
        this.dataHolder = dataHolder;
        this.container = container;
        this.icon = icon;
        this.startX = startX;
        this.startY = startY;
        this.badge = badge;
        this.scale = scale;
    }

    @Override
    public final void onClick(View v) {
        // The values are fixed at construction, so every click reuses the same start point and
        // scale.
        RoomListView.acceptPlayerFromHolder(host, dataHolder, container, icon, startX, startY, badge, scale, v);
    }
}
