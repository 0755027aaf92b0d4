/*
 * Wraps three backend calls, two word reports and a batch word validation, behind a lazily created
 * single instance. Each method fills a string parameter map, sets a request path, wraps the
 * caller's callback and executes the request. An exception thrown while handling a success,
 * whether parsing or the caller's own onSuccess, is printed and passed to the caller's onFailure
 * with an empty message.
 */
package app.service;

import android.content.Context;

import app.callback.HttpRequestTask;
import app.callback.HttpRequestTask.HttpCallback;

import app.game.Card;
import app.model.AuthRequest;
import app.model.Player;
import app.model.Table;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordService extends ApiService {

	protected static WordService instance;

	public static WordService getInstance() {
		if (instance==null) {
			instance = new WordService();
		}

		return instance;
	}
	
	/**
	 * Sends the table's max players, owner photo and code under "pid", "p" and "cid", with "v" set
	 * to "P" for a valid word and "N" otherwise; a null max players or code is sent as a null
	 * value.
	 */
	public void reportWord(final Table table, boolean isValid,
			final HttpCallback<String> callback) {
		HttpRequestTask request = createRequest();

		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", table.getMaxPlayers() != null ? table.getMaxPlayers().toString() : null);
		params.put("p", table.getOwnerPhoto());
		params.put("v", isValid ? "P" : "N");
		params.put("cid", table.getCode() != null ? table.getCode().toString() : null);

		request.setPath("reportarPalabra");
		request.setParams(params);

		request.setCallback(new HttpCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// If the caller's onSuccess throws, the same callback also receives onFailure, so
				// a caller can see both.
				try {
					callback.onSuccess(result);
				} catch (Exception ex) {
					ex.printStackTrace();
					callback.onFailure("", ex);
				}
			}

			@Override
			public void onFailure(String message, Exception cause) {
				callback.onFailure(message, cause);
			}
		});

		request.execute();
	}
	/**
	 * Fails at once with "sin categoria" and a null cause when the card lacks a category id, and
	 * with "sin jugador" when no current player with an id exists; no request is made in either
	 * case.
	 */
	public void reportWordForLive(final Context context,final Card card, boolean isValid,
			final HttpCallback<String> callback) {

		if(card.getCategory()==null ||card.getCategory().getId()==null){
			callback.onFailure("sin categoria", null);
			return;
		}
		Player player= GameApi.getInstance().getCurrentPlayer(context);
		if (player !=null && player.getId()!= null ) {
			HttpRequestTask request = createRequest();
			Map<String, String> params = new HashMap<String, String>();
			params.put("p", card.getWord());
			params.put("v", isValid ? "P" : "N");
			params.put("cid", card.getCategory().getId().toString());
			params.put("jid", player.getId().toString());

			request.setPath("reportarPalabraForLive");
			request.setParams(params);

			request.setCallback(new HttpCallback<String>() {
				@Override
				public void onSuccess(String result) {
					try {
						callback.onSuccess(result);
					} catch (Exception ex) {
						ex.printStackTrace();
						callback.onFailure("", ex);
					}
				}

				@Override
				public void onFailure(String message, Exception cause) {
					callback.onFailure(message, cause);
				}
			});

			request.execute();
		} else {
			callback.onFailure("sin jugador", null);
		}
	}

	/**
	 * A null or empty list gets an immediate onSuccess with a new empty list and no request.
	 * Otherwise the list is serialized to JSON in "ps" alongside a fixed "key" parameter, and the
	 * response is parsed back into a list of AuthRequest with ApiService.createGson.
	 */
	public void validateWords(final List<AuthRequest> words,final HttpCallback<List<AuthRequest>>callback){
		if(words==null || words.size()==0) {
			callback.onSuccess(new ArrayList<AuthRequest>());
			return;
		} 
		final Gson g=new Gson();
		HttpRequestTask request = createRequest();

		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "az");
		params.put("ps", g.toJson(words));
		request.setPath("validarPalabras");
		request.setParams(params);
		request.setCallback(new HttpCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					List<AuthRequest> out = ApiService.createGson().fromJson(result,
							new TypeToken<List<AuthRequest>>() {
					}.getType());
					callback.onSuccess(out);
				} catch (Exception ex) {
					ex.printStackTrace();
					callback.onFailure("", ex);
				}
			}

			@Override
			public void onFailure(String message, Exception cause) {
				callback.onFailure(message, cause);
			}
		});

		request.execute();
	}
}
