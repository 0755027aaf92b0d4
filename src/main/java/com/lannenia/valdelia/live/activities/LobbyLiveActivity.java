/*
 * Shows a lobby of live game servers that refreshes itself on a timer and lets the user join a
 * room through a bound LiveService. The first onStart builds the layout, binds the service and
 * creates the LobbyView, whose room-click callback is joinRoom. While resumed, the activity is
 * subscribed to EventBus and a background thread posts loadServers to the view's UI thread every
 * pollInterval seconds; onPause unsubscribes and stops that thread. joinRoom fills the shared
 * ActivePlayer profile and asks the service to connect. The result comes back as an event: an
 * IdHolder means failure and leaves the user in the lobby, while a RetryPolicy opens
 * JuegoActivity.
 */
package com.lannenia.valdelia.live.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.live.model.liveLobby.InfoSala;
import com.lannenia.valdelia.live.services.LiveService;
import com.lannenia.valdelia.view.commons.ToastHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import model.IdHolder;
import model.RetryPolicy;

import app.game.PlayerProfile;

import java.util.List;

import lobby.ui.LobbyView;

import app.model.Player;

import app.callback.HttpRequestTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import server.ServerInfo;

import app.service.GameApi;

import game.lan.ActivePlayer;

public class LobbyLiveActivity extends Activity {

    /**
     * Created in the first onStart; the server callbacks check it for null before using it.
     */
    protected LobbyView lobbyView;
    /**
     * Seconds between server-list refreshes, read from the "poll" extra; zero or missing becomes
     * 10.
     */
    protected int pollInterval;
    /**
     * Room limit handed to LobbyView, read from the "max" extra; zero or missing becomes 30.
     */
    protected int maxSalas;
    /**
     * A new thread is created on every onResume, because a finished Thread cannot be started
     * again.
     */
    protected Thread pollThread;
    private LiveService liveService;
    /**
     * Set once the service connects and cleared on disconnect or unbind; joinRoom sends a connect
     * request only while it is true.
     */
    private boolean bound = false;
    protected RelativeLayout contentLayout;

    /**
     * Loop condition for pollLoop: onResume sets it to true and onPause sets it to false.
     */
    private boolean polling;

    /**
     * The binder is cast to LiveService.LocalBinder, so the service has to run in this process and
     * return that binder.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LiveService.LocalBinder binder = (LiveService.LocalBinder) service;
            liveService = binder.getService();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    };
    /**
     * Makes the spinner appear only around the first fetch, so later polls refresh quietly; it is
     * cleared by the first success or failure.
     */
    private boolean firstLoad = true;

    /**
     * Sends one GameApi request for the public server list and shows the result in the lobby view.
     */
    private void loadServers() {
        if (firstLoad) {
            lobbyView.startLoading();
        }
        GameApi.getInstance().getPublicData(new HttpRequestTask.HttpCallback<List<ServerInfo>>() {
            @Override
            public void onSuccess(List<ServerInfo> result) {
                // Stops a late response from touching a view that does not exist.
                if (lobbyView == null) {
                    return;
                }
                if (firstLoad) {
                    lobbyView.stopLoading();
                    firstLoad = false;
                }
                // Posting through the view puts setServers on the UI thread's queue.
                lobbyView.post(() -> showServers(result));

            }

            @Override
            public void onFailure(String msg, Exception e) {
                // Every failed poll shows its own toast, so while requests keep failing a toast
                // appears once each pollInterval.
                ToastHelper.showOrange(getApplicationContext(), getResources().getString(R.string.error_comunicacion), R.drawable.remove_84);
                if (firstLoad) {
                    lobbyView.stopLoading();
                    firstLoad = false;
                }
            }

            private void showServers(List<ServerInfo> result) {
                if (lobbyView != null) {
                    lobbyView.setServers(result);
                }
            }
        });
    }

    // Consulta la lista de servidores cada pollInterval segundos mientras el sondeo esté activo.
    private void pollLoop() {
        try {
            // loadServers is posted before the sleep, so the first fetch starts at once on resume;
            // with pollInterval 10 each later fetch is posted 10000 ms after the one before.
            while (polling) {
                lobbyView.post(this::loadServers);
                Log.d("Lobby", "called");
                Thread.sleep(pollInterval * 1000);
            }
        } catch (InterruptedException e) {
            Log.d("Lobby", "contador interrumpido");
        } catch (Exception e) {
            Log.d("Lobby", "error en contador", e);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which happens in onStart.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (getIntent().getExtras() != null) {
            pollInterval = getIntent().getExtras().getInt("poll");
            maxSalas = getIntent().getExtras().getInt("max");
        }
        // getInt returns 0 for a missing key, so an explicit 0 from the caller also gets the
        // default.
        if (pollInterval == 0) {
            pollInterval = 10;
        }
        if (maxSalas == 0) {
            maxSalas = 30;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when the connection reported connected, then drops the connection object.
        if (this.bound) {
            unbindService(conn);
            this.bound = false;
        }
        this.conn = null;
    }

    /**
     * Runs on the main thread when the service reports a failed room connection. It clears the
     * spinner and re-enables the lobby, then shows a separate message for each id from -1 to -4;
     * any other id only re-enables the lobby.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorConexionSalaEvent(IdHolder event) {
        lobbyView.stopLoading();
        lobbyView.setEnabled(true);
        switch (event.getId()) {
            case -1:
                ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.protocolo_servidor_mayor));
                break;
            case -2:
                ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.protocolo_servidor_menor));
                break;
            case -3:
                ToastHelper.showIconLong(getApplicationContext(), getResources().getString(R.string.salas_ocupadas), R.drawable.sala_join);
                break;
            case -4:
                ToastHelper.showIconLong(getApplicationContext(), getResources().getString(R.string.sala_no_existe), R.drawable.sala_join);
                break;
            default:

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the register in onResume, so events arrive only while the activity is in the
        // foreground; an event sent while paused is not delivered here.
        EventBus.getDefault().unregister(this);
        pollThread.interrupt();
        //Finalizo el timer.
        polling = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        polling = true;
        // polling is set before the thread starts, so the loop's first check passes.
        pollThread = new Thread(() -> pollLoop());
        pollThread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        float ancho = (float) getResources().getDisplayMetrics().widthPixels / 100;
        float alto = (float) getResources().getDisplayMetrics().heightPixels / 100;
        int talla;
        if (ancho > alto) {
            talla = getResources().getDisplayMetrics().heightPixels;

        }
        // onStart runs again after every return from the stopped state; because contentLayout
        // stays set, the layout, view and service binding are created only once.
        if (contentLayout != null) {
            return;
        }
        Intent intent = new Intent(this, LiveService.class);
        // The bind finishes asynchronously, so liveService stays unset until conn's
        // onServiceConnected runs.
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
        contentLayout = new RelativeLayout(this);
        contentLayout.setClipChildren(false);
        contentLayout.setClipToPadding(false);
        // Room clicks inside the lobby view call joinRoom.
        lobbyView = new LobbyView(this, this::joinRoom);
        lobbyView.setMaxSalas(maxSalas);
        contentLayout.addView(lobbyView);
        // The wood background loads asynchronously and is applied whenever it is ready; the layout
        // shows without it until then.
        Glide.with(getApplicationContext())
                .load(R.drawable.madera_media)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                        contentLayout.setBackground(resource);
                    }
                });
        setContentView(contentLayout);

    }

    /**
     * Example: a room with max 4 and 4 jugadores only shows the "full" toast and returns, leaving
     * the lobby enabled.
     */
    private void joinRoom(InfoSala sala) {
        if(sala.jugadores.size() >= sala.max){
            ToastHelper.showYellow(getApplicationContext(), getResources().getString(R.string.sala_llena), R.drawable.sala_join);
            return;
        }
        // Stays disabled until the success or failure event handler enables it again.
        lobbyView.setEnabled(false);
        PlayerProfile profile = ActivePlayer.getInstance().getProfile();
        if (profile == null) {
            profile = new PlayerProfile();
            ActivePlayer.getInstance().setProfile(profile);
        }
        Player p = GameApi.getInstance().getCurrentPlayer(getApplicationContext());
        // A null player id is kept as null in the profile.
        profile.setPlayerId(p.getId() != null ? Long.valueOf(p.getId().intValue()) : null);
        profile.setSessionId(sala.id);

        ActivePlayer.getInstance().setName(p.getNombre());
        ActivePlayer.getInstance().setPhoto(p.getFoto());
        // The outcome arrives later as an IdHolder or RetryPolicy event, handled on the main
        // thread.
        if (bound) {
            lobbyView.startLoading();
            liveService.connectToRoom(sala.infoServer.address);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuccessConexionSalaEvent(RetryPolicy event) {
        // Opens the game screen, then resets the lobby so it can be used when the user comes back.
        Intent intent = new Intent(this, JuegoActivity.class);
        startActivity(intent);
        lobbyView.stopLoading();
        lobbyView.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
