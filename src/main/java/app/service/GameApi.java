/*
 * Wraps the game's HTTP endpoints and keeps a process-wide cached player that most calls read,
 * merge into and persist through LocalStorage. Each remote call builds an HttpRequestTask with a
 * path and string parameters, then parses the response with the Gson from createGson. It then
 * updates the cached player, the local snapshot stores or the EventBus before or after calling the
 * caller's typed callback. Several reads first check a timestamped local snapshot and skip the
 * network while it is younger than a fixed number of minutes. A static helper also works out a
 * lowercase two-letter country code from SIM, network or locale data.
 */
package app.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.callback.HttpRequestTask;

import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.live.model.liveLobby.InfoSala;
import com.google.gson.Gson;

import app.model.LobbyConfig;
import app.model.OnlinePlayersResponse;
import app.model.Player;
import app.model.PlayerBatch;
import app.model.PlayerSnapshot;
import app.model.RankingSnapshot;

import events.LevelUpEvent;
import org.greenrobot.eventbus.EventBus;
import app.storage.LocalStorage;
import server.ServerInfo;
import players.Favorite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameApi extends ApiService {

    /**
     * Lazily created singleton returned by getInstance; later calls reuse the same object.
     */
    protected static GameApi instance;

    /**
     * Shared cache of the signed-in player, filled on the first getCurrentPlayer call and changed
     * in place by savePlayer, addFruit and addFruitLive, so every caller sees the same object.
     */
    protected static Player currentPlayer;

    /**
     * Extrage codul ISO al țării din proprietatea sistem a operatorului de rețea
     * (ro.cdma.home.operator.numeric), care conține MCC + MNC ale operatorului.
     * Folosim reflection pentru a accesa API-ul ascuns android.os.SystemProperties
     */
    @SuppressLint("PrivateApi")
    private static String getCountryFromMccProperty() {
        // Reads the CDMA home operator property through reflection on SystemProperties.get and
        // maps its MCC prefix to an uppercase country code, or returns null when the property is
        // unusable or the MCC is not in the table.
        try {
            Class<?> sp = Class.forName("android.os.SystemProperties");
            java.lang.reflect.Method get = sp.getMethod("get", String.class);
            // SystemProperties.get is static, so the class object passed as the receiver is
            // ignored by invoke.
            String mccMnc = (String) get.invoke(sp, "ro.cdma.home.operator.numeric");
            // Only the first three characters are parsed as the MCC; a missing or shorter value
            // becomes 0, which reaches the default branch and yields null.
            int mcc = mccMnc != null && mccMnc.length() >= 3 ?
                    Integer.parseInt(mccMnc.substring(0, 3)) : 0;
            // The MCC values are matched one by one; the four grouped cases all return the same
            // code, and any MCC not listed gives null, so getCountryCode falls back to the locale.
            switch (mcc) {
                case 232: return "AT";  // Austria
                case 204: return "NL";  // Netherlands
                case 262: return "DE";  // Germany
                case 247: return "LV";  // Latvia
                case 283: return "AM";  // Armenia
                case 450: return "KR";  // South Korea
                case 455: return "MO";  // Macau
                case 460: return "CN";  // China
                case 634: return "SD";  // Sudan
                case 255: return "UA";  // Ukraine
                case 619: return "SL";  // Sierra Leone
                case 414: return "MM";  // Myanmar
                case 434: return "UZ";  // Uzbekistan
                case 310:
                case 311:
                case 312:
                case 316: return "US";  // United States
                case 330: return "PR";  // Puerto Rico
                default:  return null;
            }
        } catch (ClassNotFoundException | NoSuchMethodException |
                 IllegalAccessException | java.lang.reflect.InvocationTargetException | NullPointerException ignored) {
            // Any reflection failure, or a null returned by invoke, is swallowed and treated as an
            // unknown country.
            return null;
        }
    }

    /**
     * Returns a lowercase two-letter country code, trying the SIM first, then the network (or the
     * CDMA property), then the device locale, and returns null when none of them gives exactly two
     * characters.
     */
    public static String getCountryCode(Context context) {
        // Sursa 1: TelephonyManager (SIM sau rețea celulară).
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager both telephony sources are skipped and only the locale is
        // consulted.
        if (tm != null) {
            // SIM activ
            String simCountry = tm.getSimCountryIso();
            // Only an exactly two-character value is accepted; for example a SIM value "DE" is
            // returned as "de", while a null or other-length value moves on to the network check.
            if (simCountry != null && simCountry.length() == 2) {
                return simCountry.toLowerCase();
            }
            // Pe CDMA citim MCC-ul din proprietățile sistem, altfel țara rețelei
            String nwCountry;
            // CDMA phones read the MCC from the system property instead of asking for the network
            // country.
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                nwCountry = getCountryFromMccProperty();
            } else {
                nwCountry = tm.getNetworkCountryIso();
            }
            // The property helper returns uppercase codes, so the same lowercasing makes both
            // branches return the same form.
            if (nwCountry != null && nwCountry.length() == 2) {
                return nwCountry.toLowerCase();
            }
        }

        // Fallback: țara din configurația locală
        String lang = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                context.getResources().getConfiguration().getLocales().get(0).getCountry() :
                //noinspection deprecation
                context.getResources().getConfiguration().locale.getCountry();
        // The locale's country is used under the same two-character rule; anything else leaves the
        // method returning null.
        if (lang != null && lang.length() == 2) {
            return lang.toLowerCase();
        }

        return null;
    }

    /**
     * Creates the instance on first use only; later calls return the same object.
     */
    public static GameApi getInstance() {
        if (instance == null) {
            instance = new GameApi();
        }
        return instance;
    }

    /**
     * Sends the push token to updateFCMToken, adding the player id only when the cached player has
     * one, and passes the raw response or failure straight to the caller's callback.
     */
    public void updateFcmToken(final Context context, String token, final HttpRequestTask.HttpCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        Player p = GameApi.getInstance().getCurrentPlayer(context);
        if(p != null && p.getId() != null) {
            params.put("id", p.getId().toString());
        }

        HttpRequestTask task = createRequest();
        task.setParams(params);
        task.setPath("updateFCMToken");
        task.setCallback(new HttpRequestTask.HttpCallback<String>() {
            @Override
            public void onSuccess(String strings) {
                callback.onSuccess(strings);
            }

            @Override
            public void onFailure(String responseAsString, Exception e) {
                callback.onFailure(responseAsString, e);
            }
        });
        // Nothing is cached or stored locally here; the inner callback only forwards results.
        task.execute();
    }

    /**
     * Persists a player received from the server, merging it into the cached player when one
     * exists, and posts a LevelUpEvent first when the incoming level is above the cached one.
     */
    public void savePlayer(Context context, Player player) {
        //notificam eventul de level up
        Player currentPlayer = getCurrentPlayer(context);
        if(currentPlayer != null && player != null) {
            // Levels are compared with compareLevel, so getLevel must not be null on either player.
            if( currentPlayer.getLevel().compareLevel(player.getLevel()) < 0 )
                EventBus.getDefault().post(new LevelUpEvent(player.getLevel()));
        }

        // Merging through updateFrom keeps the cached object shared by other callers current,
        // rather than replacing it with the incoming instance.
        if(currentPlayer != null) {
            currentPlayer.updateFrom(player);
            LocalStorage.getInstance().savePlayer(context, currentPlayer);
        } else {
            LocalStorage.getInstance().savePlayer(context, player);
        }
    }

    /**
     * Adds a favorite on the server and mirrors it in LocalStorage only after the server reports
     * success, so a failed request leaves the local list unchanged.
     */
    public void addFavorite(final Player player, final HttpRequestTask.HttpCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", player.getId().toString());

        HttpRequestTask task = createRequest();
        task.setParams(params);
        task.setPath("addFavorito");
        task.setCallback(new HttpRequestTask.HttpCallback<String>() {
            @Override
            public void onSuccess(String strings) {
                // The callback has no Context of its own, so the application context is used for
                // storage and for loading the cached player.
                Context context = ValdeLiaApp.getInstance().getApplicationContext();
                LocalStorage.getInstance().addFavorite(context, player, getCurrentPlayer(context));
                callback.onSuccess(strings);
            }

            @Override
            public void onFailure(String responseAsString, Exception e) {
                callback.onFailure(responseAsString, e);
            }
        });
        task.execute();
    }

    /**
     * Sends the fruit delta and copies the server's fruit total and basket into the cached player.
     * The updated player is not persisted here.
     */
    public void addFruit(final Context context, int fruitCount, final HttpRequestTask.HttpCallback<Player> callback) {

        // Posts the fruit amount under parameter "c" to agregarFruta and applies the returned
        // totals to the cached player.
        HttpRequestTask task = createRequest();
        task.setPath("agregarFruta");

        Map<String, String> params = new HashMap<>();
        params.put("c", "" + fruitCount);
        task.setParams(params);

        task.setCallback(new HttpRequestTask.HttpCallback<String>() {
            @Override
            public void onSuccess(String jsonPlayer) {
                Gson gson = createGson();

                try {
                    Player player = gson.fromJson(jsonPlayer, Player.class);
                    if(player != null) {
                        // Only the fruit total and basket are copied from the response; other
                        // fields of the cached player keep their local values.
                        getCurrentPlayer(context).setFruits(player.getFruits());
                        getCurrentPlayer(context).setFruitBasket(player.getFruitBasket());
                    }
                    // A null parse result is still passed on as a success, with the cached player
                    // left untouched.
                    callback.onSuccess(player);
                } catch (Exception je) {
                    je.printStackTrace();
                    callback.onFailure("", je);
                }
            }

            @Override
            public void onFailure(String responseAsString, Exception e) {
                callback.onFailure(responseAsString, e);
            }
        });
        task.execute();
    }

    @SuppressLint("DefaultLocale")
    public void addFruitLive(final Context context, final int fruitCount, Integer lobbyConfigId, final HttpRequestTask.HttpCallback<Integer> callback) {
        // getCurrentPlayer never returns null, so this check only rejects a player with no id yet,
        // reporting failure with a null exception and no request.
        Player currPlayer = getCurrentPlayer(context);

        if(currPlayer.getId() == null) {
            // Player not logged or incomplete, we can't add any fruit rewards
            callback.onFailure("", null);
            return;
        }

        HttpRequestTask task = createRequest();
        task.setPath("agregarFrutaLive");

        Map<String, String> params = new HashMap<>();
        params.put("j", getCurrentPlayer(context).getId().toString());
        // String.format with %d turns a null lobbyConfigId into the text "null" instead of
        // throwing.
        params.put("idl", String.format("%d", lobbyConfigId));
        params.put("c", String.format("%d", fruitCount));       // cantidad de frutas
        task.setParams(params);

        task.setCallback(new HttpRequestTask.HttpCallback<String>() {
            @Override
            public void onSuccess(String jsonPlayer) {
                Gson gson = createGson();

                // A malformed or empty body is reported through onFailure.
                try {
                Player player = gson.fromJson(jsonPlayer, Player.class);
                // Live fruits, fruits and stats are copied from the response into the cached
                // player, which is then persisted through savePlayer; on success the callback
                // receives the requested count, not a server value.
                Player currentPlayer = getCurrentPlayer(context);

                // Sincronizar con los datos del servidor
                currentPlayer.setLiveFruits(player.getLiveFruits());
                currentPlayer.setFruits(player.getFruits());
                currentPlayer.setStats(player.getStats());

                // Guardar jugador actualizado
                savePlayer(context, currentPlayer);

                // Devolver la cantidad solicitada al callback
                callback.onSuccess(fruitCount);
                } catch (Exception je) {
                    je.printStackTrace();
                    callback.onFailure("", je);
                }
            }

            @Override
            public void onFailure(String responseAsString, Exception e) {
                callback.onFailure(responseAsString, e);
            }
        });
        task.execute();
    }


    /**
     * Removes a favorite on the server and, only on success, removes it from the local favorites
     * stored for the current player.
     */
    public void deleteFavorite(final Favorite favorite, final HttpRequestTask.HttpCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", favorite.getId().toString());

        HttpRequestTask task = createRequest();
        task.setParams(params);
        task.setPath("deleteFavorito");
        task.setCallback(new HttpRequestTask.HttpCallback<String>() {
            @Override
            public void onSuccess(String strings) {
                Context context = ValdeLiaApp.getInstance().getApplicationContext();
                LocalStorage.getInstance().removeFavorite(context, favorite, getCurrentPlayer(context));
                callback.onSuccess(strings);
            }

            @Override
            public void onFailure(String responseAsString, Exception e) {
                callback.onFailure(responseAsString, e);
            }
        });
        task.execute();
    }

    /**
     * Returns a player by id, answering from the local snapshot without a request when usePrefs is
     * set and the snapshot is at most one minute old.
     */
    public void loadPlayerById(long id, final HttpRequestTask.HttpCallback<Player> callback, boolean usePrefs) {
        if(usePrefs ) {
            PlayerSnapshot playerSnapshot = LocalStorage.getInstance().getPlayerSnapshot(ValdeLiaApp.getInstance().getApplicationContext(), id);
            // A snapshot older than one minute, or none at all, falls through to a server request.
            if (playerSnapshot != null && !isExpired(playerSnapshot.getTimestamp(), 1)) {
                callback.onSuccess(playerSnapshot.getPlayer());
                return;
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("id", "" + id);

        HttpRequestTask task = createRequest();
        task.setParams(params);
        task.setPath("getJugadorById");
        task.setCallback(new HttpRequestTask.HttpCallback<String>() {
            @Override
            public void onSuccess(String jsonPlayer) {

                Gson gson = createGson();
                Player player = null;
                try {
                    player = gson.fromJson(jsonPlayer, Player.class);
                    //daca e jucatorul curent, il salvam si local
                    Player currentPlayer = getCurrentPlayer(ValdeLiaApp.getInstance().getApplicationContext());
                    // When the fetched player equals the cached one, it goes through savePlayer so
                    // the cached object and stored copy are refreshed and a level-up can be
                    // posted.
                    if(currentPlayer.equals(player)) {
                        savePlayer(ValdeLiaApp.getInstance().getApplicationContext(), player);
                    }
                    callback.onSuccess(player);
                } catch (Exception je) {
                    je.printStackTrace();
                    callback.onFailure("", je);
                }
                // The snapshot is written after the callback has run, and also when parsing
                // succeeded but a later step threw and onFailure was called.
                if(player != null) {
                    LocalStorage.getInstance().savePlayerSnapshot(ValdeLiaApp.getInstance().getApplicationContext(), new PlayerSnapshot(player, new java.util.Date().getTime()));
                }
            }

            @Override
            public void onFailure(String responseAsString, Exception e) {
                callback.onFailure(responseAsString, e);
            }
        });
        task.execute();
    }

    /**
     * Same flow as loadPlayerById against getJugadorByIdForLive with an extra token parameter;
     * both methods read and write the same per-id snapshot store, so either one can answer from
     * the other's snapshot.
     */
    public void loadPlayerByIdForLive(long id, final HttpRequestTask.HttpCallback<Player> callback, boolean usePrefs) {
        if(usePrefs ) {
            PlayerSnapshot playerSnapshot = LocalStorage.getInstance().getPlayerSnapshot(ValdeLiaApp.getInstance().getApplicationContext(), id);
            if (playerSnapshot != null && !isExpired(playerSnapshot.getTimestamp(), 1)) {
                callback.onSuccess(playerSnapshot.getPlayer());
                return;
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        params.put("token", "LIVE_TOKEN_PLACEHOLDER"); // token fijo para live

        HttpRequestTask task = createRequest();
        task.setParams(params);
        task.setPath("getJugadorByIdForLive");
        task.setCallback(new HttpRequestTask.HttpCallback<String>() {
            @Override
            public void onSuccess(String jsonPlayer) {

                Gson gson = createGson();
                Player player = null;
                try {
                    player = gson.fromJson(jsonPlayer, Player.class);
                    //daca e jucatorul curent, il salvam si local
                    Player currentPlayer = getCurrentPlayer(ValdeLiaApp.getInstance().getApplicationContext());
                    if(currentPlayer.equals(player)) {
                        savePlayer(ValdeLiaApp.getInstance().getApplicationContext(), player);
                    }
                    callback.onSuccess(player);
                } catch (Exception je) {
                    je.printStackTrace();
                    callback.onFailure("", je);
                }
                if(player != null) {
                    LocalStorage.getInstance().savePlayerSnapshot(ValdeLiaApp.getInstance().getApplicationContext(), new PlayerSnapshot(player, new java.util.Date().getTime()));
                }
            }

            @Override
            public void onFailure(String responseAsString, Exception e) {
                callback.onFailure(responseAsString, e);
            }
        });
        task.execute();
    }


    /**
     * Returns the current player's favorites, using the stored batch unless the invalidation flag
     * is set, no batch exists, or the batch is older than 1440 minutes (24 hours).
     */
    public void getFavorites(final HttpRequestTask.HttpCallback<List<Player>> callback) {
        PlayerBatch snapshot = LocalStorage.getInstance().getFavorites(ValdeLiaApp.getInstance().getApplicationContext(), getCurrentPlayer(ValdeLiaApp.getInstance().getApplicationContext()));
        if(LocalStorage.getInstance().isFavoritesInvalidated() || snapshot == null || isExpired(snapshot.getTimestamp(), 1440)) {
            HttpRequestTask task = createRequest();
            task.setPath("getFavoritos");
            task.setParams(new HashMap<String, String>());

            task.setCallback(new HttpRequestTask.HttpCallback<String>() {
                @Override
                public void onSuccess(String jsonPlayerList) {

                    Gson gson = createGson();

                    try {
                        List<Player> players = gson.fromJson(jsonPlayerList, new com.google.gson.reflect.TypeToken<List<Player>>() {}.getType());
                        // The invalidation flag is cleared only when saveFavorites reports
                        // success, so a failed save causes the next call to fetch again.
                        if(
                                LocalStorage.getInstance().saveFavorites(
                                        ValdeLiaApp.getInstance().getApplicationContext(),
                                        new PlayerBatch(players, new java.util.Date().getTime()),
                                        getCurrentPlayer(ValdeLiaApp.getInstance().getApplicationContext())
                                )
                        ) {
                            LocalStorage.getInstance().clearFavoritesInvalidated();
                        }
                        // A null parse result is stored as a batch holding null, but the caller
                        // receives an empty list.
                        callback.onSuccess(players == null ? new ArrayList<Player>() : players);
                    } catch (Exception je) {
                        je.printStackTrace();
                        callback.onFailure("", je);
                    }
                }

                @Override
                public void onFailure(String responseAsString, Exception e) {
                    callback.onFailure(responseAsString, e);
                }
            });
            task.execute();
        } else {
            // The stored batch is returned synchronously, before this method returns.
            callback.onSuccess(snapshot.getPlayers());
        }
    }

    /**
     * Live variant of getFavorites that requires a player id and sends it as "id"; it shares the
     * same local batch and invalidation flag with getFavorites.
     */
    public void getFavoritesForLive(Context context, final HttpRequestTask.HttpCallback<List<Player>> callback) {
        Player currPlayer = getCurrentPlayer(ValdeLiaApp.getInstance().getApplicationContext());
        // The returned player is never null, so in practice only a missing id triggers this
        // failure.
        if(currPlayer == null || currPlayer.getId() == null) {
            // Player not logged in or incomplete, we can't get favorites
            callback.onFailure("No player logged in", null);
            return;
        }

        PlayerBatch snapshot = LocalStorage.getInstance().getFavorites(ValdeLiaApp.getInstance().getApplicationContext(), getCurrentPlayer(ValdeLiaApp.getInstance().getApplicationContext()));
        if(LocalStorage.getInstance().isFavoritesInvalidated() || snapshot == null || isExpired(snapshot.getTimestamp(), 1440)) {
            HttpRequestTask task = createRequest();
            task.setPath("getFavoritosForLive");
            Map<String, String> params = new HashMap<>();
            // The static field was set by the getCurrentPlayer call above, so it holds the same
            // player checked for an id.
            params.put("id", currentPlayer.getId().toString());
            task.setParams(params);

            task.setCallback(new HttpRequestTask.HttpCallback<String>() {
                @Override
                public void onSuccess(String jsonPlayerList) {

                    Gson gson = createGson();

                    try {
                        List<Player> players = gson.fromJson(jsonPlayerList, new com.google.gson.reflect.TypeToken<List<Player>>() {}.getType());
                        if(
                                LocalStorage.getInstance().saveFavorites(
                                        ValdeLiaApp.getInstance().getApplicationContext(),
                                        new PlayerBatch(players, new java.util.Date().getTime()),
                                        getCurrentPlayer(ValdeLiaApp.getInstance().getApplicationContext())
                                )
                        ) {
                            LocalStorage.getInstance().clearFavoritesInvalidated();
                        }
                        callback.onSuccess(players == null ? new ArrayList<Player>() : players);
                    } catch (Exception je) {
                        je.printStackTrace();
                        callback.onFailure("", je);
                    }
                }

                @Override
                public void onFailure(String responseAsString, Exception e) {
                    callback.onFailure(responseAsString, e);
                }
            });
            task.execute();
        } else {
            callback.onSuccess(snapshot.getPlayers());
        }
    }

    /**
     * Returns the shared cached player, loading it from LocalStorage on first use; when nothing is
     * stored, an empty Player("", "") is created and saved, so the result is never null.
     */
    public Player getCurrentPlayer(Context context) {
        if (currentPlayer != null) {
            return currentPlayer;
        }

        Player p =  LocalStorage.getInstance().loadPlayer(context);
        if(p != null) {
            currentPlayer = p;
        } else {
            currentPlayer = new Player("", "");
            LocalStorage.getInstance().savePlayer(context, currentPlayer);
        }

        return currentPlayer;
    }

    /**
     * Loads the lobby configuration from getOnlineInitialData, reusing the stored snapshot while
     * it is at most two minutes old.
     */
    public void getInitialData(final HttpRequestTask.HttpCallback<LobbyConfig> callback) {
        RankingSnapshot snapshot = LocalStorage.getInstance().getInitialDataSnapshot(ValdeLiaApp.getInstance().getApplicationContext());
        if(snapshot == null || isExpired(snapshot.getTimestamp(), 2)) {
            HttpRequestTask task = createRequest();
            task.setPath("getOnlineInitialData");
            Map<String, String> params = new HashMap<>();
            params.put("t", "API_TOKEN_PLACEHOLDER");
            task.setParams(params);
            task.setCallback(new HttpRequestTask.HttpCallback<String>() {
                @Override
                public void onSuccess(String jsonString) {
                    Gson gson = createGson();
                    try {
                        LobbyConfig response = gson.fromJson(jsonString, LobbyConfig.class);
                        // The caller is notified before the snapshot is saved, and a null parse
                        // result is passed on and stored as is.
                        callback.onSuccess(response);
                        LocalStorage.getInstance().saveInitialDataSnapshot(ValdeLiaApp.getInstance().getApplicationContext(), new RankingSnapshot(response, new java.util.Date().getTime()));
                    } catch (Exception je) {
                        je.printStackTrace();
                        callback.onFailure("", je);
                    }
                }

                @Override
                public void onFailure(String responseAsString, Exception e) {
                    callback.onFailure(responseAsString, e);
                }
            });
            task.execute();
        } else {
            // The snapshot's getRanking holds the LobbyConfig stored by saveInitialDataSnapshot.
            callback.onSuccess(snapshot.getRanking());
        }
    }

    /**
     * Fetches the server list from getOnlinePublicData on every call, with no local cache.
     */
    public void getPublicData(final HttpRequestTask.HttpCallback<List<ServerInfo>> callback) {
        HttpRequestTask task = createRequest();
        task.setPath("getOnlinePublicData");
        Map<String, String> params = new HashMap<>();
        params.put("t", "API_TOKEN_PLACEHOLDER");
        task.setParams(params);

        task.setCallback(new HttpRequestTask.HttpCallback<String>() {
            @Override
            public void onSuccess(String jsonString) {
                Gson gson = createGson();
                try {
                    List<ServerInfo> response = gson.fromJson(jsonString, new com.google.gson.reflect.TypeToken<List<ServerInfo>>() {}.getType());

                    // Cada sala guarda una referencia a su servidor
                    for (ServerInfo server : response) {
                        // Each room is linked back to its server after parsing; a null list or
                        // null room list throws here and is reported through onFailure.
                        for (InfoSala sala : server.salas) {
                            sala.infoServer = server;
                        }
                    }

                    callback.onSuccess(response);

                } catch (Exception je) {
                    je.printStackTrace();
                    callback.onFailure("", je);
                }
            }

            @Override
            public void onFailure(String responseAsString, Exception e) {
                callback.onFailure(responseAsString, e);
            }
        });
        task.execute();
    }

    /**
     * Fetches the general ranking with no parameters or cache, and returns an empty list instead
     * of null.
     */
    public void getRankingGeneral(final HttpRequestTask.HttpCallback<List<Player>> callback) {
        HttpRequestTask task = createRequest();
        task.setPath("getRankingGeneral");
        task.setParams(new HashMap<String, String>());
        task.setCallback(new HttpRequestTask.HttpCallback<String>() {
            @Override
            public void onSuccess(String jsonLevelTypeList) {
                Gson gson = createGson();
                try {
                    List<Player> response = gson.fromJson(jsonLevelTypeList, new com.google.gson.reflect.TypeToken<List<Player>>() {}.getType());
                    callback.onSuccess(response == null ? new ArrayList<Player>() : response);
                } catch (Exception je) {
                    je.printStackTrace();
                    callback.onFailure("", je);
                }
            }

            @Override
            public void onFailure(String responseAsString, Exception e) {
                callback.onFailure(responseAsString, e);
            }
        });
        task.execute();
    }

    /**
     * Live ranking variant that sends a fixed "csrf" parameter; a null parse result also becomes
     * an empty list.
     */
    public void getRankingGeneralLive(final HttpRequestTask.HttpCallback<List<Player>> callback) {
        HttpRequestTask task = createRequest();
        task.setPath("getRankingGeneralLive");
        Map<String, String> params = new HashMap<>();
        params.put("csrf", "CSRF_GENERAL_PLACEHOLDER");
        task.setParams(params);
        task.setCallback(new HttpRequestTask.HttpCallback<String>() {
            @Override
            public void onSuccess(String jsonLevelTypeList) {
                Gson gson = createGson();
                try {
                    List<Player> response = gson.fromJson(jsonLevelTypeList, new com.google.gson.reflect.TypeToken<List<Player>>() {}.getType());
                    callback.onSuccess(response == null ? new ArrayList<>() : response);
                } catch (Exception je) {
                    je.printStackTrace();
                    callback.onFailure("", je);
                }
            }

            @Override
            public void onFailure(String responseAsString, Exception e) {
                callback.onFailure(responseAsString, e);
            }
        });
        task.execute();
    }



    // -------------------------
// Ranking mensual
// -------------------------

    public void getRankingMonthly(final HttpRequestTask.HttpCallback<OnlinePlayersResponse> callback) {
        // Fetches the monthly ranking; a null parse result is replaced with a new
        // OnlinePlayersResponse, so success never delivers null.
        HttpRequestTask task = createRequest();
        task.setPath("getRankingMensual");
        task.setParams(new HashMap<String, String>());
        task.setCallback(new HttpRequestTask.HttpCallback<String>() {
            @Override
            public void onSuccess(String json) {
                Gson gson = createGson();
                try {
                    OnlinePlayersResponse response = gson.fromJson(json, new com.google.gson.reflect.TypeToken<OnlinePlayersResponse>() {}.getType());
                    callback.onSuccess(response == null ? new OnlinePlayersResponse() : response);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure("", e);
                }
            }

            @Override
            public void onFailure(String responseAsString, Exception e) {
                callback.onFailure(responseAsString, e);
            }
        });
        task.execute();
    }

    /**
     * Live monthly ranking with its own fixed "csrf" value; it handles empty results the same way
     * as getRankingMonthly.
     */
    public void getRankingMonthlyLive(final HttpRequestTask.HttpCallback<OnlinePlayersResponse> callback) {
        HttpRequestTask task = createRequest();
        task.setPath("getRankingMensualLive");
        Map<String, String> params = new HashMap<>();
        params.put("csrf", "CSRF_MONTHLY_PLACEHOLDER");
        task.setParams(params);
        task.setCallback(new HttpRequestTask.HttpCallback<String>() {
            @Override
            public void onSuccess(String json) {
                Gson gson = createGson();
                try {
                    OnlinePlayersResponse response = gson.fromJson(json, new com.google.gson.reflect.TypeToken<OnlinePlayersResponse>() {}.getType());
                    callback.onSuccess(response == null ? new OnlinePlayersResponse() : response);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure("", e);
                }
            }

            @Override
            public void onFailure(String responseAsString, Exception e) {
                callback.onFailure(responseAsString, e);
            }
        });
        task.execute();
    }

    // -------------------------
    // Ranking semanal
    // -------------------------

    public void getRankingWeekly(final HttpRequestTask.HttpCallback<OnlinePlayersResponse> callback) {
        // Fetches the weekly ranking and replaces a null parse result with a new
        // OnlinePlayersResponse.
        HttpRequestTask task = createRequest();
        task.setPath("getRankingSemanal");
        task.setParams(new HashMap<String, String>());
        task.setCallback(new HttpRequestTask.HttpCallback<String>() {
            @Override
            public void onSuccess(String json) {
                Gson gson = createGson();
                try {
                    OnlinePlayersResponse response = gson.fromJson(json, new com.google.gson.reflect.TypeToken<OnlinePlayersResponse>() {}.getType());
                    callback.onSuccess(response == null ? new OnlinePlayersResponse() : response);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure("", e);
                }
            }

            @Override
            public void onFailure(String responseAsString, Exception e) {
                callback.onFailure(responseAsString, e);
            }
        });
        task.execute();
    }

    /**
     * Live weekly ranking with its own fixed "csrf" value, otherwise the same as getRankingWeekly.
     */
    public void getRankingWeeklyLive(final HttpRequestTask.HttpCallback<OnlinePlayersResponse> callback) {
        HttpRequestTask task = createRequest();
        task.setPath("getRankingSemanalLive");
        Map<String, String> params = new HashMap<>();
        params.put("csrf", "CSRF_WEEKLY_PLACEHOLDER");
        task.setParams(params);
        task.setCallback(new HttpRequestTask.HttpCallback<String>() {
            @Override
            public void onSuccess(String json) {
                Gson gson = createGson();
                try {
                    OnlinePlayersResponse response = gson.fromJson(json, new com.google.gson.reflect.TypeToken<OnlinePlayersResponse>() {}.getType());
                    callback.onSuccess(response == null ? new OnlinePlayersResponse() : response);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure("", e);
                }
            }

            @Override
            public void onFailure(String responseAsString, Exception e) {
                callback.onFailure(responseAsString, e);
            }
        });
        task.execute();
    }


    /**
     * True when more than the given number of minutes have passed since the timestamp; for example
     * 1440 minutes is 86,400,000 ms, so a batch saved 86,400,001 ms ago counts as expired.
     */
    private boolean isExpired(Long timestamp, int minutes) {
        java.util.Date now = new java.util.Date();

        //cache valid for the given number of minutes
        return ((now.getTime() -  timestamp) > (minutes * 60 * 1000));
    }

    /**
     * Delegates with usePrefs set, so a player snapshot up to one minute old is returned without a
     * request.
     */
    public void getPlayerById(long playerId, final HttpRequestTask.HttpCallback<Player> callback) {
        loadPlayerById(playerId, callback, true);
    }
}
