package repository;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.callback.HttpRequestTask.HttpCallback;
import app.core.FileUtils;
import app.model.Game;
import app.model.GameRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The local challenge store ("BB.DD. local"): every challenge of this player, those the server
 * knows by their server id and those not yet uploaded by their local id, kept in one file and read
 * once per process.
 */
public class ChallengeRepository {

    /**
     * The one instance holds the cached registry, so the file is read at most once per process.
     */
    private static ChallengeRepository instance;

    private GameRegistry registry;

    public static ChallengeRepository getInstance() {
        if (instance == null) {
            instance = new ChallengeRepository();
        }
        return instance;
    }

    /**
     * Callers hold the instance lock. A null read (no file yet, or unreadable) starts an empty
     * registry, which is written on the next save.
     */
    private GameRegistry registry(Context context) {
        if (registry == null) {
            registry = (GameRegistry) FileUtils.readObject(context, "desafios");
            if (registry == null) {
                registry = new GameRegistry();
            }
        }
        return registry;
    }

    public synchronized Game findById(Context context, long serverId) {
        return registry(context).getByServerId(serverId);
    }

    public synchronized Game findByLocalId(Context context, long localId) {
        for (Game game : registry(context).getAllGames()) {
            if (game.getLocalId() != null && game.getLocalId() == localId) {
                return game;
            }
        }
        return null;
    }

    public synchronized Collection<Game> findAll(Context context) {
        return registry(context).getAllGames();
    }

    /**
     * The challenges the server does not know yet, to be uploaded.
     */
    public synchronized Collection<Game> findPending(Context context) {
        // A copy, so later saves do not change the list the caller is iterating.
        return new ArrayList<Game>(registry(context).getLocalGames());
    }

    /**
     * The server's list replaces the unfinished challenges it knows; finished ones stay for the
     * results, and those not uploaded yet stay as they are.
     */
    public synchronized Collection<Game> mergeAll(Context context, Game[] remoteGames) {
        // Removing comes first so the server's list replaces those entries instead of piling onto
        // them; afterwards the whole registry is written back.
        registry(context).removeGamesOutsideLobby();
        for (Game game : remoteGames) {
            // The field is set here, because registry(context) just above filled it.
            registry.addGame(game);
        }
        FileUtils.writeObject(context, "desafios", registry);
        return registry.getAllGames();
    }

    /**
     * Holds no lock itself; save() takes it.
     */
    public void update(Context context, Game game) {
        save(context, game);
    }

    public synchronized void save(Context context, Game game) {
        registry(context).addGame(game);
        FileUtils.writeObject(context, "desafios", registry);
    }

    public synchronized void saveAll(Context context, Collection<Game> games) {
        for (Game game : games) {
            registry(context).addGame(game);
        }
        // Every save rewrites the whole file, not just the changed games.
        FileUtils.writeObject(context, "desafios", registry(context));
    }

    /**
     * Drops the challenges the server knows that are in this state (the hub clears the finished
     * ones, 5); those not uploaded yet stay.
     */
    public synchronized void deleteById(Context context, int state) {
        registry(context).removeGamesByConnection(state);
        FileUtils.writeObject(context, "desafios", registry);
    }

    /**
     * Reads the store off the main thread and answers on it.
     */
    public void loadAllAsync(final Context context, final HttpCallback<List<Game>> callback) {
        // Built from the main looper, so the callback runs on the main thread whatever thread
        // calls this.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The first read of the file may happen here, off the main thread. The copy
                // decouples the callback's list from the registry.
                final List<Game> games = new ArrayList<Game>(findAll(context));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // There is no failure path: onSuccess always arrives, with an empty list
                        // when nothing is stored.
                        callback.onSuccess(games);
                    }
                });
            }
        }).start();
    }
}
