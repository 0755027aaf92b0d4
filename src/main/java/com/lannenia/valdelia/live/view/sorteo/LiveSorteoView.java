package com.lannenia.valdelia.live.view.sorteo;

import android.content.Context;

import com.lannenia.valdelia.lan.view.sorteo.SorteoLetterView;
import com.lannenia.valdelia.view.commons.Displayable;

/**
 * The letter draw of a live room. A player who comes back to a room whose round is at the draw
 * sees this screen displayed; the draw itself runs only when the room starts a round (startRound).
 */
public class LiveSorteoView extends SorteoLetterView implements Displayable {

    public LiveSorteoView(Context context) {
        super(context);
    }

    /**
     * Nothing happens here, since showing the screen must not start a draw; only startRound does.
     */
    @Override
    public void display() {
    }
}
