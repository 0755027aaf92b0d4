/*
 * Runs against the local servers Host starts and checks that a favourite opened from the
 * favourites tab shows the points the server holds, not those in the locally saved list. Bruno and
 * Marta log in, and Marta adds Bruno as a favourite. The fetched list is set to 300 points and
 * saved for Marta. Tapping Bruno in the dialog opened by toggleFavorite must then show a
 * PlayerDialog with 0.
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.model.Player;
import app.model.PlayerBatch;
import app.service.GameApi;
import app.storage.LocalStorage;
import com.lannenia.valdelia.Host;
import com.lannenia.valdelia.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesTabTest {

    @Test
    public void aFavouriteOpensWithHisProfileAsTheServerHasIt() throws Exception {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        // The app keeps one player object: Bruno's id is taken before Marta logs in.
        Player bruno = new Player("Bruno", Host.login("Bruno").getId(), null);
        Player marta = Host.login("Marta");
        // An implicitly typed lambda gives Java nothing to infer T from, so the answer type is
        // written out.
        Host.<String>await(cb -> GameApi.getInstance().addFavorite(bruno, cb));
        // The list kept from yesterday, when Bruno had 300 points; the server has 0 for him now.
        List<Player> kept = Host.await(cb -> GameApi.getInstance().getFavorites(cb));
        kept.get(0).setChallengePoints(300);
        LocalStorage.getInstance().saveFavorites(app, new PlayerBatch(kept, new Date().getTime()), marta);

        new FavoritesTab(marta).toggleFavorite(Robolectric.buildActivity(Activity.class).setup().get());
        // Host.tap clicks the nearest view, from the "Bruno" text upward, that has a click
        // listener.
        Host.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bruno");
        // The profile dialog does not appear at once, so the main looper runs until it shows, for
        // 10 s at most.
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PlayerDialog));
        TextView points = ShadowDialog.getLatestDialog().findViewById(R.id.jugador_perfil_txt_nro_puntos);
        assertEquals("0", points.getText().toString());
    }
}
