/*
 * Robolectric test of the challenge ranking: two players are logged in through Host, one scores by
 * playing and correcting a challenge, and the ranking must list her first with each player's
 * points in the text that follows the name.
 */
package com.lannenia.valdelia.desafios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import com.lannenia.valdelia.Host;
import com.lannenia.valdelia.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankingDesafiosActivityTest {

    @Test
    public void theRankingListsThePlayersByTheirPoints() throws Exception {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        Host.login("Rosa");
        // Rita plays a challenge of her own with one word and corrects it: the stand-in scores it.
        Host.playChallenge(Host.login("Rita"), "Arroz con leche");

        ActivityController<RankingDesafiosActivity> ranking = Robolectric.buildActivity(RankingDesafiosActivity.class).setup();
        View root = ranking.get().getWindow().getDecorView();
        // Every page (weekly first) lists the players, each followed by his points.
        assertTrue(Host.idleUntil(() -> Host.texts(root).contains("Rosa")));
        List<String> rows = Host.texts(root);
        // The texts come in view order, so a lower index means higher on the page.
        assertTrue(rows.toString(), rows.indexOf("Rita") < rows.indexOf("Rosa"));
        // Rita's one corrected word gives 10 points; Rosa played nothing and shows 0.
        assertEquals("10 " + app.getString(R.string.puntos), rows.get(rows.indexOf("Rita") + 1));
        assertEquals("0 " + app.getString(R.string.puntos), rows.get(rows.indexOf("Rosa") + 1));
        // Closed, so the other pages' answers that come after the test draw nothing in the next one.
        ranking.pause().stop().destroy();
    }
}
