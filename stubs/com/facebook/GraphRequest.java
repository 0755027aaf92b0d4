// Stand-in for the Facebook SDK (facebook-core): answers the friends request with the friends that a system property names.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only "/{user-id}/friends" is answered: {"data":[{"id":..,"name":..},..]} from the system property
 * valdelia.stub.facebook.friends = "id,name;id,name;..." (no friends when unset). Other paths and
 * requests without a token fail (a response without JSON).
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    /** Answers at once. */
    public void executeAsync() {
        JSONObject json = null;
        if (accessToken != null && graphPath.matches("/[^/]+/friends")) {
            try {
                json = new JSONObject().put("data", friends());
            } catch (JSONException e) {
                json = null;
            }
        }
        if (callback != null)
            callback.onCompleted(new GraphResponse(json));
    }

    private static JSONArray friends() throws JSONException {
        JSONArray data = new JSONArray();
        String setting = System.getProperty("valdelia.stub.facebook.friends", "");
        for (String friend : setting.split(";")) {
            if (friend.trim().isEmpty())
                continue;
            String[] f = friend.split(",", 2);
            data.put(new JSONObject().put("id", f[0].trim()).put("name", f.length > 1 ? f[1].trim() : ""));
        }
        return data;
    }
}
