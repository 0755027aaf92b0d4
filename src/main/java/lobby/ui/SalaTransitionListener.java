/*
 * Finishes each list transition: when it ends, the views queued for removal are detached and their
 * ids dropped, and 10 ms later every remaining SalaView is refreshed. The other callbacks do
 * nothing.
 */
package lobby.ui;

import android.transition.Transition;

class SalaTransitionListener implements Transition.TransitionListener {
    final SalaListView salaList;

    SalaTransitionListener(SalaListView salaList) {
        this.salaList = salaList;
    }

    @Override
    public void onTransitionStart(Transition transition) {

    }

    @Override
    public void onTransitionEnd(Transition transition) {
        // Removal is deferred to this point so that the explode can animate the views out while
        // they are still attached.
        for (SalaView salaView : salaList.removedViews) {
            salaList.removeView(salaView);
            salaList.viewsById.remove(salaView.getInfoSala().id);
        }

        salaList.postDelayed(()->refreshAllViews(), 10);
    }

    private void refreshAllViews() {
        for (SalaView salaView : salaList.viewsById.values()) {
            salaView.refresh();
        }
    }

    @Override
    public void onTransitionCancel(Transition transition) {

    }

    @Override
    public void onTransitionPause(Transition transition) {

    }

    @Override
    public void onTransitionResume(Transition transition) {

    }
}
