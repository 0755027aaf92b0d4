/*
 * Gives the list's Explode transition a fixed epicenter rectangle, independent of the transition
 * that asks.
 */
package lobby.ui;

import android.graphics.Rect;
import android.transition.Transition;

class SalaEpicenterAnchor extends Transition.EpicenterCallback {
    final SalaListView salaList;

    SalaEpicenterAnchor(SalaListView salaList) {
        this.salaList = salaList;
    }

    @Override
    public Rect onGetEpicenter(Transition transition) {
        // The rectangle runs from the origin to 100 by 200 units; at unit 10.8 this is 1080 by
        // 2160 pixels.
        return new Rect(0, 0, (int) (salaList.unit * 100), (int) (salaList.unit * 200));
    }
}
