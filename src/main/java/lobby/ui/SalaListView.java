/*
 * Shows salas from all servers in a three-column grid, with one SalaView kept per sala id across
 * updates. When there are more salas than maxSalas, setServers keeps only those that are not full.
 * rebuildSalaViews creates hidden views for new salas and collects views whose sala has gone.
 * About 10 ms later, animateLayout starts a delayed transition and positionSalaViews sets the
 * final margins and visibility. SalaTransitionListener then detaches the removed views when the
 * transition ends.
 */
package lobby.ui;

import android.content.Context;
import android.os.Build;
import android.transition.AutoTransition;
import android.transition.CircularPropagation;
import android.transition.Explode;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;

import com.lannenia.valdelia.live.model.liveLobby.InfoSala;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import interpolation.CurveInterpolator;
import server.ServerInfo;

public class SalaListView extends FrameLayout {

    private List<InfoSala> salas;
    float unit;
    /**
     * Keyed by sala id; package-visible because SalaTransitionListener removes entries from it.
     */
    Map<Long, SalaView> viewsById;
    private ArrayList<SalaView> newViews;
    /**
     * previousView and lastView hold the last two salas in the current order; they are used to
     * centre an incomplete final row.
     */
    private SalaView previousView;
    private SalaView lastView;
    ArrayList<SalaView> removedViews;
    /**
     * Integer.MAX_VALUE disables filtering until setMaxSalas is called.
     */
    private int maxSalas = Integer.MAX_VALUE;
    /**
     * Records whether the last update was filtered; a switch in either direction drops all views,
     * so the grid is rebuilt with no transition between old and new views.
     */
    private boolean filtered;
    private SalaClickListener listener;

    public SalaListView(Context context, SalaClickListener salaClickListener) {
        super(context);
        listener = salaClickListener;
        unit = getResources().getDisplayMetrics().widthPixels/100f;
        if(unit > getResources().getDisplayMetrics().heightPixels/100f){
            unit = getResources().getDisplayMetrics().heightPixels/100f;
        }
        viewsById = new HashMap<>();
        newViews = new ArrayList<>();
        removedViews = new ArrayList<>();
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * beginDelayedTransition captures the current state, so positionSalaViews must run afterwards
     * for its margin and visibility changes to be animated. Added and removed views explode from
     * the epicenter, and the remaining children move with AutoTransition. Below Lollipop, views
     * are repositioned with no animation.
     */
    private void animateLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition explode = new Explode();
            explode.setEpicenterCallback(new SalaEpicenterAnchor(this));
            explode.setDuration(1000);
            explode.setInterpolator(new CurveInterpolator());
            for(SalaView v : newViews){
                explode.addTarget(v);
            }
            for(SalaView v : removedViews){
                explode.addTarget(v);
            }
            Transition change = new AutoTransition();
            change.setDuration(1000);
            change.setInterpolator(new AnticipateOvershootInterpolator());
            change.setPropagation(new CircularPropagation());
            for(int i = 0; i<getChildCount(); i++){
                if(!explode.getTargets().contains(getChildAt(i))){
                    change.addTarget(getChildAt(i));
                }
            }
            TransitionSet set = new TransitionSet();
            set.addTransition(explode);
            set.addTransition(change);
            set.addListener(new SalaTransitionListener(this));
            TransitionManager.beginDelayedTransition(this, set);
        }
        positionSalaViews();
    }

    /**
     * The grid cell comes from the index: column i % 3, row i / 3, with cells 33.33 by 44.33
     * units. For i = 4 this gives column 1, row 1, a left margin of 33.33 units and a top margin
     * of 44.33 units. New views start GONE so that the explode can bring them in.
     */
    private void rebuildSalaViews() {
        newViews.clear();
        removedViews.clear();
        int i = 0;
        for (InfoSala sala : salas) {
            SalaView salaView = viewsById.get(sala.id);
            if (salaView == null) {
                salaView = new SalaView(getContext(), sala);
                salaView.setVisibility(View.GONE);
                addView(salaView);
                viewsById.put(sala.id, salaView);
                newViews.add(salaView);
                ((FrameLayout.LayoutParams)salaView.getLayoutParams()).leftMargin = (int) ((i % 3) * unit*33.33);
                ((FrameLayout.LayoutParams)salaView.getLayoutParams()).topMargin = (int) ((i/3) * unit*44.33);
                salaView.setOnClickListener((View v) -> onSalaClicked(sala, v));
            }
            salaView.setInfoSala(sala);
            previousView = lastView;
            lastView = salaView;
            i++;
        }
        // Any view whose stored sala is not in the new list is queued for removal; it stays
        // attached until the transition ends.
        for(SalaView sala : viewsById.values()){
            if(!salas.contains(sala.getInfoSala())){
                removedViews.add(sala);
            }
        }
        postDelayed(()->animateLayout(), 10);
    }

    private void positionSalaViews() {
        int i = 0;
        int j=0;
        for (InfoSala sala : salas) {
            SalaView salaView = viewsById.get(sala.id);
            // A sala with no view is logged and skipped, and it does not take a grid slot.
            if(salaView == null){
                Log.w("SALAS_VIEW", sala.id+" no existe en "+viewsById);
                continue;
            }
            ((FrameLayout.LayoutParams)salaView.getLayoutParams()).leftMargin = (int) ((i % 3) * unit*33.33);
            ((FrameLayout.LayoutParams)salaView.getLayoutParams()).topMargin = (int) ((i/3) * unit*44.33);
            salaView.setVisibility(View.VISIBLE);
            i++;
        }
        for(SalaView v : removedViews){
            v.setVisibility(View.GONE);
        }
        // j counts the visible children among the first viewsById.size() children, which
        // determines how many cells the final row holds.
        i = 0;
        for(/*i is already declared*/; i < viewsById.size(); i++){
            if(getChildAt(i).getVisibility() == View.VISIBLE){
                j++;
            }
        }
        // shift an incomplete last row towards the centre
        if(j%3 == 1 && lastView != null){
            ((FrameLayout.LayoutParams)lastView.getLayoutParams()).leftMargin += (int) (unit*33.33);
        } else if(j%3 == 2 && lastView != null && previousView != null){
            ((FrameLayout.LayoutParams)lastView.getLayoutParams()).leftMargin += (int) (unit*16.66);
            ((FrameLayout.LayoutParams)previousView.getLayoutParams()).leftMargin += (int) (unit*16.66);
        }
    }

    public void setServers(List<ServerInfo> serverInfos){
        salas = new ArrayList<>();
        for(ServerInfo server : serverInfos){
            salas.addAll(server.salas);
        }
        // For example, with maxSalas 6 and 8 salas of which 3 are full, the remaining 5 are shown.
        if(salas.size() > maxSalas){
            List<InfoSala> filtradas = new ArrayList<>();
            for(InfoSala sala : salas){
                if(sala.jugadores.size() < sala.max){
                    filtradas.add(sala);
                }
            }
            salas = filtradas;
            if(!filtered){
                viewsById.clear();
                removeAllViews();
            }
            filtered = true;
        }else{
            if(filtered){
                viewsById.clear();
                removeAllViews();
            }
            filtered = false;
        }
        rebuildSalaViews();
    }

    private void onSalaClicked(InfoSala sala, View view) {
        listener.onSalaClick(sala);
    }

    public void setMaxSalas(int maxSalas) {
        this.maxSalas = maxSalas;
    }

    /**
     * Receives the sala of the clicked view; the listener passed to the constructor is called
     * directly, so it must not be null.
     */
    public interface SalaClickListener {
        public void onSalaClick(InfoSala sala);
    }
}
