/*
 * Runs one HttpRequest off the main thread as an AsyncTask and hands the outcome to a callback on
 * the main thread. The path, params, callback and optional unauthorized action must be set before
 * the task is executed, and doInBackground ignores its arguments. onPostExecute routes to
 * onFailure when the request flagged a failure or threw, and otherwise to onSuccess.
 */
package app.callback;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Map;

public class HttpRequestTask extends AsyncTask<String, Integer, String> {

    protected HttpRequest request;
    protected HttpCallback callback;
    protected Exception exception;
    protected Runnable unauthorizedAction;

    public HttpRequestTask(Context ctx) {
        request = new HttpRequest(ctx);
    }

    @Override
    protected String doInBackground(String... arg0) {
        String ret = null;
        try {
            ret = request.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // Kept so that onPostExecute reports the error; ret stays null, so onFailure then gets
            // a null result.
            exception = e;
        }
        return ret;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (callback == null) {
            Log.w("HttpRequestAsync", "post execute sin callback");
            return;
        }
        if (request.getFailed() || exception != null) {
            callback.onFailure(result, exception);
            // Runs after onFailure and only for a 403, and that code is recorded only in HTTPS
            // mode.
            if (request.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN && unauthorizedAction != null) {
                unauthorizedAction.run();
            }
        } else {
            callback.onSuccess(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    public void setParams(Map<String, String> params) {
        this.request.setParams(params);
    }

    public void setUnauthorizedAction(Runnable unauthorizedAction) {
        this.unauthorizedAction = unauthorizedAction;
    }

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    public void setPath(String path) {
        request.setPath(path);
    }

    public static interface HttpCallback<T> {
        public void onSuccess(T object);

        public void onFailure(String result, Exception exception);
    }
}
