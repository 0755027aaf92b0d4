// Stand-in for the game's HTTPS API server (not rebuilt): see the class comment and README.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the game's HTTPS API server, which is not part of this project. It answers every
 * endpoint the app calls (app/service: POST, form parameters, JSON back) in the shape the app
 * parses, over HTTPS with stubs/standin/servidor.p12, whose certificate (127.0.0.1, localhost) is
 * signed by the CA the app trusts (res/raw/servidor_ca; the CA's key is stubs/standin/ca.p12).
 * Everything is kept in memory from what the app sends: players and their sessions (cookie),
 * fruits, favorites, challenges with their rounds, corrections and scores, word reports, ratings;
 * the rankings are read from the players. The languages and their categories are its own starting
 * data. It runs with the live room stand-in (LiveRoomServer) in one process: getOnlineInitialData
 * lists that server on 127.0.0.1 at the port of the system property valdelia.live.port (7443) under
 * valdelia.live.name ("standin") with the players in its rooms, the public lobby lists its rooms,
 * and the room server credits each round's points to the players' live points. Started by main
 * (README, "Stand-in servers"), which starts both, or by tests with start(0, live) on a free
 * loopback port.
 */
public class GameApiServer implements HttpHandler {

    public static final String PORT_PROPERTY = "valdelia.api.port";
    public static final String LIVE_PORT_PROPERTY = "valdelia.live.port";
    public static final String KEYSTORE_PROPERTY = "valdelia.standin.keystore";
    static final String SESSION_COOKIE = "VALDELIA_SESION";
    /** The live room server's name, as LiveRoomServer takes it (LiveService finds it by name). */
    static final String LIVE_SERVER_NAME = System.getProperty("valdelia.live.name", "standin");
    static final int FRUIT_LIMIT = 3;
    static final int FRUIT_INTERVAL = 600;
    static final long CHALLENGE_SECONDS = 7 * 24 * 3600;
    static final String[] COUNTERS = {"puntos_desafios", "puntos_mensuales", "puntos_semanales", "puntos_live",
            "puntos_live_mensuales", "puntos_live_semanales", "cant_rapido", "cant_desafios_ganados",
            "cant_desafios_jugados", "cant_rondas_ganadas", "cant_rondas_jugadas", "cant_live_rapido",
            "cant_live_ganados", "cant_live_jugados", "cant_rondas_live_ganadas", "cant_rondas_live_jugadas"};

    /** A challenge: what its creator sent, and who has joined, played, corrected and synced it. */
    static class Challenge {
        final long id;
        final JsonObject data;
        final Set<Integer> players = new LinkedHashSet<>();
        final Set<Integer> played = new LinkedHashSet<>();
        final Set<Integer> corrected = new LinkedHashSet<>();
        final Set<Integer> synced = new LinkedHashSet<>();
        final JsonArray rounds = new JsonArray();
        int state = 1;

        Challenge(long id, JsonObject data) {
            this.id = id;
            this.data = data;
        }
    }

    /** Thrown for a call that needs a session when the request has none. */
    static class Forbidden extends RuntimeException {
    }

    private final HttpsServer server;
    private final Map<Integer, JsonObject> players = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, Set<Integer>> favorites = new HashMap<>();
    private final Map<Long, Challenge> challenges = new LinkedHashMap<>();
    private final Map<String, Integer> wordReports = new HashMap<>();
    private final Map<Integer, String> pushTokens = new HashMap<>();
    private final Map<String, String> ratings = new HashMap<>();
    private final JsonArray languages = startingLanguages();
    private final Random random = new Random();
    private LiveRoomServer live;
    private int nextPlayerId = 1;
    private long nextId = 1;

    public static void main(String[] args) throws Exception {
        LiveRoomServer live = new LiveRoomServer();
        System.setProperty(LIVE_PORT_PROPERTY, String.valueOf(live.start(Integer.getInteger(LIVE_PORT_PROPERTY, 7443))));
        System.out.println("Live room stand-in '" + live.name + "' on 127.0.0.1:" + System.getProperty(LIVE_PORT_PROPERTY));
        GameApiServer api = start(Integer.getInteger(PORT_PROPERTY, 8443), live);
        System.out.println("Game API stand-in at https://127.0.0.1:" + api.getPort()
                + "/api/ (start the app with -Dvaldelia.server.url=https://127.0.0.1:" + api.getPort() + ")");
    }

    /**
     * Starts the server on 127.0.0.1 at this port; 0 takes a free one (see getPort). It lists the
     * rooms of the live room stand-in, which credits its rounds' points here.
     */
    public static GameApiServer start(int port, LiveRoomServer live) throws Exception {
        GameApiServer api = new GameApiServer(port);
        api.live = live;
        live.api = api;
        return api;
    }

    private GameApiServer(int port) throws Exception {
        char[] password = "valdelia".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty(KEYSTORE_PROPERTY, "stubs/standin/servidor.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/", this);
        server.createContext("/ayuda", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/ayuda")) {
                type = "text/html; charset=utf-8";
                body = "<html><body><h1>Ayuda</h1><p>Escribí una palabra por categoría que empiece con la letra"
                        + " de la ronda y tocá STOP antes que tus rivales.</p></body></html>";
            } else {
                Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
                synchronized (this) {
                    body = answer(path.substring("/api/".length()), form, playerOf(exchange), exchange);
                }
            }
        } catch (Forbidden e) {
            status = 403;
            body = "{\"msg\":\"Sesión vencida\"}";
        } catch (Exception e) {
            status = 500;
            body = "{\"msg\":" + new com.google.gson.JsonPrimitive(String.valueOf(e)) + "}";
        }
        if (body == null) {
            status = 404;
            body = "{\"msg\":\"No existe\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The answer to one endpoint, or null for an unknown one.
     */
    private String answer(String endpoint, Map<String, String> form, Integer me, HttpExchange exchange) {
        switch (endpoint) {
            case "inlog":
                return login(form, exchange);
            case "updateFCMToken":
                pushTokens.put(need(me), form.get("token"));
                return "{\"rta\":1}";
            case "addFavorito":
                favoritesOf(need(me)).add(Integer.valueOf(form.get("id")));
                return "{\"rta\":1}";
            case "deleteFavorito":
                favoritesOf(need(me)).remove(Integer.valueOf(form.get("id")));
                return "{\"rta\":1}";
            case "agregarFruta":
                addFruits(players.get(need(me)), Integer.parseInt(form.get("c")));
                return playerJson(me).toString();
            case "agregarFrutaLive":
                return addLiveFruits(Integer.valueOf(form.get("j")), Integer.parseInt(form.get("c")));
            case "getJugadorById":
            case "getJugadorByIdForLive":
                return String.valueOf(playerJson(Integer.valueOf(form.get("id"))));
            case "getFavoritos":
                return playersJson(favoritesOf(need(me))).toString();
            case "getFavoritosForLive":
                return playersJson(favoritesOf(Integer.valueOf(form.get("id")))).toString();
            case "getOnlineInitialData":
                return initialData().toString();
            case "getOnlinePublicData":
                return "[{\"address\":" + new com.google.gson.JsonPrimitive(LIVE_SERVER_NAME) + ",\"salas\":" + live.publicRooms() + "}]";
            case "getRankingGeneral":
                return ranking("puntos_desafios").toString();
            case "getRankingGeneralLive":
                return ranking("puntos_live").toString();
            case "getRankingMensual":
                return periodRanking("puntos_mensuales", endOfMonth());
            case "getRankingMensualLive":
                return periodRanking("puntos_live_mensuales", endOfMonth());
            case "getRankingSemanal":
                return periodRanking("puntos_semanales", endOfWeek());
            case "getRankingSemanalLive":
                return periodRanking("puntos_live_semanales", endOfWeek());
            case "getIdiomas":
                return languages.toString();
            case "reportarPalabra":
            case "reportarPalabraForLive":
                wordReports.merge(wordKey(form.get("cid"), form.get("p")), "P".equals(form.get("v")) ? 1 : -1, Integer::sum);
                return "{\"rta\":1}";
            case "validarPalabras":
                return validWords(JsonParser.parseString(form.get("ps")).getAsJsonArray()).toString();
            case "getDesafios":
                return challengesOf(Integer.valueOf(form.get("idJugador"))).toString();
            case "getDesafioById":
                Challenge challenge = challenges.get(Long.valueOf(form.get("id")));
                return challenge == null ? "null" : gameJson(challenge, me).toString();
            case "findDesafios":
                return findChallenges(need(me), form).toString();
            case "desafioExpress":
                return expressChallenge(need(me)).toString();
            case "createDesafios":
                return createChallenges(need(me), JsonParser.parseString(form.get("desafios")).getAsJsonArray()).toString();
            case "correctDesafio":
                return correct(need(me), JsonParser.parseString(form.get("correccion")).getAsJsonObject()).toString();
            case "sincronizarTerminados":
                need(me);
                for (JsonElement id : JsonParser.parseString(form.get("ids")).getAsJsonArray()) {
                    Challenge synced = challenges.get(id.getAsLong());
                    if (synced != null) {
                        synced.synced.add(me);
                    }
                }
                return "{\"rta\":1}";
            case "rate":
                ratings.put(form.get("id"), form.get("rta"));
                return "{\"rta\":1}";
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- players and sessions

    private String login(Map<String, String> form, HttpExchange exchange) {
        JsonElement sent = JsonParser.parseString(form.getOrDefault("cs", "{}"));
        JsonObject data = sent.isJsonObject() ? sent.getAsJsonObject() : new JsonObject();
        JsonArray accounts = data.has("cuentas") && data.get("cuentas").isJsonArray() ? data.getAsJsonArray("cuentas") : new JsonArray();
        String tid = form.get("tid");
        JsonObject player = tid == null || tid.isEmpty() ? null : players.get(Integer.valueOf(tid));
        for (JsonElement account : accounts) {
            if (player == null) {
                player = byAccount(account.getAsJsonObject());
            }
        }
        if (player == null) {
            player = newPlayer(text(data, "nombre"), text(data, "foto"));
        }
        if (text(data, "nombre") != null && !text(data, "nombre").isEmpty()) {
            player.addProperty("nombre", text(data, "nombre"));
        }
        if (text(data, "foto") != null) {
            player.addProperty("foto", text(data, "foto"));
        }
        for (JsonElement account : accounts) {
            addAccount(player, account.getAsJsonObject());
        }
        player.addProperty("language_code", form.get("l"));
        player.addProperty("country_code", form.get("c"));
        player.addProperty("fecha_ultima_online", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        String token = UUID.randomUUID().toString();
        sessions.put(token, player.get("id").getAsInt());
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/");
        JsonObject reply = new JsonObject();
        reply.addProperty("rta", 1);
        reply.add("j", playerJson(player.get("id").getAsInt()));
        reply.addProperty("msg", "Bienvenido, " + player.get("nombre").getAsString());
        return reply.toString();
    }

    private JsonObject newPlayer(String name, String photo) {
        int id = nextPlayerId++;
        JsonObject player = new JsonObject();
        player.addProperty("id", id);
        player.addProperty("nombre", name == null || name.isEmpty() ? "Jugador " + id : name);
        player.addProperty("foto", photo);
        player.addProperty("frutas", FRUIT_LIMIT);
        player.addProperty("frutas_canasta", 0);
        player.addProperty("tuf", now());
        player.addProperty("tdf", FRUIT_INTERVAL);
        player.addProperty("frutas_live", FRUIT_LIMIT);
        for (String counter : COUNTERS) {
            player.addProperty(counter, 0);
        }
        player.add("cuentas", new JsonArray());
        player.add("estadisticas", new JsonObject());
        players.put(id, player);
        return player;
    }

    private JsonObject byAccount(JsonObject account) {
        for (JsonObject player : players.values()) {
            for (JsonElement known : player.getAsJsonArray("cuentas")) {
                if (sameAccount(known.getAsJsonObject(), account)) {
                    return player;
                }
            }
        }
        return null;
    }

    private static boolean sameAccount(JsonObject one, JsonObject other) {
        return text(one, "idcuenta") != null && text(one, "idcuenta").equals(text(other, "idcuenta"))
                && one.get("tipo").getAsInt() == other.get("tipo").getAsInt();
    }

    /** One account per type: a new one of the same type replaces the old. */
    private static void addAccount(JsonObject player, JsonObject account) {
        JsonArray accounts = player.getAsJsonArray("cuentas");
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i).getAsJsonObject().get("tipo").getAsInt() == account.get("tipo").getAsInt()) {
                accounts.remove(i);
            }
        }
        accounts.add(account);
    }

    private int need(Integer me) {
        if (me == null || !players.containsKey(me)) {
            throw new Forbidden();
        }
        return me;
    }

    private Set<Integer> favoritesOf(int id) {
        return favorites.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    /**
     * The player as the app reads it: fruits grown since the last change, "tl" the server's now.
     */
    private JsonObject playerJson(Integer id) {
        JsonObject player = players.get(id);
        if (player == null) {
            return null;
        }
        settle(player);
        JsonObject copy = player.deepCopy();
        copy.addProperty("tl", now());
        return copy;
    }

    private JsonArray playersJson(Iterable<Integer> ids) {
        JsonArray list = new JsonArray();
        for (Integer id : ids) {
            if (players.containsKey(id)) {
                list.add(playerJson(id));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- fruits

    /** A fruit grows every "tdf" seconds up to the limit; "tuf" is when the last one grew. */
    private void settle(JsonObject player) {
        long now = now();
        int fruits = player.get("frutas").getAsInt();
        if (fruits >= FRUIT_LIMIT) {
            player.addProperty("tuf", now);
            return;
        }
        long tuf = player.get("tuf").getAsLong();
        long grown = (now - tuf) / player.get("tdf").getAsLong();
        if (grown > 0) {
            fruits = (int) Math.min(FRUIT_LIMIT, fruits + grown);
            player.addProperty("frutas", fruits);
            player.addProperty("tuf", fruits >= FRUIT_LIMIT ? now : tuf + grown * player.get("tdf").getAsLong());
        }
    }

    /**
     * Fruits won fill the tree and the rest go to the basket; fruits spent come from the tree
     * first. False, and nothing spent, when there are not enough.
     */
    private boolean addFruits(JsonObject player, int count) {
        settle(player);
        int fruits = player.get("frutas").getAsInt();
        int basket = player.get("frutas_canasta").getAsInt();
        if (count >= 0) {
            int toTree = Math.min(Math.max(0, FRUIT_LIMIT - fruits), count);
            fruits += toTree;
            basket += count - toTree;
        } else {
            if (fruits + basket < -count) {
                return false;
            }
            int fromTree = Math.min(fruits, -count);
            fruits -= fromTree;
            basket -= -count - fromTree;
        }
        player.addProperty("frutas", fruits);
        player.addProperty("frutas_canasta", basket);
        return true;
    }

    /** Live fruits: won with medals, spent on hints; the counts of both are the player's stats. */
    private String addLiveFruits(Integer id, int count) {
        JsonObject player = players.get(id);
        if (player == null) {
            return "null";
        }
        player.addProperty("frutas_live", Math.max(0, player.get("frutas_live").getAsInt() + count));
        JsonObject stats = player.getAsJsonObject("estadisticas");
        String key = count >= 0 ? "ganadas" : "gastadas";
        stats.addProperty(key, (stats.has(key) ? stats.get(key).getAsLong() : 0) + Math.abs(count));
        return playerJson(id).toString();
    }

    /** A live round's points, by player: added to his weekly, monthly and total live points. */
    synchronized void addLivePoints(Map<Long, Integer> credits) {
        for (Map.Entry<Long, Integer> credit : credits.entrySet()) {
            JsonObject player = players.get(credit.getKey().intValue());
            if (player != null) {
                for (String points : new String[]{"puntos_live", "puntos_live_mensuales", "puntos_live_semanales"}) {
                    add(player, points, credit.getValue());
                }
            }
        }
    }

    // ---------------------------------------------------------------- lobby and rankings

    private JsonObject initialData() {
        JsonObject server = new JsonObject();
        server.addProperty("n", LIVE_SERVER_NAME);
        server.addProperty("ip", "127.0.0.1");
        server.addProperty("p", Integer.getInteger(LIVE_PORT_PROPERTY, 7443));
        server.addProperty("j", live.playerCount());
        server.addProperty("sl", 50);
        server.addProperty("d", false);
        JsonArray servers = new JsonArray();
        servers.add(server);
        JsonObject data = new JsonObject();
        data.addProperty("cd", new LinkedHashSet<>(sessions.values()).size());
        data.addProperty("maxSalas", 20);
        data.addProperty("lobbyPoll", 10);
        data.add("ls", servers);
        data.addProperty("urlAyuda", "https://127.0.0.1:" + getPort() + "/ayuda");
        return data;
    }

    /** The fifty players with the most of these points. */
    private JsonArray ranking(String points) {
        List<JsonObject> sorted = new ArrayList<>(players.values());
        sorted.sort((a, b) -> Long.compare(b.get(points).getAsLong(), a.get(points).getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject player : sorted.subList(0, Math.min(50, sorted.size()))) {
            list.add(playerJson(player.get("id").getAsInt()));
        }
        return list;
    }

    /** "ttl": the seconds left until the period ends. */
    private String periodRanking(String points, LocalDate end) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ttl", end.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() - now());
        reply.add("js", ranking(points));
        return reply.toString();
    }

    private static LocalDate endOfMonth() {
        return LocalDate.now().with(TemporalAdjusters.firstDayOfNextMonth());
    }

    private static LocalDate endOfWeek() {
        return LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));
    }

    // ---------------------------------------------------------------- words

    private static String wordKey(String categoryId, String word) {
        return categoryId + "|" + (word == null ? "" : word.trim().toLowerCase(Locale.ROOT));
    }

    /** A word is taken when it is made of letters and has not been reported wrong more than right. */
    private JsonArray validWords(JsonArray words) {
        JsonArray valid = new JsonArray();
        for (JsonElement element : words) {
            JsonObject word = element.getAsJsonObject();
            String text = text(word, "p") == null ? "" : text(word, "p").trim();
            String category = word.get("idc") == null || word.get("idc").isJsonNull() ? null : word.get("idc").getAsString();
            if (!text.isEmpty() && text.matches("[\\p{L} '-]+") && wordReports.getOrDefault(wordKey(category, text), 0) >= 0) {
                valid.add(word);
            }
        }
        return valid;
    }

    // ---------------------------------------------------------------- challenges

    private JsonArray challengesOf(int playerId) {
        JsonArray list = new JsonArray();
        for (Challenge challenge : challenges.values()) {
            if (challenge.players.contains(playerId)) {
                list.add(gameJson(challenge, playerId));
            }
        }
        return list;
    }

    private boolean joinable(Challenge challenge, int playerId) {
        return state(challenge) == 1 && challenge.data.get("anonimos").getAsInt() > 0 && !challenge.players.contains(playerId);
    }

    /** A challenge left unplayed past its time is expired (0). */
    private int state(Challenge challenge) {
        return challenge.state == 1 && now() > challenge.data.get("ttl").getAsLong() ? 0 : challenge.state;
    }

    private JsonObject findChallenges(int me, Map<String, String> form) {
        JsonArray found = new JsonArray();
        for (Challenge challenge : challenges.values()) {
            if (joinable(challenge, me) && form.get("idIdioma").equals(challenge.data.get("idioma_id").getAsString())
                    && (!"true".equals(form.get("oficial")) || challenge.data.get("oficial").getAsInt() == 1)
                    && (!"true".equals(form.get("cercano")) || near(challenge.data, Double.parseDouble(form.get("lat")), Double.parseDouble(form.get("lng"))))) {
                found.add(gameJson(challenge, me));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("ds", found);
        reply.addProperty("c", found.size());
        return reply;
    }

    /** Within 50 km, for a challenge created with its place. */
    private static boolean near(JsonObject game, double lat, double lng) {
        if (!game.has("geo_lat") || game.get("geo_lat").isJsonNull() || game.get("geo_long").isJsonNull()) {
            return false;
        }
        double dLat = Math.toRadians(game.get("geo_lat").getAsDouble() - lat);
        double dLng = Math.toRadians(game.get("geo_long").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
        return 6371 * Math.sqrt(dLat * dLat + dLng * dLng) < 50;
    }

    /**
     * Joins an open challenge of another player if there is one (2), else gives the settings of a
     * new one (1); 3 without a fruit to spend.
     */
    private JsonObject expressChallenge(int me) {
        JsonObject player = players.get(me);
        settle(player);
        JsonObject reply = new JsonObject();
        if (player.get("frutas").getAsInt() + player.get("frutas_canasta").getAsInt() < 1) {
            reply.addProperty("estado", 3);
            return reply;
        }
        for (Challenge challenge : challenges.values()) {
            if (joinable(challenge, me)) {
                reply.addProperty("estado", 2);
                reply.add("desafio", gameJson(challenge, me));
                reply.add("idioma", language(challenge.data.get("idioma_id").getAsInt()));
                return reply;
            }
        }
        JsonObject language = languages.get(0).getAsJsonObject();
        for (JsonElement each : languages) {
            if (each.getAsJsonObject().get("codigo").getAsString().equals(text(player, "language_code"))) {
                language = each.getAsJsonObject();
            }
        }
        List<Character> letters = new ArrayList<>();
        for (char letter : "ABCDEFGILMNOPRSTV".toCharArray()) {
            letters.add(letter);
        }
        Collections.shuffle(letters, random);
        StringBuilder drawn = new StringBuilder();
        JsonArray categories = new JsonArray();
        for (int i = 0; i < 5; i++) {
            categories.add(language.getAsJsonArray("categorias").get(i));
        }
        for (Character letter : letters.subList(0, 3)) {
            drawn.append(letter);
        }
        reply.addProperty("estado", 1);
        reply.addProperty("cantJug", 2);
        reply.add("idioma", language);
        reply.addProperty("letras", drawn.toString());
        reply.addProperty("rondas", 3);
        reply.add("categorias", categories);
        reply.addProperty("durRonda", 60);
        return reply;
    }

    /**
     * Uploads: a challenge without an id is created (it costs its creator a fruit); one with an id
     * is joined and played. Each gets its reply: 1 taken, -1 no fruits, -2 unknown, 0 expired.
     */
    private JsonArray createChallenges(int me, JsonArray games) {
        JsonArray replies = new JsonArray();
        JsonObject player = players.get(me);
        for (JsonElement element : games) {
            JsonObject game = element.getAsJsonObject();
            JsonObject reply = new JsonObject();
            reply.add("idLocal", game.get("idLocal"));
            Challenge challenge;
            if (game.get("id") == null || game.get("id").isJsonNull()) {
                if (!addFruits(player, -1)) {
                    reply.addProperty("estado", -1);
                    replies.add(reply);
                    continue;
                }
                challenge = newChallenge(me, game);
            } else {
                challenge = challenges.get(game.get("id").getAsLong());
                if (challenge == null || (!challenge.players.contains(me) && !joinable(challenge, me))) {
                    reply.addProperty("estado", challenge == null ? -2 : -4);
                    replies.add(reply);
                    continue;
                }
                if (state(challenge) == 0) {
                    reply.addProperty("estado", 0);
                    replies.add(reply);
                    continue;
                }
                if (challenge.players.add(me)) {
                    challenge.data.addProperty("anonimos", challenge.data.get("anonimos").getAsInt() - 1);
                }
            }
            addRounds(challenge, me, game);
            settle(player);
            JsonObject creator = players.get(challenge.data.get("creador_id").getAsInt());
            reply.addProperty("estado", 1);
            reply.addProperty("id", challenge.id);
            reply.addProperty("cn", creator.get("nombre").getAsString());
            reply.add("cid", creator.get("id"));
            reply.add("tc", challenge.data.get("time_create"));
            reply.addProperty("tl", now());
            reply.add("ttl", challenge.data.get("ttl"));
            reply.addProperty("ed", state(challenge));
            reply.add("f", player.get("frutas"));
            reply.add("fc", player.get("frutas_canasta"));
            reply.add("tuf", player.get("tuf"));
            replies.add(reply);
        }
        return replies;
    }

    private Challenge newChallenge(int me, JsonObject game) {
        JsonObject data = new JsonObject();
        for (String key : new String[]{"oficial", "anonimos", "cant_rondas", "duracion_ronda", "duracion", "cant_jugadores", "idioma_id"}) {
            data.addProperty(key, game.has(key) && !game.get(key).isJsonNull() ? game.get(key).getAsInt() : 0);
        }
        for (String key : new String[]{"letras", "geo_lat", "geo_long"}) {
            data.add(key, game.has(key) ? game.get(key) : JsonNull.INSTANCE);
        }
        data.add("id_local", game.get("idLocal"));
        data.addProperty("creador_id", me);
        data.addProperty("time_create", now());
        data.addProperty("ttl", now() + CHALLENGE_SECONDS);
        JsonArray categories = new JsonArray();
        for (JsonElement category : game.getAsJsonArray("categorias")) {
            JsonObject copy = category.getAsJsonObject().deepCopy();
            if (copy.get("id") == null || copy.get("id").isJsonNull()) {
                copy.addProperty("id", 100000 + nextId++);
            }
            categories.add(copy);
        }
        data.add("categorias", categories);
        Challenge challenge = new Challenge(nextId++, data);
        challenge.players.add(me);
        for (JsonElement rival : game.has("desafiados") ? game.getAsJsonArray("desafiados") : new JsonArray()) {
            JsonObject sent = rival.getAsJsonObject();
            JsonArray accounts = sent.has("cuentas") && sent.get("cuentas").isJsonArray() ? sent.getAsJsonArray("cuentas") : new JsonArray();
            if (sent.get("id") != null && !sent.get("id").isJsonNull() && players.containsKey(sent.get("id").getAsInt())) {
                challenge.players.add(sent.get("id").getAsInt());
            } else if (accounts.size() > 0) {
                // A friend invited through an account plays as the player of that account.
                JsonObject friend = byAccount(accounts.get(0).getAsJsonObject());
                if (friend == null) {
                    friend = newPlayer(text(sent, "nombre"), text(sent, "foto"));
                    addAccount(friend, accounts.get(0).getAsJsonObject());
                }
                challenge.players.add(friend.get("id").getAsInt());
            }
        }
        challenges.put(challenge.id, challenge);
        return challenge;
    }

    /**
     * Keeps the rounds this player played that the challenge does not have yet, giving ids to the
     * rounds and the answers and the category to each answer. Once every player has played them
     * all the challenge goes to correction (3), each word with the points it scores unless voted down.
     */
    private void addRounds(Challenge challenge, int me, JsonObject game) {
        Set<String> letters = new LinkedHashSet<>();
        for (JsonElement round : challenge.rounds) {
            if (round.getAsJsonObject().get("jugador_id").getAsInt() == me) {
                letters.add(round.getAsJsonObject().get("letra").getAsString());
            }
        }
        for (JsonElement element : game.has("rondas") ? game.getAsJsonArray("rondas") : new JsonArray()) {
            JsonObject sent = element.getAsJsonObject();
            JsonElement host = sent.get("jugador_id");
            if ((host != null && !host.isJsonNull() && host.getAsInt() != me) || !letters.add(sent.get("letra").getAsString())) {
                continue;
            }
            JsonObject round = new JsonObject();
            round.addProperty("id", nextId++);
            round.add("letra", sent.get("letra"));
            round.add("miliseg_paro", sent.get("miliseg_paro"));
            round.addProperty("jugador_id", me);
            JsonArray answers = new JsonArray();
            for (JsonElement answerElement : sent.has("palabras_jugadas") ? sent.getAsJsonArray("palabras_jugadas") : new JsonArray()) {
                JsonObject answer = answerElement.getAsJsonObject().deepCopy();
                answer.addProperty("id", nextId++);
                answer.addProperty("c", categoryOf(challenge, answer));
                answer.addProperty("po", me);
                answer.addProperty("p", 0);
                answer.add("cs", new JsonArray());
                answer.addProperty("vn", 0);
                answer.addProperty("vp", 0);
                answers.add(answer);
            }
            round.add("ps", answers);
            challenge.rounds.add(round);
        }
        if (letters.size() >= challenge.data.get("cant_rondas").getAsInt()) {
            challenge.played.add(me);
        }
        if (challenge.state == 1 && challenge.data.get("anonimos").getAsInt() <= 0 && challenge.played.containsAll(challenge.players)) {
            challenge.state = 3;
            for (JsonElement round : challenge.rounds) {
                for (JsonElement answer : round.getAsJsonObject().getAsJsonArray("ps")) {
                    answer.getAsJsonObject().addProperty("p", word(answer.getAsJsonObject()).isEmpty() ? 0
                            : repeated(challenge, round.getAsJsonObject(), answer.getAsJsonObject()) ? 5 : 10);
                }
            }
        }
    }

    /** The answer's category in this challenge: by its id, or by its name for a free category. */
    private static int categoryOf(Challenge challenge, JsonObject answer) {
        JsonObject sent = answer.has("ca") && answer.get("ca").isJsonObject() ? answer.getAsJsonObject("ca") : new JsonObject();
        for (JsonElement element : challenge.data.getAsJsonArray("categorias")) {
            JsonObject category = element.getAsJsonObject();
            if (category.get("id").equals(answer.get("c")) || category.get("id").equals(sent.get("id"))
                    || (text(category, "descripcion") != null && text(category, "descripcion").equals(text(sent, "descripcion")))) {
                answer.add("ca", category);
                return category.get("id").getAsInt();
            }
        }
        return 0;
    }

    /**
     * A player's verdicts on the others' answers ("P" right, "N" wrong). When the last player has
     * corrected, the challenge is scored and finished (5).
     */
    private JsonObject correct(int me, JsonObject correction) {
        Challenge challenge = challenges.get(correction.get("d").getAsLong());
        JsonObject reply = new JsonObject();
        reply.add("id", correction.get("d"));
        if (challenge == null || state(challenge) != 3 || !challenge.players.contains(me) || !challenge.corrected.add(me)) {
            reply.addProperty("estado", challenge == null ? -2 : -4);
            return reply;
        }
        for (JsonElement element : correction.getAsJsonArray("cs")) {
            JsonObject verdict = element.getAsJsonObject();
            JsonObject answer = answer(challenge, verdict.get("id").getAsLong());
            if (answer != null) {
                verdict.addProperty("j", me);
                answer.getAsJsonArray("cs").add(verdict);
                String counter = "P".equals(text(verdict, "t")) ? "vp" : "vn";
                answer.addProperty(counter, answer.get(counter).getAsInt() + 1);
            }
        }
        if (challenge.corrected.containsAll(challenge.players)) {
            finish(challenge);
        }
        JsonObject creator = players.get(challenge.data.get("creador_id").getAsInt());
        reply.addProperty("estado", 1);
        reply.addProperty("ed", challenge.state);
        reply.addProperty("cn", creator.get("nombre").getAsString());
        reply.add("cid", creator.get("id"));
        return reply;
    }

    private static JsonObject answer(Challenge challenge, long id) {
        for (JsonElement round : challenge.rounds) {
            for (JsonElement answer : round.getAsJsonObject().getAsJsonArray("ps")) {
                if (answer.getAsJsonObject().get("id").getAsLong() == id) {
                    return answer.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * Scores each answer: 0 when empty or judged wrong by more players than right, 5 when another
     * player gave the same word for the same letter and category, 10 otherwise. Each player gets
     * the points of their rounds; the best score wins the challenge, the best round of each letter
     * wins it.
     */
    private void finish(Challenge challenge) {
        Map<Integer, Integer> scores = new LinkedHashMap<>();
        Map<String, Integer> bestRound = new HashMap<>();
        for (int player : challenge.players) {
            scores.put(player, 0);
        }
        for (JsonElement roundElement : challenge.rounds) {
            JsonObject round = roundElement.getAsJsonObject();
            int host = round.get("jugador_id").getAsInt();
            int roundScore = 0;
            for (JsonElement answerElement : round.getAsJsonArray("ps")) {
                JsonObject answer = answerElement.getAsJsonObject();
                int points = 0;
                if (!word(answer).isEmpty() && answer.get("vn").getAsInt() <= answer.get("vp").getAsInt()) {
                    points = repeated(challenge, round, answer) ? 5 : 10;
                }
                answer.addProperty("p", points);
                roundScore += points;
            }
            round.addProperty("puntos", roundScore);
            scores.merge(host, roundScore, Integer::sum);
            bestRound.merge(round.get("letra").getAsString(), roundScore, Math::max);
        }
        int best = Collections.max(scores.values());
        for (Map.Entry<Integer, Integer> score : scores.entrySet()) {
            JsonObject player = players.get(score.getKey());
            for (String points : new String[]{"puntos_desafios", "puntos_mensuales", "puntos_semanales"}) {
                player.addProperty(points, player.get(points).getAsLong() + score.getValue());
            }
            add(player, "cant_desafios_jugados", 1);
            add(player, "cant_desafios_ganados", best > 0 && score.getValue() == best ? 1 : 0);
        }
        for (JsonElement roundElement : challenge.rounds) {
            JsonObject round = roundElement.getAsJsonObject();
            JsonObject host = players.get(round.get("jugador_id").getAsInt());
            add(host, "cant_rondas_jugadas", 1);
            int score = round.remove("puntos").getAsInt();
            add(host, "cant_rondas_ganadas", score > 0 && score == bestRound.get(round.get("letra").getAsString()) ? 1 : 0);
        }
        challenge.state = 5;
    }

    private static void add(JsonObject player, String counter, int count) {
        player.addProperty(counter, player.get(counter).getAsLong() + count);
    }

    private static String word(JsonObject answer) {
        String word = text(answer, "pf") != null ? text(answer, "pf") : text(answer, "pe");
        return word == null ? "" : word.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean repeated(Challenge challenge, JsonObject round, JsonObject answer) {
        for (JsonElement otherElement : challenge.rounds) {
            JsonObject other = otherElement.getAsJsonObject();
            if (other != round && other.get("letra").equals(round.get("letra")) && !other.get("jugador_id").equals(round.get("jugador_id"))) {
                for (JsonElement each : other.getAsJsonArray("ps")) {
                    if (each.getAsJsonObject().get("c").equals(answer.get("c")) && word(each.getAsJsonObject()).equals(word(answer))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The challenge as the app reads it, with this viewer's flags: played ("jugo"), corrected
     * ("corrigio") and finished seen ("sincronizo").
     */
    private JsonObject gameJson(Challenge challenge, Integer viewer) {
        JsonObject game = challenge.data.deepCopy();
        game.addProperty("id", challenge.id);
        game.addProperty("estado", state(challenge));
        game.addProperty("jugo", challenge.played.contains(viewer) ? 1 : 0);
        game.addProperty("corrigio", challenge.corrected.contains(viewer) ? 1 : 0);
        game.addProperty("sincronizo", challenge.synced.contains(viewer) ? 1 : 0);
        game.addProperty("time_read", now());
        JsonArray rivals = playersJson(challenge.players);
        for (JsonElement rival : rivals) {
            rival.getAsJsonObject().addProperty("jugo", challenge.played.contains(rival.getAsJsonObject().get("id").getAsInt()) ? 1 : 0);
        }
        game.add("desafiados", rivals);
        game.add("creador", playerJson(challenge.data.get("creador_id").getAsInt()));
        game.add("idioma", language(challenge.data.get("idioma_id").getAsInt()));
        game.add("rondas", challenge.rounds.deepCopy());
        return game;
    }

    private JsonObject language(int id) {
        for (JsonElement language : languages) {
            if (language.getAsJsonObject().get("id").getAsInt() == id) {
                return language.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- starting data and helpers

    private static JsonArray startingLanguages() {
        String[][] data = {
                {"1", "es", "Español", "en", "Spanish", "Nombre", "Apellido", "Animal", "Fruta o verdura", "País",
                        "Ciudad", "Color", "Objeto", "Profesión", "Marca"},
                {"2", "en", "English", "es", "Inglés", "Name", "Surname", "Animal", "Fruit or vegetable", "Country",
                        "City", "Colour", "Thing", "Job", "Brand"}};
        JsonArray languages = new JsonArray();
        for (String[] row : data) {
            JsonObject language = new JsonObject();
            int id = Integer.parseInt(row[0]);
            language.addProperty("id", id);
            language.addProperty("codigo", row[1]);
            language.addProperty("descripcion", row[2]);
            language.addProperty("oficial", 1);
            language.add("imagen", JsonNull.INSTANCE);
            JsonArray names = new JsonArray();
            for (int i = 1; i <= 3; i += 2) {
                JsonObject name = new JsonObject();
                name.addProperty("codigo", row[i]);
                name.addProperty("descripcion", row[i + 1]);
                names.add(name);
            }
            language.add("descripciones", names);
            JsonArray categories = new JsonArray();
            for (int i = 5; i < row.length; i++) {
                JsonObject category = new JsonObject();
                category.addProperty("id", id * 100 + i - 4);
                category.addProperty("descripcion", row[i]);
                category.addProperty("idioma_id", id);
                category.addProperty("oficial", 1);
                categories.add(category);
            }
            language.add("categorias", categories);
            languages.add(language);
        }
        return languages;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The player of the first session cookie of the request that is still open. */
    private Integer playerOf(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String cookie : header.split("[;,]")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && sessions.containsKey(pair[1].replace("\"", ""))) {
                    return sessions.get(pair[1].replace("\"", ""));
                }
            }
        }
        return null;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return form;
    }
}
