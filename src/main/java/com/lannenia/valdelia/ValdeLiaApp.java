package com.lannenia.valdelia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import app.event.TimerTicker;
import app.model.Player;

/**
 * The application: the activity in front, the player whose fruit clock runs on the bus, the
 * challenge list refresh mode and the account sync owed after a lost session.
 */
public class ValdeLiaApp extends Application {

    /**
     * Set in onCreate; static so that code without a Context can still reach the application.
     */
    private static ValdeLiaApp instance;

    /**
     * Account syncs made on resume since the last successful login; MainActivity allows one.
     */
    public int resumeCount;

    private Activity currentActivity;
    private Player player;
    /**
     * 1, 2 or 3 make the challenge list fetch from the server the next time it is shown (2: an
     * upload already brought it up to date); 0 and 4 do not. The first show of a process fetches.
     */
    private int refreshMode = 1;
    private boolean pendingSync;
    private boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so every screen finds the
        // instance already set.
        instance = this;
    }

    public static ValdeLiaApp getInstance() {
        return instance;
    }

    /**
     * Null until the application has been created.
     */
    public static Context getAppContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public int getRefreshMode() {
        return refreshMode;
    }

    public void setRefreshMode(int refreshMode) {
        this.refreshMode = refreshMode;
    }

    /**
     * The player gets the timer ticks on the bus, which count its fruit up; a player set before is
     * taken off.
     */
    public void setPlayer(Player player) {
        EventBus bus = EventBus.getDefault();
        // The isRegistered checks keep a repeated call from registering the same player twice,
        // which EventBus rejects with an exception. Setting the same player again leaves it
        // registered.
        if (this.player != null && this.player != player && bus.isRegistered(this.player)) {
            bus.unregister(this.player);
        }
        this.player = player;
        if (player != null && !bus.isRegistered(player)) {
            bus.register(player);
        }
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Once per process: from then on the timer ticks run while any screen of the app is resumed.
     */
    public void initialize() {
        // Each call adds one more ticker, so callers check isInitialized first.
        initialized = true;
        registerActivityLifecycleCallbacks(new TimerTicker());
    }

    /**
     * The server no longer knows the session: the player is dropped, the challenge list is
     * fetched again and MainActivity syncs the account on its next resume.
     */
    public void clearSession() {
        setPlayer(null);
        // 1: the next time the challenge list is shown, it fetches from the server.
        refreshMode = 1;
        pendingSync = true;
    }

    public boolean shouldSyncOnResume() {
        return pendingSync;
    }

    public void clearPendingSync() {
        pendingSync = false;
    }
}
