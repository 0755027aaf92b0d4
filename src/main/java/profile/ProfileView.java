/*
 * Shows one player's profile inside a scroll container and passes loading start and stop on to a
 * SpinnerLoader. The profile view is built in the constructor and rebuilt by setJugador.
 * fireCallback reports completion through the Callback passed in.
 */
package profile;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import app.model.Player;
import app.rating.FavoritesTab;
import app.rating.PlayerProfileView;

import com.lannenia.valdelia.view.commons.Loader;
import com.lannenia.valdelia.view.commons.MyScroll;
import com.lannenia.valdelia.view.commons.SpinnerLoader;

public class ProfileView extends FrameLayout implements Loader {

    private MyScroll scroll;
    private float scale;
    private Callback callback;
    private SpinnerLoader spinner;

    public interface Callback {
        void onDone();
    }

    public ProfileView(Context context, Player jugador, Callback callback) {
        super(context);
        this.callback = callback;
        setClipChildren(false);
        setClipToPadding(false);
        scale = getResources().getDisplayMetrics().widthPixels / 100f;
        if (scale > getResources().getDisplayMetrics().heightPixels / 100f) {
            scale = getResources().getDisplayMetrics().heightPixels / 100f;
        }
        scroll = new MyScroll(context);
        scroll.setListener(new MyScroll.ScrollListener() {
            @Override
            public void onScrolledUp(int delta) {

            }

            @Override
            public void onScrolledDown(int delta) {

            }
        });
        PlayerProfileView pprv = new PlayerProfileView(getContext());
        pprv.bind(getContext(), jugador, scale, new FavoritesTab(jugador));
        pprv.setPadding(0, (int) (35f * scale), 0, 0);
        scroll.addView(pprv);
        // Width is set after addView because a new view has no layout params until it is added.
        // 100*scale equals the shorter screen side, for example 1080 px on a 1080x1920 screen.
        pprv.getLayoutParams().width = (int) (100f * scale);
        ((LayoutParams)pprv.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        addView(scroll);
        scroll.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        // spinner is given this view and scale, and its finished listener does nothing.
        spinner = new SpinnerLoader(getContext(), this, scale, new SpinnerLoader.LoadFinishedListener() {
            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds a fresh profile view for player and swaps it in, with removeAllViews clearing the old
     * one first; its sizing matches the constructor.
     */
    public void setJugador(Player player) {
        PlayerProfileView pprv = new PlayerProfileView(getContext());
        pprv.bind(getContext(), player, scale, new FavoritesTab(player));
        pprv.setPadding(0, (int) (35f * scale), 0, 0);
        scroll.removeAllViews();
        scroll.addView(pprv);
        pprv.getLayoutParams().width = (int) (100f * scale);
        ((LayoutParams)pprv.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
    }

    public void fireCallback() {
        // callback comes from the constructor unchecked, so it must be non-null when this is
        // called.
        callback.onDone();
    }

    @Override
    public void stopLoading() {
        spinner.stopLoading();
    }

    @Override
    public void startLoading() {
        spinner.startLoading();
    }
}
