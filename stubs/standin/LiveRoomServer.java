// Stand-in for a live room server (not rebuilt): see the class comment and README.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for a live room server (the game's outside server, not rebuilt): a plain TLS server on
 * a loopback port that speaks the app's line protocol (a 4-character tag and its payload per
 * line). It answers the handshake, keeps each room's players, relays chat, votes and updates,
 * counts down (once a player enters a room's lobby or votes ready) and starts a round with a
 * letter, checks a stop, collects the words and hands them out with their points for review,
 * scores the round from them and the players' rejections (PUNR; the game's winners by total),
 * credits each round's points to the players' live points in the API stand-in when it runs with
 * one (GameApiServer.start), and reports disconnects. Its key is
 * stubs/standin/sala.p12, which the app's raw cliente_truststore trusts; it asks for the client
 * certificate of the app's cliente_keystore. Settings are system properties valdelia.live.*
 * (README "Stand-ins").
 */
public class LiveRoomServer {

    static final int LOBBY = 0, SORTEO = 1, RESULTADOS = 3, PUNTAJES = 4;
    static final String[] CATEGORIES = {"Nombres", "Animales", "Países", "Comida"};

    final String name = System.getProperty("valdelia.live.name", "standin");
    final int countdown = Integer.getInteger("valdelia.live.countdown", 10);
    final int revision = Integer.getInteger("valdelia.live.revision", 30);
    final int roundTime = Integer.getInteger("valdelia.live.time", 60);
    final int rounds = Integer.getInteger("valdelia.live.rounds", 3);
    final int maxPlayers = Integer.getInteger("valdelia.live.players", 8);
    final int maxRooms = Integer.getInteger("valdelia.live.rooms", 10);
    final int maxPenalties = 3;

    private final Gson gson = new Gson();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor();
    private final Random random = new Random();
    private SSLServerSocket server;
    /** The API stand-in that keeps the players' live points, when both run in one process. */
    GameApiServer api;
    private int nextRoomId = 1;
    private int nextPlayerId = 1;

    public static void main(String[] args) throws Exception {
        LiveRoomServer server = new LiveRoomServer();
        int port = server.start(Integer.getInteger("valdelia.live.port", 7443));
        System.out.println("Live room stand-in '" + server.name + "' on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** Listens on the loopback port (0 picks a free one) and returns it. */
    public int start(int port) throws Exception {
        char[] password = System.getProperty("valdelia.live.storepass", "valdelia").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("valdelia.live.keystore", "stubs/standin/sala.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        server.setNeedClientAuth(true);
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (Exception e) {
                    // closed by stop()
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    public void stop() throws Exception {
        timers.shutdownNow();
        server.close();
        synchronized (this) {
            for (Room room : rooms.values()) {
                for (Player p : room.players.values()) {
                    p.socket.close();
                }
            }
        }
    }

    /** The players in its rooms now. */
    public synchronized int playerCount() {
        int count = 0;
        for (Room room : rooms.values()) {
            count += room.players.size();
        }
        return count;
    }

    /** Its rooms that are not private, as the public lobby lists them. */
    public synchronized JsonArray publicRooms() {
        JsonArray list = new JsonArray();
        for (Room room : rooms.values()) {
            if (!room.privada) {
                JsonObject sala = new JsonObject();
                sala.addProperty("i", room.id);
                sala.addProperty("l", room.language);
                sala.addProperty("o", room.official ? 1 : 0);
                sala.addProperty("r", room.round);
                sala.addProperty("mr", rounds);
                sala.addProperty("m", maxPlayers);
                sala.addProperty("e", room.view);
                JsonArray players = new JsonArray();
                for (Player p : room.players.values()) {
                    JsonObject player = new JsonObject();
                    player.addProperty("i", p.id);
                    player.addProperty("n", p.nombre);
                    player.addProperty("f", p.foto);
                    players.add(player);
                }
                sala.add("j", players);
                list.add(sala);
            }
        }
        return list;
    }

    class Player {
        int id;
        String nombre;
        String foto;
        Long oid;
        int points;
        Socket socket;
        PrintStream out;
        boolean inRound;
        boolean sale;
        JsonArray cards;

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("n", nombre);
            o.addProperty("oid", oid);
            o.addProperty("f", foto);
            o.addProperty("p", points);
            return o;
        }

        synchronized void send(String line) {
            out.println(line);
            out.flush();
        }
    }

    class Room {
        int id;
        Integer language;
        boolean official;
        boolean privada;
        final Map<Integer, Player> players = new LinkedHashMap<>();
        Integer configurator;
        int view = LOBBY;
        int roundId;
        int round;
        int time = roundTime;
        String letter;
        final Set<String> usedLetters = new HashSet<>();
        JsonArray categories = new JsonArray();
        ScheduledFuture<?> timer;
        long timerEnd;
        final Map<Integer, Set<Integer>> penalties = new HashMap<>();
        final Map<String, Set<Integer>> rejections = new HashMap<>();

        void broadcast(String line) {
            for (Player p : players.values()) {
                p.send(line);
            }
        }

        JsonObject snapshot(Player joining) {
            JsonObject r = new JsonObject();
            r.addProperty("sid", id);
            r.addProperty("sn", name);
            r.addProperty("iid", language);
            r.addProperty("id", joining.id);
            JsonArray js = new JsonArray();
            for (Player p : players.values()) {
                JsonObject o = p.toJson();
                o.addProperty("c", Integer.valueOf(p.id).equals(configurator));
                js.add(o);
            }
            r.add("js", js);
            r.addProperty("s", 1);
            if (timer != null && view == LOBBY) {
                r.addProperty("ts", (int) Math.max(1, (timerEnd - System.currentTimeMillis()) / 1000));
            }
            r.addProperty("fj", round == 0);
            r.addProperty("o", official);
            r.addProperty("pr", privada);
            r.addProperty("r", false);
            JsonObject es = new JsonObject();
            es.addProperty("rondaID", roundId);
            es.addProperty("vistaID", view);
            r.add("es", es);
            JsonObject cs = new JsonObject();
            cs.addProperty("t", time);
            cs.add("cs", categories);
            cs.addProperty("it", true);
            cs.addProperty("ics", true);
            r.add("cs", cs);
            return r;
        }
    }

    private void serve(Socket socket) {
        Player player = null;
        Room room = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            PrintStream out = new PrintStream(socket.getOutputStream(), true, "UTF-8");
            JsonObject profile = JsonParser.parseString(in.readLine()).getAsJsonObject();
            synchronized (this) {
                room = chooseRoom(profile, out);
                if (room == null) {
                    socket.close();
                    return;
                }
                player = new Player();
                player.id = nextPlayerId++;
                player.nombre = string(profile, "n");
                player.foto = string(profile, "f");
                player.oid = profile.has("id") && !profile.get("id").isJsonNull() ? profile.get("id").getAsLong() : null;
                player.socket = socket;
                player.out = out;
                room.broadcast("CONX" + player.toJson());
                room.players.put(player.id, player);
                player.send("CLCX" + room.snapshot(player));
                if (room.configurator == null) {
                    room.configurator = player.id;
                    room.broadcast("JCFG" + player.id);
                }
                // Entering the lobby counts as ready, as a JEST -1 does.
                ready(room);
            }
            String line;
            while ((line = in.readLine()) != null) {
                synchronized (this) {
                    handle(room, player, line);
                }
            }
        } catch (Exception e) {
            // the player's connection is gone
        } finally {
            if (player != null) {
                synchronized (this) {
                    leave(room, player, 0);
                }
            }
        }
    }

    /** The room the handshake asks for; null after answering -3 (no room with a seat) or -4 (no such room). */
    private Room chooseRoom(JsonObject profile, PrintStream out) {
        Room room = null;
        if (profile.has("sid") && !profile.get("sid").isJsonNull()) {
            room = rooms.get(profile.get("sid").getAsInt());
            if (room == null) {
                out.println("CLCX{\"s\":-4}");
                return null;
            }
        } else if (!bool(profile, "p")) {
            Integer language = profile.has("iid") && !profile.get("iid").isJsonNull() ? profile.get("iid").getAsInt() : null;
            for (Room r : rooms.values()) {
                if (!r.privada && r.official == bool(profile, "o") && java.util.Objects.equals(r.language, language)
                        && r.players.size() < maxPlayers) {
                    room = r;
                    break;
                }
            }
        }
        if (room == null && rooms.size() < maxRooms) {
            room = new Room();
            room.id = nextRoomId++;
            room.language = profile.has("iid") && !profile.get("iid").isJsonNull() ? profile.get("iid").getAsInt() : null;
            room.official = bool(profile, "o");
            room.privada = bool(profile, "p");
            for (int i = 0; i < CATEGORIES.length; i++) {
                JsonObject category = new JsonObject();
                category.addProperty("id", i + 1);
                category.addProperty("descripcion", CATEGORIES[i]);
                category.addProperty("idioma_id", room.language);
                category.addProperty("oficial", room.official);
                room.categories.add(category);
            }
            rooms.put(room.id, room);
        }
        if (room == null || room.players.size() >= maxPlayers) {
            out.println("CLCX{\"s\":-3}");
            return null;
        }
        return room;
    }

    private void handle(Room room, Player player, String line) {
        if (line.length() < 4 || !room.players.containsKey(player.id)) {
            return;
        }
        String tag = line.substring(0, 4);
        String payload = line.substring(4);
        switch (tag) {
            case "CHAT":
                JsonObject chat = JsonParser.parseString(payload).getAsJsonObject();
                chat.addProperty("id", player.id);
                room.broadcast("CHAT" + chat);
                break;
            case "JEST":
                room.broadcast(line);
                if (payload.endsWith(",-1")) {
                    ready(room);
                }
                break;
            case "REVA":
                room.broadcast("REVA" + player.id);
                ready(room);
                break;
            case "JUPD":
                JsonObject update = JsonParser.parseString(payload).getAsJsonObject();
                player.nombre = string(update, "n");
                player.foto = string(update, "f");
                player.oid = update.has("oid") && !update.get("oid").isJsonNull() ? update.get("oid").getAsLong() : player.oid;
                room.broadcast(line);
                break;
            case "CLIV":
                if (Integer.valueOf(player.id).equals(room.configurator)) {
                    JsonObject stats = JsonParser.parseString(payload).getAsJsonObject();
                    if (bool(stats, "it")) {
                        room.time = stats.get("t").getAsInt();
                    }
                    if (bool(stats, "ics")) {
                        room.categories = stats.getAsJsonArray("cs");
                    }
                    room.broadcast(line);
                }
                break;
            case "JKIC":
                kick(room, player, Integer.parseInt(payload.trim()));
                break;
            case "REVN":
            case "REVO":
                JsonObject review = JsonParser.parseString(payload).getAsJsonObject();
                String key = review.get("cdo").getAsInt() + "/" + categoryKey(JsonParser.parseString(review.get("cat").getAsString()));
                Set<Integer> voters = room.rejections.computeIfAbsent(key, k -> new HashSet<>());
                if (tag.equals("REVN")) {
                    voters.add(review.get("cor").getAsInt());
                } else {
                    voters.remove(review.get("cor").getAsInt());
                }
                room.broadcast(line);
                break;
            case "SALE":
                player.sale = true;
                room.broadcast("SALE" + player.id);
                if (room.view == RESULTADOS && everyone(room, p -> p.sale)) {
                    score(room);
                }
                break;
            case "TIMV":
                stop(room, player, JsonParser.parseString(payload).getAsJsonArray());
                break;
            case "DELW":
                JsonObject delivered = JsonParser.parseString(payload).getAsJsonObject();
                player.cards = JsonParser.parseString(delivered.get("ps").getAsString()).getAsJsonArray();
                if (room.view == SORTEO && everyone(room, p -> p.cards != null)) {
                    review(room);
                }
                break;
            default:
                // INVI and anything else: nothing to do without a push service
        }
    }

    /** A player ready in the lobby starts the room's countdown to the next round. */
    private void ready(Room room) {
        if ((room.view != LOBBY && room.view != PUNTAJES) || room.timer != null) {
            return;
        }
        room.view = LOBBY;
        room.broadcast("TSTR" + countdown);
        schedule(room, countdown, () -> startRound(room));
    }

    private void startRound(Room room) {
        room.timer = null;
        if (room.players.isEmpty()) {
            return;
        }
        boolean newGame = room.round == 0;
        if (newGame) {
            room.usedLetters.clear();
            for (Player p : room.players.values()) {
                p.points = 0;
            }
        }
        List<String> letters = new ArrayList<>();
        for (char c = 'A'; c <= 'Z'; c++) {
            if (!room.usedLetters.contains("" + c)) {
                letters.add("" + c);
            }
        }
        room.letter = letters.get(random.nextInt(letters.size()));
        room.usedLetters.add(room.letter);
        room.round++;
        room.roundId++;
        room.view = SORTEO;
        room.rejections.clear();
        for (Player p : room.players.values()) {
            p.inRound = true;
            p.sale = false;
            p.cards = null;
        }
        room.broadcast("STAR:" + room.letter + "," + (newGame ? 1 : 0) + "," + room.roundId + "," + room.round + "," + rounds);
        // The draw takes 4 seconds; words still missing 10 seconds after the round's time are
        // taken as empty.
        schedule(room, 4 + room.time + 10, () -> review(room));
    }

    /** A stop stands when every category has a word with the round's letter; else the sender gets the words that pass. */
    private void stop(Room room, Player player, JsonArray words) {
        if (room.view != SORTEO) {
            return;
        }
        JsonArray valid = new JsonArray();
        for (JsonElement w : words) {
            if (startsWithLetter(room, string(w.getAsJsonObject(), "palabra"))) {
                valid.add(w);
            }
        }
        if (valid.size() >= room.categories.size()) {
            room.broadcast("TIMM" + player.id);
        } else {
            player.send("TIMV" + valid);
        }
    }

    private void review(Room room) {
        if (room.view != SORTEO) {
            return;
        }
        room.view = RESULTADOS;
        List<Player> inRound = inRound(room);
        Map<String, Integer> uses = uses(room, inRound);
        JsonArray ps = new JsonArray();
        for (Player p : inRound) {
            JsonArray cards = p.cards != null ? p.cards : new JsonArray();
            for (JsonElement card : cards) {
                card.getAsJsonObject().addProperty("puntaje", points(room, p, card.getAsJsonObject(), uses, inRound.size()));
            }
            JsonObject result = new JsonObject();
            result.addProperty("jugadorId", p.id);
            result.add("palabras", cards);
            ps.add(result);
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("t", revision);
        summary.add("ps", ps);
        room.broadcast("SDEL" + summary);
        schedule(room, revision, () -> score(room));
    }

    private List<Player> inRound(Room room) {
        List<Player> inRound = new ArrayList<>();
        for (Player p : room.players.values()) {
            if (p.inRound) {
                inRound.add(p);
            }
        }
        return inRound;
    }

    /** How many of the round's players wrote each word that stands, by category and word. */
    private Map<String, Integer> uses(Room room, List<Player> inRound) {
        Map<String, Integer> uses = new HashMap<>();
        for (Player p : inRound) {
            for (JsonElement c : p.cards != null ? p.cards : new JsonArray()) {
                JsonObject card = c.getAsJsonObject();
                if (points(room, p, card, null, inRound.size()) > 0) {
                    uses.merge(categoryKey(card.get("categoria")) + "/" + normalize(string(card, "palabra")), 1, Integer::sum);
                }
            }
        }
        return uses;
    }

    /**
     * A word scores when it has the round's letter and fewer than a majority of the round's
     * players rejected it: 10 points, 5 when another player wrote the same word in that category
     * (without the uses, any word that stands gives 10).
     */
    private int points(Room room, Player p, JsonObject card, Map<String, Integer> uses, int players) {
        String category = categoryKey(card.get("categoria"));
        String word = string(card, "palabra");
        Set<Integer> rejected = room.rejections.get(p.id + "/" + category);
        if (!startsWithLetter(room, word) || (rejected != null && rejected.size() >= players / 2 + 1)) {
            return 0;
        }
        return uses != null && uses.get(category + "/" + normalize(word)) > 1 ? 5 : 10;
    }

    /** Scores the round; at the game's last round the winners are those with the highest total. */
    private void score(Room room) {
        if (room.view != RESULTADOS) {
            return;
        }
        cancel(room);
        room.view = PUNTAJES;
        List<Player> inRound = inRound(room);
        Map<String, Integer> uses = uses(room, inRound);
        boolean end = room.round >= rounds;
        JsonObject points = new JsonObject();
        Map<Long, Integer> credits = new HashMap<>();
        List<Integer> winners = new ArrayList<>();
        int best = 1;
        for (Player p : inRound) {
            int total = 0;
            for (JsonElement card : p.cards != null ? p.cards : new JsonArray()) {
                total += points(room, p, card.getAsJsonObject(), uses, inRound.size());
            }
            p.points += total;
            p.inRound = false;
            points.addProperty("" + p.id, total);
            if (p.oid != null) {
                credits.put(p.oid, total);
            }
            int ranked = end ? p.points : total;
            if (ranked > best) {
                best = ranked;
                winners.clear();
            }
            if (ranked == best) {
                winners.add(p.id);
            }
        }
        if (api != null) {
            // Off this server's lock: the API stand-in reads the rooms under its own.
            timers.execute(() -> api.addLivePoints(credits));
        }
        if (end) {
            room.round = 0;
        }
        JsonArray result = new JsonArray();
        result.add(points);
        result.add(gson.toJsonTree(winners));
        result.add(end);
        room.broadcast("PUNR" + result);
    }

    private void kick(Room room, Player voter, int target) {
        Player player = room.players.get(target);
        if (player == null) {
            return;
        }
        Set<Integer> votes = room.penalties.computeIfAbsent(target, k -> new HashSet<>());
        votes.add(voter.id);
        JsonObject entry = new JsonObject();
        entry.addProperty("k", votes.size());
        entry.addProperty("t", maxPenalties);
        entry.addProperty("id", target);
        room.broadcast("JKIC" + entry);
        if (maxPenalties > 2 ? votes.size() >= maxPenalties - 1 : votes.size() == 2) {
            leave(room, player, 1);
        }
    }

    /** Reason 1: expelled by the others; 0: the connection ended. */
    private void leave(Room room, Player player, int reason) {
        if (room.players.remove(player.id) == null) {
            return;
        }
        try {
            player.socket.close();
        } catch (Exception e) {
            // already closed
        }
        room.broadcast("DCNX" + reason + player.id);
        if (room.players.isEmpty()) {
            cancel(room);
            rooms.remove(room.id);
            return;
        }
        if (Integer.valueOf(player.id).equals(room.configurator)) {
            room.configurator = room.players.keySet().iterator().next();
            room.broadcast("JCFG" + room.configurator);
        }
        if (room.view == SORTEO && everyone(room, p -> p.cards != null)) {
            review(room);
        } else if (room.view == RESULTADOS && everyone(room, p -> p.sale)) {
            score(room);
        }
    }

    private boolean everyone(Room room, java.util.function.Predicate<Player> done) {
        for (Player p : room.players.values()) {
            if (p.inRound && !done.test(p)) {
                return false;
            }
        }
        return true;
    }

    private void schedule(Room room, int seconds, Runnable task) {
        cancel(room);
        room.timerEnd = System.currentTimeMillis() + seconds * 1000L;
        room.timer = timers.schedule(() -> {
            synchronized (LiveRoomServer.this) {
                task.run();
            }
        }, seconds, TimeUnit.SECONDS);
    }

    private void cancel(Room room) {
        if (room.timer != null) {
            room.timer.cancel(false);
            room.timer = null;
        }
    }

    private boolean startsWithLetter(Room room, String word) {
        return word != null && room.letter != null && normalize(word).startsWith(normalize(room.letter));
    }

    private static String normalize(String word) {
        return Normalizer.normalize(word.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** Categories are told apart by id; custom ones, which have none, by their name. */
    private static String categoryKey(JsonElement category) {
        JsonObject c = category.getAsJsonObject();
        return c.has("id") && !c.get("id").isJsonNull() ? c.get("id").getAsString() : normalize(string(c, "descripcion"));
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }
}
