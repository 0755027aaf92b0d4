/*
 * Shows the lobby as either a scrolling grid of salas under a title or, when there are no salas at
 * all, an EmptyLobbyView. Only one of the two is attached at a time. setServers stores the server
 * list and calls refreshServers, which counts the salas and swaps between the scroll and the empty
 * view with a zoom-fade animation. Loading state is delegated to a SpinnerLoader and also disables
 * the list.
 */
package lobby.ui;

import app.core.IdGenerator;
import app.core.ThemeResources;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.Loader;
import com.lannenia.valdelia.view.commons.SpinnerLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

import server.ServerInfo;

public class LobbyView extends RelativeLayout implements Loader {

    protected final ScrollView scroll;
    protected float unit;
    protected SalaListView salaList;
    /**
     * Created once but attached only while there are no salas; refreshServers adds and removes it
     * in place of scroll.
     */
    protected EmptyLobbyView emptyView;
    protected List<ServerInfo> servers;
    /**
     * Starts at 0 until setMaxSalas is called, so any positive sala count picks the alternate
     * title string.
     */
    private int maxSalas;
    private final TextView title;
    private SpinnerLoader helper;

    public LobbyView(Context context, SalaListView.SalaClickListener salaClickListener) {
        super(context);
        unit = getResources().getDisplayMetrics().widthPixels/100f;
        if(unit > getResources().getDisplayMetrics().heightPixels/100f){
            unit = getResources().getDisplayMetrics().heightPixels/100f;
        }

        salaList = new SalaListView(getContext(), salaClickListener);
        salaList.setId(IdGenerator.nextId());

        emptyView = new EmptyLobbyView(getContext());

        setClipChildren(false);
        setClipToPadding(false);
        title = new TextView(getContext());
        title.setId(IdGenerator.nextId());
        title.setPadding((int) (1 * unit), (int) (1 * unit), (int) (1 * unit), (int) (1 * unit));
        title.setRotation(-3);
        title.setMaxLines(2);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*unit);
        title.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setText(R.string.titulo_lobby);
        // The title's background arrives asynchronously through Glide. onLoadCleared leaves the
        // last background in place.
        Glide.with(this).load(R.drawable.papel_rect_azu_100).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                title.setBackground(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {}
        });
        RelativeLayout wrapper = new RelativeLayout(getContext());
        wrapper.setId(IdGenerator.idFor("SalaViewWrapper"));
        wrapper.setClipChildren(false);
        wrapper.setClipToPadding(false);
        wrapper.addView(title);
        // The title is 90 units wide with a 5-unit left margin; where unit comes from the screen
        // width, 5 + 90 + 5 spans the full width.
        title.getLayoutParams().width=(int) (unit*90);
        title.getLayoutParams().height=(int) (unit*24);
        ((RelativeLayout.LayoutParams)title.getLayoutParams()).leftMargin=(int) (unit*5);
        ((RelativeLayout.LayoutParams)title.getLayoutParams()).bottomMargin=(int) (unit*2);
        wrapper.addView(salaList);
        salaList.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        salaList.getLayoutParams().height= LayoutParams.MATCH_PARENT;
        ((LayoutParams)salaList.getLayoutParams()).addRule(RelativeLayout.BELOW, title.getId());
        scroll = new ScrollView(context);
        scroll.setId(IdGenerator.idFor("SalaViewWrapper.scroll"));
        scroll.setClipChildren(false);
        scroll.setClipToPadding(false);
        addView(scroll);
        // The scroll starts attached, so the lobby shows the list until the first setServers
        // reports no salas.
        scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scroll.getLayoutParams().width=LayoutParams.MATCH_PARENT;
        scroll.addView(wrapper);

        helper = new SpinnerLoader(getContext(), this, unit, ()->{});
    }

    /**
     * Makes emptyView visible when the animation starts, because refreshServers attaches it
     * INVISIBLE so it does not flash before the zoom begins.
     */
    private void fadeInEmptyView() {
        Animation anim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.zoom_out_fade);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                emptyView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        emptyView.startAnimation(anim);
    }

    /**
     * Hides emptyView only once the animation ends, then runs onEnd; refreshServers passes
     * showScroll so the swap happens after the fade.
     */
    private void fadeOutEmptyView(Runnable onEnd) {
        Animation anim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.zoom_in_fade);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                emptyView.setVisibility(View.INVISIBLE);
                onEnd.run();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        emptyView.startAnimation(anim);
    }

    /**
     * With salas present, the list and title update at once, even while the empty view is still
     * fading out. With none, the view is swapped only if the scroll is attached. When the empty
     * view is already showing, nothing changes and the list keeps its previous contents.
     */
    private void refreshServers() {
        int salas = countSalas(servers);
        if(salas > 0){
            // Only the first two children are checked to see which view is currently attached.
            if(getChildAt(0).equals(emptyView) || getChildAt(1).equals(emptyView)){
                fadeOutEmptyView(()->showScroll());
            }

            salaList.setServers(servers);
            // If maxSalas is 6 and 8 salas arrive, the alternate string is used; with 5 salas, the
            // plain title is used.
            title.setText(salas > maxSalas ? getContext().getResources().getString(R.string.titulo_lobby_disponibles) : getContext().getResources().getString(R.string.titulo_lobby));
        } else {
            if(getChildAt(0).equals(scroll) || getChildAt(1).equals(scroll)){
                removeView(scroll);
                emptyView.setVisibility(View.INVISIBLE);
                addView(emptyView);
                // The empty view fills the lobby but is offset 50 units down and 15 units right,
                // so its 70-unit-wide content sits roughly centred horizontally.
                emptyView.getLayoutParams().width=LayoutParams.MATCH_PARENT;
                emptyView.getLayoutParams().height=LayoutParams.MATCH_PARENT;
                ((LayoutParams)emptyView.getLayoutParams()).topMargin = (int) (50*unit);
                ((LayoutParams)emptyView.getLayoutParams()).leftMargin = (int) (15*unit);
                fadeInEmptyView();
            }
        }
    }

    /**
     * The swap back is done here, not in refreshServers, so the scroll returns only after the
     * fade-out has finished.
     */
    private void showScroll() {
        removeView(emptyView);
        addView(scroll);
    }

    @Override
    public void stopLoading() {
        // Clicks are blocked only between startLoading and stopLoading.
        salaList.setEnabled(true);
        helper.stopLoading();
    }

    @Override
    public void startLoading() {
        salaList.setEnabled(false);
        helper.startLoading();
    }

    /**
     * Sums the sala lists of every server. An empty list gives 0, and a null list throws.
     */
    protected int countSalas(List<ServerInfo> servers) {
        int salas = 0;
        for(ServerInfo server : servers){
            salas += server.salas.size();
        }
        return salas;
    }

    public void setMaxSalas(int maxSalas) {
        this.maxSalas = maxSalas;
        // Forwarded so the list's filtering threshold matches the threshold used to choose the
        // title.
        this.salaList.setMaxSalas(maxSalas);
    }

    public void setServers(List<ServerInfo> servers) {
        this.servers = servers;
        refreshServers();
    }
}
