package app.game.settings;

import android.view.View;

/**
 * Click handler of the Facebook invite button: keeps the menu positions captured when the invite
 * menu opened and hands them with the clicked view to InvitePanel.forwardInviteClick.
 */
public final class PlayerScore implements View.OnClickListener {

    /**
     * All final: a click always forwards the positions as they stood at construction, with the
     * clicked view added last.
     */
    public final InvitePanel panel;
    public final float startX;
    public final float startY;
    public final float topY;
    public final float faceEnd;
    public final float favEnd;
    public final float linkEnd;

    public PlayerScore(InvitePanel panel, float startX, float startY, float topY, float faceEnd, float favEnd, float linkEnd) {
        this.panel = panel;
        this.startX = startX;
        this.startY = startY;
        this.topY = topY;
        this.faceEnd = faceEnd;
        this.favEnd = favEnd;
        this.linkEnd = linkEnd;
    }

    @Override
    public final void onClick(View v) {
        // The panel is passed explicitly to the static forwarder; this listener keeps no other
        // state.
        InvitePanel.forwardInviteClick(panel, startX, startY, topY, faceEnd, favEnd, linkEnd, v);
    }
}
