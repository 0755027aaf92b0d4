package com.lannenia.valdelia;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Service that MainActivity binds in-process while it is started; on each connection it is handed
 * the activity's token and keeps it.
 */
public class ComService extends Service {

    /**
     * One binder per service; getService hands back this instance, so it only works for clients in
     * the same process.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * This is null until setToken is called; each call replaces the value.
     */
    private Integer token;

    public class LocalBinder extends Binder {
        public ComService getService() {
            return ComService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setToken(Integer token) {
        this.token = token;
    }
}
