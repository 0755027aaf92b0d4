// Stand-in for the Facebook SDK (facebook-share): a game request is sent at once and reports its request id.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

    /** Request ids of this process: 1, 2, ... */
    private static long lastRequestId;

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        // Ignores the CallbackManager, through which the SDK delivers the result.
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        Result result = new Result(String.valueOf(++lastRequestId));
        if (callback != null)
            callback.onSuccess(result);
    }

    public static final class Result {

        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}
