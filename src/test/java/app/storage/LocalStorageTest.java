/*
 * Robolectric tests of LocalStorage on the test application's storage: a saved player comes back
 * with its id and linked account, and adding or removing a favourite changes the stored list and
 * raises an invalidated flag that stays up until cleared.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.model.FacebookAccount;
import app.model.Player;
import app.model.PlayerBatch;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    @Test
    public void playerIsKeptWithItsAccounts() {
        Context context = RuntimeEnvironment.getApplication();
        Player player = new Player("Ana", 5, null);
        player.addAccount(new FacebookAccount("fb5", FacebookAccount.TYPE_FACEBOOK));
        LocalStorage.getInstance().savePlayer(context, player);

        Player loaded = LocalStorage.getInstance().loadPlayer(context);
        // The id comes back as an Integer, so it is compared with Integer.valueOf, not an int.
        assertEquals(Integer.valueOf(5), loaded.getId());
        assertEquals("fb5", loaded.getAccountByType(FacebookAccount.TYPE_FACEBOOK).getId());
    }

    @Test
    public void changedFavoritesAreInvalidatedUntilSavedAgain() {
        Context context = RuntimeEnvironment.getApplication();
        LocalStorage storage = LocalStorage.getInstance();
        Player me = new Player("Ana", 5, null);
        // An empty batch is saved first, so the favourite added next is the only one listed.
        storage.saveFavorites(context, new PlayerBatch(new ArrayList<Player>(), 1L), me);

        storage.addFavorite(context, new Player("Beto", 6, null), me);
        assertTrue(storage.isFavoritesInvalidated());
        assertEquals(Integer.valueOf(6), storage.getFavorites(context, me).getPlayers().get(0).getId());

        // Cleared between the two changes, so the next assertTrue shows that removeFavorite raises
        // the flag by itself.
        storage.clearFavoritesInvalidated();
        storage.removeFavorite(context, new Player("Beto", 6, null), me);
        assertTrue(storage.isFavoritesInvalidated());
        assertTrue(storage.getFavorites(context, me).getPlayers().isEmpty());
    }
}
