/*
 * Sends the login request with the player's id, serialized login data, device language and country
 * code. It parses the ApiResponse and, for result code 1, stores the returned player through
 * GameApi.savePlayer before notifying the caller. A parse error or null result is reported through
 * onFailure with the raw body.
 */
package app.service;

import android.content.Context;

import app.callback.HttpRequestTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.model.ApiResponse;
import app.model.Player;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoginApi extends ApiService {

    /**
     * Lazily created singleton returned by getInstance.
     */
    protected static LoginApi instance;

    public static LoginApi getInstance() {
        if(instance == null) {
            instance = new LoginApi();
        }
        return instance;
    }

    public void login(final Context context, Player player, final HttpRequestTask.HttpCallback<ApiResponse> callback) {
        Map<String, String> params = new HashMap<>();
        // A player without an id sends null as the "tid" value.
        params.put("tid", player.getId() != null ?  player.getId().toString() : null);
        params.put("cs", createGson().toJson(player.getLoginData()));
        params.put("l", Locale.getDefault().getLanguage());
        // The country code can be null when no SIM, network or locale value has two letters.
        params.put("c", GameApi.getCountryCode(context));

        HttpRequestTask task = createRequest();
        task.setParams(params);
        task.setPath("inlog");
        task.setCallback(new HttpRequestTask.HttpCallback<String>() {
            @Override
            public void onSuccess(String jsonString) {
                Gson gson = createGson();
                ApiResponse response;
                try {
                    // Only syntax errors are caught here. A null parse result, such as from an
                    // empty body, is reported as a failure below.
                    response = gson.fromJson(jsonString, ApiResponse.class);
                } catch (JsonSyntaxException je) {
                    callback.onFailure(jsonString, je);
                    return;
                }
                // Reaching here means parsing did not throw but yielded null, which is wrapped in
                // a JsonSyntaxException.
                if (response == null) {
                    callback.onFailure(jsonString, new JsonSyntaxException("Empty response"));
                    return;
                }

                // Only result code 1 with a non-null context updates the cached and stored player;
                // other codes reach the caller without changing local state.
                if(context != null && response.getResultCode() == 1) {
                    GameApi.getInstance().savePlayer(context, response.getPlayer());
                }

                // The caller gets the response for every parsed result code and must check
                // getResultCode itself.
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(String responseAsString, Exception e) {
                callback.onFailure(responseAsString, e);
            }
        });
        task.execute();
    }
}
