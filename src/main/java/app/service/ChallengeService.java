package app.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.callback.HttpRequestTask;
import app.callback.HttpRequestTask.HttpCallback;
import app.model.Game;
import app.model.GameSettings;
import app.model.GameSnapshot;
import app.model.Player;
import app.model.RoomInfo;
import app.model.Game2;
import app.model.RoundResult;
import app.model.Table;
import app.model.ValidatedWord;
import app.model.WordEntry;

import com.lannenia.valdelia.ValdeLiaApp;
import com.google.gson.Gson;

import repository.ChallengeRepository;

import connection.LocalConnection;
import connection.ServerConnection;

import events.DesafioActualizadoEvent;
import events.DesafioInexistenteEvent;
import events.DesafioNoCorregibleEvent;
import events.DesafioSinFrutasEvent;
import events.DesafioTerminadoEvent;
import events.DesafioVencidoEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChallengeService extends ApiService {

	protected static ChallengeService instance;
	/**
	 * Null until the preferences are first read; after that it caches the last known value.
	 */
	protected Boolean rateable = null;
	
	/**
	 * Gets the challenge service, creates it if necessary.
	 * 
	 * @return service Challenge API (never null)
	 */
	public static ChallengeService getInstance() {
		if (ChallengeService.instance == null) {
			ChallengeService.instance = new ChallengeService();
		}
		return ChallengeService.instance;
	}
	
	/**
	 * Checks whether the player should be asked to rate the app.
	 * 
	 * @param context
	 * @param lastTime
	 * @return true if should ask
	 */
	private boolean shouldShowRatePrompt(Context context, long lastTime) {
		
		// A cached false answers without reading preferences, so a rescheduled date is not checked
		// again until saveRateable sets it back to true.
		if (rateable != null && !rateable) {
			return false;
		}
		// Check preferences
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		rateable = preferences.getBoolean("israteable", true);
		Long dateRateable = preferences.getLong("dateRateable", 0L);
		// Not rateable with no date means the player declined for good; with a future date it
		// means "ask later".
		if (!rateable && dateRateable == 0L) {
			return false;
		} else if (!rateable && dateRateable > 0L) {
			Date now = new Date();
			if (now.getTime() < dateRateable) {
				return false;
			}
		}
		// Example: with prompting allowed, 501 asks and exactly 500 does not.
		return lastTime > 500;
	}
	
	/**
	 * Applies game settings from express challenge.
	 * 
	 * @param context
	 * @param gameSettings
	 */
	protected void applyExpressChallenge(Context context, GameSettings gameSettings) {
		
		// Status 1 builds a new challenge from the settings; status 2 reuses the challenge the
		// server sent. Any other status leaves the settings unchanged.
		switch(gameSettings.getStatus()) {
			case 1:
				// Build a new challenge from the settings
				Player player = GameApi.getInstance().getCurrentPlayer(context);
				Game game = new Game();
				game.setTimeLimit(gameSettings.getRoundDuration());
				game.setOwner(player);
				game.addPlayer(player);
				game.setConnection(new ServerConnection());
				// The current player counts as one, so 4 players leaves 3 missing.
				game.setMissingPlayers(gameSettings.getPlayerCount() - 1);
				game.setRoundCount(gameSettings.getRounds());
				game.setIndex(gameSettings.getPlayerCount());
				game.setCategories(gameSettings.getCategories());
				// Letters sent by the server are used as given; only a null or empty string makes
				// the client draw one letter set per round.
				if (gameSettings.getLetters() != null && gameSettings.getLetters().length() > 0) {
					game.setLetters(gameSettings.getLetters());
				} else {
					game.generateLetters(gameSettings.getRounds());
				}
				game.setLanguage(gameSettings.getLanguage());
				gameSettings.setChallenge(game);
				break;
				
			case 2:
				// Assumes the server filled in the challenge for status 2; a null challenge throws
				// and reaches the caller's failure path.
				gameSettings.getChallenge().setLanguage(gameSettings.getLanguage());
				gameSettings.getChallenge().setConnection(new ServerConnection());
				break;
		}
	}
	
	/**
	 * Sends a challenge correction.
	 * 
	 * @param correction
	 */
	public void sendCorrection(final Context context, RoundResult correction) {
		
		Gson gson = ApiService.createGson();
		Map<String, String> params = new HashMap<String, String>();
		params.put("correccion", gson.toJson(correction));
		HttpRequestTask request = createRequest();
		request.setParams(params);
		request.setPath("correctDesafio");
		request.setCallback(new HttpCallback<String>() {

			@Override
			public void onSuccess(String result) {
				
				try {
					Gson gson = ApiService.createGson();
					RoomInfo repliedRoom = gson.fromJson(result, RoomInfo.class);
					// Quick abort if lost application
					if (ValdeLiaApp.getAppContext() == null) {
						return;
					}
					Player player = GameApi.getInstance().getCurrentPlayer(context);
					// With no current player the correction is treated as not coming from the
					// owner.
					boolean isOwner = player != null ? player.getId().equals(repliedRoom.getCategoryId()) : false;
					switch(repliedRoom.getStatus()) {
						case -4:
							// Desafio no corregible
							EventBus.getDefault().post(new DesafioNoCorregibleEvent(repliedRoom));
							break;
							
						case -2:
							EventBus.getDefault().post(new DesafioInexistenteEvent(repliedRoom));
							break;
							
						case 1:
							// Terminado
							if (repliedRoom.getEdition() == 5) {
								EventBus.getDefault().post(new DesafioTerminadoEvent(repliedRoom.getName(), repliedRoom.getId(), isOwner));
							} else {
								Game challenge = ChallengeRepository.getInstance().findById(context, repliedRoom.getId());
								if (challenge == null) {
									Log.d("Correccion Job", "Error, desafio no encontrado " + repliedRoom.getId());
								} else {
									challenge.setConnection(new LocalConnection());
									ChallengeRepository.getInstance().save(context, challenge);
								}
							}
							break;
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error, Exception exception) {
				
				if (exception != null) {
					exception.printStackTrace();
				}
			}});
		request.execute();
	}
	
	/**
	 * Loads the challenges from the local database.
	 */
	public ChallengeListResult loadChallengeResult(Context context) {
		
		ChallengeListResult result = new ChallengeListResult();
		result.challenges = ChallengeRepository.getInstance().findAll(context);
		return result;
	}
	
	/**
	 * Loads all challenges for user after synchronizing.
	 * 
	 * @param context 
	 */
	public void fetchChallenges(final Context context, int idPlayer, final HttpCallback<ChallengeListResult> callback) {
		
		final Map<String, String> params = new HashMap<String, String>();
		params.put("idJugador", idPlayer + "");
		HttpRequestTask request = createRequest();
		request.setParams(params);
		request.setPath("getDesafios");
		request.setCallback(new HttpCallback<String>() {

			@Override
			public void onSuccess(String result) {
				
				Gson gson = ApiService.createGson();
				try {
					Game[] remoteChallenges = gson.fromJson(result, Game[].class);
					if (ValdeLiaApp.getAppContext() == null) {
						return;
					}
					// Remote challenges are merged into the local store first, and the list handed
					// back is the merged one, not the raw server array.
					Collection<Game> challenges = ChallengeRepository.getInstance().mergeAll(ValdeLiaApp.getAppContext(), remoteChallenges);
					List<Long> serverIds = new ArrayList<Long>();
					List<Game> finishedGames = new ArrayList<Game>();
					for (Game challenge : challenges) {
						// Only challenges not yet finished locally and on connection 5 are sent to
						// the finished-sync call.
						if (!challenge.isFinished() && challenge.getConnection().getId() == 5) {
							serverIds.add(challenge.getServerId());
							finishedGames.add(challenge);
						}
					}
					// Sync finished
					if (serverIds.size() > 0) {
						getInstance().syncFinishedChallenges(context, serverIds, finishedGames);
					}
					ChallengeListResult challengeResult = new ChallengeListResult();
					challengeResult.challenges = challenges;
					challengeResult.challengeArray = remoteChallenges;
					callback.onSuccess(challengeResult);
				}
				catch(Exception e) {
					e.printStackTrace();
					callback.onFailure("", e);
				}
			}

			@Override
			public void onFailure(String error, Exception exception) {
				
				callback.onFailure(error, exception);
			}});
		request.execute();
	}
	
	/**
	 * Load a challenge without updating the list.
	 */
	public void refreshChallenge(long idChallenge) {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", idChallenge + "");
		HttpRequestTask request = createRequest();
		request.setParams(params);
		request.setPath("getDesafioById");
		request.setCallback(new HttpCallback<String>() {

			@Override
			public void onSuccess(String result) {
				
				Gson gson = ApiService.createGson();
				try {
					Game fullChallenge = gson.fromJson(result, Game.class);
					if (fullChallenge == null) {
						return;
					}
					// Quick abort if lost application
					if (ValdeLiaApp.getAppContext() == null) {
						return;
					}
					ChallengeRepository.getInstance().update(ValdeLiaApp.getAppContext(), fullChallenge);
					List<Long> serverIds = new ArrayList<Long>();
					serverIds.add(fullChallenge.getServerId());
					List<Game> finishedGames = new ArrayList<Game>();
					finishedGames.add(fullChallenge);
					// A single refreshed challenge is sent to the finished-sync call only under the
					// same rule as fetchChallenges.
					if (!fullChallenge.isFinished() && fullChallenge.getConnection().getId() == 5) {
						syncFinishedChallenges(ValdeLiaApp.getAppContext(), serverIds, finishedGames);
					}
					EventBus.getDefault().post(new DesafioActualizadoEvent(fullChallenge));
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error, Exception exception) {
				
				if (exception != null) {
					exception.printStackTrace();
				}
			}});
		request.execute();
	}
	
	/**
	 * Loads a challenge by its ID from server (full data model).
	 * 
	 * @param idChallenge
	 * @param callback
	 */
	public void loadChallengeById(long idChallenge, final HttpRequestTask.HttpCallback<Game> callback) {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", idChallenge + "");
		HttpRequestTask request = createRequest();
		request.setParams(params);
		request.setPath("getDesafioById");
		request.setCallback(new HttpCallback<String>() {

			@Override
			public void onSuccess(String result) {
				
				Gson gson = ApiService.createGson();
				try {
					Game fullChallenge = gson.fromJson(result, Game.class);
					// A null parse result (for example an empty body) is reported as a failure.
					if (fullChallenge == null) {
						callback.onFailure("", null);
						return;
					}
					// Quick abort if lost application
					if (ValdeLiaApp.getAppContext() == null) {
						return;
					}
					ChallengeRepository.getInstance().update(ValdeLiaApp.getAppContext(), fullChallenge);
					callback.onSuccess(fullChallenge);
				}
				catch(Exception e) {
					e.printStackTrace();
					callback.onFailure("", e);
				}
			}

			@Override
			public void onFailure(String error, Exception exception) {
				
				callback.onFailure(error, exception);
			}});
		request.execute();
	}
	
	/**
	 * Gets a list of challenges ready for a new participation.
	 * 
	 * @param onlyNearby <code>true</code> if asking for nearby challenges (lat,lng)
	 * @param lat 
	 * @param lng 
	 */
	public void findChallenges(Integer idLanguage, boolean verifyOfficial, boolean onlyNearby, double lat, double lng, final HttpCallback<GameSnapshot> callback) {
		
		final Map<String, String> params = new HashMap<String, String>();
		params.put("idIdioma", idLanguage.toString());
		params.put("oficial", verifyOfficial ? "true" : "false");
		params.put("cercano", onlyNearby ? "true" : "false");
		params.put("lat", String.valueOf(lat));
		params.put("lng", String.valueOf(lng));
		HttpRequestTask request = createRequest();
		request.setParams(params);
		request.setPath("findDesafios");
		request.setCallback(new HttpCallback<String>() {

			@Override
			public void onSuccess(String result) {
				
				Gson gson = ApiService.createGson();
				try {
					GameSnapshot gameSnapshot = gson.fromJson(result, GameSnapshot.class);
					callback.onSuccess(gameSnapshot);
				}
				catch(Exception e) {
					e.printStackTrace();
					callback.onFailure("", e);
				}
			}

			@Override
			public void onFailure(String error, Exception exception) {
				
				callback.onFailure(error, exception);
			}});
		request.execute();
	}

	/**
	 * Checks if victory is remarkable enough to ask the player rate.
	 * Asks when the player's challenge points are above 500.
	 * 
	 * @return true if ask
	 */
	public boolean shouldRateVictory(Context context) {
		
		Player currentPlayer = GameApi.getInstance().getCurrentPlayer(context);
		// Throws if there is no current player.
		return shouldShowRatePrompt(context, currentPlayer.getChallengePoints());
	}
	
	/**
	 * Checks if defeat is remarkable enough to ask the player to rate.
	 * Asks when the player's points, challenge and live, are above 500.
	 * 
	 * @return true if ask
	 */
	public boolean shouldRateDefeat(Context context) {
		
		Player currentPlayer = GameApi.getInstance().getCurrentPlayer(context);
		return shouldShowRatePrompt(context, currentPlayer.getTotalPoints());
	}
	
	/**
	 * Tries to create an express challenge. It may generate a full challenge or a join-only orphan.
	 * 
	 * @param context
	 * @param callback
	 */
	public void requestExpressChallenge(final Context context, final HttpRequestTask.HttpCallback<GameSettings> callback) {
		
		HttpRequestTask request = createRequest();
		request.setPath("desafioExpress");
		request.setCallback(new HttpCallback<String>() {

			@Override
			public void onSuccess(String result) {
				
				Gson gson = ApiService.createGson();
				try {
					GameSettings gameSettings = gson.fromJson(result, GameSettings.class);
					applyExpressChallenge(context, gameSettings);
					callback.onSuccess(gameSettings);
				}
				catch(Exception e) {
					e.printStackTrace();
					callback.onFailure("", e);
				}
			}

			@Override
			public void onFailure(String error, Exception exception) {
				
				callback.onFailure(error, exception);
			}});
		request.execute();
	}
	
	/**
	 * Rate the app with the given level.
	 * 
	 * @param rating
	 */
	public void rate(final Context context, String rating) {
		
		Player player = GameApi.getInstance().getCurrentPlayer(context);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("rta", rating);
		// A missing player id goes to the server as the literal text "null".
		params.put("id", player.getId() != null ? player.getId().toString() : "null");
		HttpRequestTask request = createRequest();
		request.setParams(params);
		request.setPath("rate");
		request.setCallback(new HttpCallback<String>() {

			// The rating request is sent and forgotten; the result and any error are ignored.
			@Override
			public void onSuccess(String result) {}

			@Override
			public void onFailure(String error, Exception exception) {}});
		request.execute();
	}
	
	/**
	 * Single point of entry for server request of challenge creation.
	 * 
	 * @param context
	 * @param localChallenges
	 * @param challengeUpdateListener
	 */
	public void uploadChallenges(final Context context, Collection<Game> localChallenges, final HttpRequestTask.HttpCallback<RoomInfo[]> challengeUpdateListener) {
		
		// Pre cargar los desafios en la BB.DD. local
		ChallengeRepository.getInstance().saveAll(context, localChallenges);
		
		Gson gson = ApiService.createGson();
		Map<String, String> params = new HashMap<String, String>();
		params.put("desafios", gson.toJson(localChallenges));
		HttpRequestTask createRequest = createRequest();
		createRequest.setParams(params);
		createRequest.setPath("createDesafios");
		createRequest.setCallback(new HttpCallback<String>() {

			@Override
			public void onSuccess(String result) {
				
				Gson gson = ApiService.createGson();
				// A bad or empty body is reported to the listener as a failure.
				RoomInfo[] rooms;
				try {
					rooms = gson.fromJson(result, RoomInfo[].class);
				} catch (Exception e) {
					e.printStackTrace();
					challengeUpdateListener.onFailure("", e);
					return;
				}
				if (rooms == null) {
					challengeUpdateListener.onFailure("", null);
					return;
				}
				// El jugador se refresca con los datos del último desafío válido
				int lastValidChallenge = -1;
				for(int i = 0; i < rooms.length; i++) {
					
					switch(rooms[i].getStatus()) {
						case -4:
							// Desafio no corregible
							EventBus.getDefault().post(new DesafioNoCorregibleEvent(rooms[i]));
							break;
							
						case -3:
						case 1:
							// Asigna la ID del servidor al desafio local
							Game challenge = ChallengeRepository.getInstance().findByLocalId(context, rooms[i].getLocalId());
							// A challenge that already has a server id is not overwritten, and it
							// is logged as if it were not found.
							if (challenge != null && challenge.getServerId() == null) {
								challenge.setServerId(rooms[i].getId());
								challenge.setStartedAt(rooms[i].getTurnLimit());
								challenge.setRoundStartedAt(rooms[i].getCreatedAt());
								challenge.setRoundEndedAt(rooms[i].getTotalTime());
								getInstance().saveLocalChallenge(context, challenge);
							} else {
								Log.w("Desafio Service", "Local no encontrado " + rooms[i].getLocalId());
							}
							lastValidChallenge = i;
							break;
						
						case -2:
							EventBus.getDefault().post(new DesafioInexistenteEvent(rooms[i]));
							break;
							
						case -1:
							EventBus.getDefault().post(new DesafioSinFrutasEvent(rooms[i]));
							break;
							
						// No break is needed because this is the last case.
						case 0:
							EventBus.getDefault().post(new DesafioVencidoEvent(rooms[i]));
					}
				}
				// Refresco jugador: frutas ("f"), canasta ("fc") y el reloj de frutas ("tl", "tuf")
				if (lastValidChallenge >= 0) {
					Player player = GameApi.getInstance().getCurrentPlayer(context);
					player.setFruits(rooms[lastValidChallenge].getFlags());
					player.setFruitBasket(rooms[lastValidChallenge].getFoundCount());
					player.setFruitEndTime(rooms[lastValidChallenge].getTurnLimit());
					player.setFruitStartTime(rooms[lastValidChallenge].getUpdatedAt());
					GameApi.getInstance().savePlayer(context, player);
				}
				challengeUpdateListener.onSuccess(rooms);
			}
			
			@Override
			public void onFailure(String error, Exception exception) {
				
				challengeUpdateListener.onFailure(error, exception);
			}});
		createRequest.execute();
	}
	
	/**
	 * Saves rateable parameter to preferences for further IFs.
	 * 
	 * @param rateable
	 */
	public void saveRateable(Context context, boolean rateable, boolean reschedule) {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		this.rateable = rateable;
		editor.putBoolean("israteable", rateable);
		// Example: declining on the 10th with reschedule stores the 12th, so shouldShowRatePrompt
		// may ask again from then on.
		if (reschedule) {
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(new Date());
			// Ask again in two days
			calendar.add(Calendar.DAY_OF_MONTH, 2);
			editor.putLong("dateRateable", calendar.getTime().getTime());
		} else {
			editor.putLong("dateRateable", 0L);
		}
		// commit writes synchronously, so the value is on disk before the method returns.
		editor.commit();
	}
	
	/**
	 * Envía al servidor el listado de desafios terminados y, si responde bien, los marca terminados
	 * en la BB.DD. local.
	 * 
	 * @param context
	 * @param serverIds
	 * @param finishedGames
	 */
	public void syncFinishedChallenges(final Context context, List<Long> serverIds, final List<Game> finishedGames) {
		
		// Avoid empty syncs
		if (serverIds.size() == 0) {
			return;
		}
		final Gson gson = ApiService.createGson();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("ids", gson.toJson(serverIds));
		HttpRequestTask request = createRequest();
		request.setParams(params);
		request.setPath("sincronizarTerminados");
		request.setCallback(new HttpCallback<String>() {

			@Override
			public void onSuccess(String result) {
				
				// Games are marked finished only after the server accepts; on failure nothing
				// changes and the next fetch sends them again.
				for (Game finishedChallenge : finishedGames) {
					finishedChallenge.setFinished(true);
				}
				ChallengeRepository.getInstance().saveAll(context, finishedGames);
			}

			@Override
			public void onFailure(String error, Exception exception) { }});
		request.execute();
	}
	
	/**
	 * Applies status changes to local database for Offline-only challenge.
	 * 
	 * @param context 
	 * @param wordResult turns played and results for the whole challenge
	 * @param gameId the ID of the game
	 * @throws Exception when challenge object is not found
	 */
	public void joinChallenge(Context context, RoundResult wordResult, Long gameId) throws Exception {
		
		Game game = ChallengeRepository.getInstance().findById(context, gameId);
		// Avoid nulls if the challenge is not in the internal DB
		if (game == null) {
			throw new Exception("Desafio no encontrado");
		}
		// Every answer is compared against every turn; an answer whose id matches no turn is
		// dropped without notice.
		for (Game2 gameRound : game.getRounds()) {
			for (Table turn : gameRound.getTableValues()) {
				
				for (WordEntry answer : wordResult.entries) {
					
					if (answer.getId().equals(turn.getId())) {
						ValidatedWord card = new ValidatedWord(answer);
						card.setPoints(wordResult.player.getId());
						card.setPlayer(new Player(wordResult.player.getName(), wordResult.player.getId(), wordResult.player.getPhoto()));
						turn.getCards().add(card);
						// NORMAL_CODE answers count toward the victory number; every other answer
						// counts toward victory points.
						if (answer.getText().equals(ValidatedWord.NORMAL_CODE)) {
							turn.setVictoryNumber(turn.getVictoryNumber() + 1);
						} else {
							turn.setVictoryPoints(turn.getVictoryPoints() + 1);
						}
					}
				}
			}
		}
		ChallengeRepository.getInstance().save(context, game);
	}
	
	/**
	 * Retrieves local challenges synchronously for offline use and response replies.
	 * 
	 * @param context
	 * @return the local challenges
	 */
	public Collection<Game> getLocalChallenges(Context context) {
		
		return ChallengeRepository.getInstance().findPending(context);
	}
	
	/**
	 * Retrieves local challenges synchronously by its id for reference.
	 * 
	 * @param context
	 * @param id
	 * @return challenge or null
	 */
	public Game getLocalChallenge(Context context, long id) {
		
		return ChallengeRepository.getInstance().findById(context, id);
	}
	
	/**
	 * Retrieves local challenges asynchronously for offline use and response replies.
	 * 
	 * @param context to retrieve data from
	 * @param listener to notify
	 */
	public void loadLocalChallenges(Context context, HttpCallback<List<Game>> listener) {
		
		ChallengeRepository.getInstance().loadAllAsync(context, listener);
	}
	
	/**
	 * Removes a local challenge.
	 * 
	 * @param context
	 * @param localId
	 */
	public void removeLocalChallenge(Context context, int localId) {
		
		ChallengeRepository.getInstance().deleteById(context, localId);
	}
	
	/**
	 * Saves the local challenge to a local repository.
	 * 
	 * @param context
	 * @param game
	 */
	public void saveLocalChallenge(Context context, Game game) {
		
		ChallengeRepository.getInstance().save(context, game);
	}
	
	/**
	 * Data structure used to save memory references to responses.
	 */
	public class ChallengeListResult {
		
		public Collection<Game> challenges;
		public Game[] challengeArray;
	}
}
