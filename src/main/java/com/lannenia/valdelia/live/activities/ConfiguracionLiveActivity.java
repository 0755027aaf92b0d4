/*
 * Hosts the pre-game settings screen of a live session, fed by a bound LiveService. onCreate binds
 * the service, and onStart builds the config view, the chat views and the background.
 * onServiceConnected then fills the config view with the remaining time and categories from the
 * service's game state. It also answers any session requests the config view queued while the
 * service was absent. While resumed, the screen receives chat, game-start and shutdown events from
 * EventBus and turns the service's notifications off; a chosen category, a game start or a
 * shutdown each close the screen.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.live.services.LiveService;
import com.lannenia.valdelia.view.commons.ToastHelper;

import app.model.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.game.GameManager;
import app.game.RoundStats;
import app.game.ChatMessage;

import model.ItemWrapper;
import model.FlaggedName;
import events.InexpectedShutDownEvent;

import org.greenrobot.eventbus.EventBus;

import chat.ChatScrollView;
import chat.ChatInputView;

import app.game.settings.GameConfigView;

import app.core.IdGenerator;
import app.callback.HttpRequestTask;
import app.service.LanguageService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfiguracionLiveActivity extends Activity {
    protected  RelativeLayout rootLayout;
    protected ChatScrollView messagesView;
    protected ChatInputView chatInputView;
    private float scale;
    /**
     * Set when the service connects; onDestroy unbinds only when it is true.
     */
    private boolean bound = false;
    /**
     * Session requests made by the config view before the service connected; emptied once it
     * connects.
     */
    private List<GameConfigView.SessionCallback> pendingCallbacks;
    private GameConfigView configView;
    private LiveService liveService;

    /**
     * The connection callback uses configView and pendingCallbacks, which onStart creates.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            LiveService.LocalBinder binder = (LiveService.LocalBinder) service;
            liveService = binder.getService();
            bound = true;
            // Without a game state there is nothing to configure, so the screen shows a
            // communication error and closes; the return keeps the null state from being read
            // below.
            if (liveService.getGameState() == null) {
                ToastHelper.showIconLong(getApplicationContext(), getResources().getString(R.string.error_comunicacion), R.drawable.remove_84 );
                finish();
                return;
            }
            configView.setTiempo(liveService.getGameState().remainingTime);
            configView.setCategorias(liveService.getGameState().getCategories());
            refreshMessages();
            // Queued requests are answered only after the config view has its time and categories.
            flushPendingCallbacks();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            bound = false;
        }
    };

    /**
     * Each queued callback runs once with the current game state, then the list is cleared so a
     * later connection does not run them again.
     */
    private void flushPendingCallbacks() {
        for (GameConfigView.SessionCallback cb : pendingCallbacks) {
            cb.onSession(liveService.getGameState());
        }
        pendingCallbacks.clear();
    }

    private void refreshMessages() {
        if (liveService != null && liveService.getGameState() != null) {
            showMessages(liveService.getGameState().getMessages());
        }
    }

    @Override
    public void onBackPressed() {
        // While the chat is open, Back is routed to the chat button; the screen is left only when
        // the chat is closed.
        if (this.chatInputView.isChatOpen()) {
            this.chatInputView.getBtnChat().performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent intent = new Intent(this, LiveService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the UI itself is built in
        // onStart.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        liveService = null;
        // Unbinds only after a connection was made, then resets the flag.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInexpectedShutDownEvent(InexpectedShutDownEvent event) {

        // On an unexpected shutdown the user is told the room connection failed, the service is
        // disconnected if set, and the screen closes.
        ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.error_conexion_sala));
        if (this.liveService != null) {
            this.liveService.disconnect();
        }
        this.finish();


    }

    @Override
    public void onPause() {
        super.onPause();
        // Reverses onResume: events stop arriving here and the service's notifications are turned
        // back on.
        EventBus.getDefault().unregister(this);
        if (liveService != null) {
            liveService.setNotificationsEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        if (liveService != null) {
            liveService.setNotificationsEnabled(false);
        }
        // Messages are reloaded on every resume, and the chat views, created hidden in onStart,
        // are shown now.
        refreshMessages();
        this.messagesView.setVisibility(View.VISIBLE);
        this.chatInputView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
         // scale is the shorter screen side / 100, for example 10.8 on a 1080 × 1920 screen.
         scale = (float) getResources().getDisplayMetrics().widthPixels / 100f;
        if (scale > (float) getResources().getDisplayMetrics().heightPixels / 100f) {
            scale = (float) getResources().getDisplayMetrics().heightPixels / 100f;
        }

        // onStart runs again on each restart, so this list and the whole view tree are rebuilt
        // each time.
        pendingCallbacks = new ArrayList<>();
        GameConfigView.CategoryListener categoryListener = new GameConfigView.CategoryListener() {
            @Override
            public void onCategory(RoundStats event) {
                // A chosen category is handed to the service as a room event before the screen
                // closes.
                liveService.dispatchRoomEvent(event);
                finish();

            }
        };
        GameConfigView.SessionProvider sessionProvider = new GameConfigView.SessionProvider() {
            @Override
            public GameManager getSession() {
                return liveService != null ? liveService.getGameState() : null;
            }

            @Override
            public void requestSession(GameConfigView.SessionCallback callback) {

                // Answers at once when the service is set; otherwise the callback waits in
                // pendingCallbacks until onServiceConnected.
                if (liveService != null) callback.onSession(liveService.getGameState());
                else pendingCallbacks.add(callback);

            }
        };
        configView = new GameConfigView(this, categoryListener, sessionProvider);
        // On a restart the service is already bound and onServiceConnected does not fire again, so
        // the rebuilt config view is filled here.
        if (liveService != null && liveService.getGameState() != null) {
            configView.setTiempo(liveService.getGameState().remainingTime);
            configView.setCategorias(liveService.getGameState().getCategories());
        }

        rootLayout = new RelativeLayout(this);


        rootLayout.addView(configView);

        // The wooden background is loaded asynchronously into a custom target and set on the root
        // once ready.
        com.bumptech.glide.Glide.with(getApplicationContext()).load(R.drawable.madera_media).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).dontAnimate().into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                rootLayout.setBackground(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });

        this.messagesView = new ChatScrollView(getApplicationContext());
        this.messagesView.setId(IdGenerator.nextId());
        // Both chat views start hidden and are shown by onResume.
        this.messagesView.setVisibility(View.INVISIBLE);


        this.chatInputView = new ChatInputView(getApplicationContext(), new ChatInputView.ChatListener() {

            @Override
            public void onMessageSent(String text) {
                liveService.sendChatMessage(text);
            }

            @Override
            public void onFocusRequested() {
                // The result of toggle decides the keyboard: true shows it on the message field,
                // false hides it.
                if (messagesView.toggle() == true) {
                    showKeyboard(chatInputView.getEtMensaje());
                } else {
                    hideKeyboard();
                }
            }
        });

        this.chatInputView.setId(IdGenerator.nextId());
        this.chatInputView.setVisibility(View.INVISIBLE);

        rootLayout.addView(this.messagesView);

        // addView has given the chat views RelativeLayout params; the message list is pinned to
        // the top left and the input bar to the bottom left.
        RelativeLayout.LayoutParams cardLayoutParams = (RelativeLayout.LayoutParams) this.messagesView.getLayoutParams();
        cardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.messagesView.setLayoutParams(cardLayoutParams);

        rootLayout.addView(this.chatInputView);


        RelativeLayout.LayoutParams chatLayoutParams = (RelativeLayout.LayoutParams) this.chatInputView.getLayoutParams();
        chatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        chatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.chatInputView.setLayoutParams(chatLayoutParams);
        // init runs after the input view has its id, parent and layout params.
        this.chatInputView.init();

        setContentView(rootLayout);

        // Languages are requested for the device's language code, such as "es", and passed to the
        // config view; a failure only shows a toast.
        LanguageService.getInstance().loadLanguages(this, Locale.getDefault().getLanguage(), new HttpRequestTask.HttpCallback<List<Language>>() {
            @Override
            public void  onSuccess(List<Language> response){
                configView.setIdiomas(response);
            }

            @Override
            public void onFailure(String errorMessage, Exception ex){
                ToastHelper.showAlert(getApplicationContext(), "Error obteniendo idiomas");
            }
        });



    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartGameEvent(FlaggedName item) {
        // Copies the current view into the game state's first view before marking the service
        // active and closing.
        liveService.getGameState().getFirstView().view = liveService.getGameState().getCurrentView().view;
        liveService.setActive(true);
        finish();
    }

    public void addMessage(ChatMessage msg) {
        this.messagesView.addMessage(msg);
    }

    /**
     * Replaces the whole list, unlike addMessage, which appends one message.
     */
    public void showMessages(List<ChatMessage> messages) {
        ;
        this.messagesView.setMensajes(messages);
    }

    private void showKeyboard(View v) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Uses the focused view's window token; with no focused view, or no input manager, nothing
     * happens.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View v = this.getCurrentFocus();

        if (inputManager != null && v != null)
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Each chat event delivered while the screen is resumed is appended to the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMensajeChat(ItemWrapper event) {
        addMessage(event.getItem());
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
