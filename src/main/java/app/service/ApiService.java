package app.service;

import android.app.Activity;
import android.content.Intent;

import app.callback.HttpRequestTask;
import app.config.AppConfig;
import app.config.BaseConfig;
import app.core.FieldMarker;
import json.BooleanJsonAdapter;
import app.json.GameJsonAdapter;
import app.json.ReleasingAdapterFactory;
import app.json.RoundJsonAdapter;
import app.model.Game;
import app.model.Game2;

import com.lannenia.valdelia.MainActivity;
import com.lannenia.valdelia.ValdeLiaApp;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Base class for the services accessing the API.
 */
public class ApiService {

	/** The current session. */
	protected static BaseConfig session;

	protected static ApiService instance;

	public static ApiService getInstance() {
		if (instance == null) {
			instance = new ApiService();
		}
		return instance;
	}

	/**
	 * What every endpoint name is appended to: the configured server followed by "/api/".
	 */
	public String getBaseUrl() {
		return AppConfig.getInstance().getApiUrl();
	}

	/**
	 * True when the configured server is reached over plain HTTP instead of HTTPS.
	 */
	public boolean isPlainHttp() {
		return getBaseUrl().startsWith("http:");
	}
	
	/**
	 * Creates a Gson instance that excludes fields annotated with {@link FieldMarker}.
	 * 
	 * @return gson Gson instance
	 */
	public static Gson createGson() {

		// Any field carrying FieldMarker is left out of both serialization and parsing, whichever
		// side uses this Gson.
		ExclusionStrategy exclusionStrategy = new ExclusionStrategy() {

			@Override
			public boolean shouldSkipField(FieldAttributes field) {
				return field.getAnnotation(FieldMarker.class) != null;
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}
		};
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Null fields are written out explicitly, so the server receives the key with a null value
		// instead of no key.
		gsonBuilder.serializeNulls();
		gsonBuilder.registerTypeAdapter(Game.class, new GameJsonAdapter<Game>());
		gsonBuilder.registerTypeAdapter(Game2.class, new RoundJsonAdapter<Game2>());
		// Same adapter to handle Boolean and boolean
		BooleanJsonAdapter booleanJsonAdapter = new BooleanJsonAdapter();
		// Registering the adapter for both the wrapper and the primitive type keeps Boolean and
		// boolean fields parsed the same way; one registration alone does not cover the other.
		gsonBuilder.registerTypeAdapter(Boolean.class, booleanJsonAdapter);
		gsonBuilder.registerTypeAdapter(boolean.class, booleanJsonAdapter);
		gsonBuilder.registerTypeAdapterFactory(new ReleasingAdapterFactory());
		// Dates go out and come in as text such as "2020-01-31 18:05:09"; any other format fails
		// to parse.
		gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
		gsonBuilder.setExclusionStrategies(exclusionStrategy);
		return gsonBuilder.create();
	}
	
	/**
	 * Template method to create a new request with default unauthorized callback.
	 * 
	 * @return request
	 */
	protected HttpRequestTask createRequest() {
		
		// The application context is used so the request does not hold a reference to a
		// short-lived activity.
		HttpRequestTask request = new HttpRequestTask(ValdeLiaApp.getInstance().getApplicationContext());
		request.setUnauthorizedAction(new Runnable() {
			@Override
			public void run() {
				Activity activity = ValdeLiaApp.getInstance().getCurrentActivity();
				// With no activity in the foreground the unauthorized response is ignored and the
				// session stays as it is.
				if (activity != null) {
					// Reset the session and go back to the main screen
					ValdeLiaApp.getInstance().clearSession();
					Intent intent = new Intent(activity, MainActivity.class);
					// These flags drop the whole back stack and start MainActivity in a fresh
					// task, so Back cannot return to screens of the ended session.
					intent.addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP |
							Intent.FLAG_ACTIVITY_SINGLE_TOP |
							Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TASK);
					activity.startActivity(intent);
					// The current activity is finished as well, since it may sit outside the
					// cleared task.
					activity.finish();
				}
			}
		});
		return request;
	}
	
	/**
	 * @return the session
	 */
	public static BaseConfig getSession() {
		return session;
	}
	
	/**
	 * @param session the session to set
	 */
	public static void setSession(BaseConfig session) {
		ApiService.session = session;
	}
	
}
