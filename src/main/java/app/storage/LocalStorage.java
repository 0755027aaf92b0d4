package app.storage;

import android.content.Context;

import app.core.FileUtils;
import app.model.Player;
import app.model.PlayerBatch;
import app.model.PlayerSnapshot;
import app.model.RankingSnapshot;
import players.Favorite;

/**
 * What the app keeps of the server's answers in its own files: the logged-in player, the last
 * player profiles looked at, the favorites of each player and the lobby's initial data. The
 * snapshots carry the time they were taken; GameApi decides how long each one holds (a profile
 * one minute, the favorites a day, the initial data two minutes). Adding or removing a favorite
 * marks the stored favorites as invalidated, so the next read asks the server again.
 */
public class LocalStorage {

    private static LocalStorage instance;

    /**
     * Held in memory only, so it is false again after every process start; the files carry no such
     * mark.
     */
    private boolean favoritesInvalidated;

    public static LocalStorage getInstance() {
        if (instance == null) {
            instance = new LocalStorage();
        }
        return instance;
    }

    public void savePlayer(Context context, Player player) {
        // File names are the keys. Profiles and favorites are per player id: player 42 gives
        // "jugador_42" and "favoritos_42".
        FileUtils.writeObject(context, "jugador", player);
    }

    public Player loadPlayer(Context context) {
        return (Player) FileUtils.readObject(context, "jugador");
    }

    public PlayerSnapshot getPlayerSnapshot(Context context, long id) {
        return (PlayerSnapshot) FileUtils.readObject(context, "jugador_" + id);
    }

    public void savePlayerSnapshot(Context context, PlayerSnapshot snapshot) {
        // Keyed by the snapshot's own player id, so that id must be set before saving.
        FileUtils.writeObject(context, "jugador_" + snapshot.getPlayer().getId(), snapshot);
    }

    public PlayerBatch getFavorites(Context context, Player current) {
        return (PlayerBatch) FileUtils.readObject(context, "favoritos_" + current.getId());
    }

    /**
     * Returns the write's result, unlike the other saves; addFavorite and removeFavorite ignore
     * it.
     */
    public boolean saveFavorites(Context context, PlayerBatch favorites, Player current) {
        return FileUtils.writeObject(context, "favoritos_" + current.getId(), favorites);
    }

    public void addFavorite(Context context, Player favorite, Player current) {
        PlayerBatch favorites = getFavorites(context, current);
        // Only a stored list that lacks the player (by contains) gets it. With no stored list
        // nothing is written, but the mark below still forces a server read.
        if (favorites != null && favorites.getPlayers() != null && !favorites.getPlayers().contains(favorite)) {
            favorites.getPlayers().add(favorite);
            saveFavorites(context, favorites, current);
        }
        favoritesInvalidated = true;
    }

    public void removeFavorite(Context context, Favorite favorite, Player current) {
        PlayerBatch favorites = getFavorites(context, current);
        if (favorites != null && favorites.getPlayers() != null) {
            for (Player player : favorites.getPlayers()) {
                if (player.getId() != null && player.getId().equals(favorite.getId())) {
                    // Removing inside the for-each works only because the loop breaks right after;
                    // going on would throw ConcurrentModificationException.
                    favorites.getPlayers().remove(player);
                    saveFavorites(context, favorites, current);
                    break;
                }
            }
        }
        // Set even when nothing matched, so a missing or stale list is fetched again.
        favoritesInvalidated = true;
    }

    public boolean isFavoritesInvalidated() {
        return favoritesInvalidated;
    }

    public void clearFavoritesInvalidated() {
        favoritesInvalidated = false;
    }

    public RankingSnapshot getInitialDataSnapshot(Context context) {
        // One file, not per player, so it is shared by whoever is logged in.
        return (RankingSnapshot) FileUtils.readObject(context, "datos_iniciales");
    }

    public void saveInitialDataSnapshot(Context context, RankingSnapshot snapshot) {
        FileUtils.writeObject(context, "datos_iniciales", snapshot);
    }
}
