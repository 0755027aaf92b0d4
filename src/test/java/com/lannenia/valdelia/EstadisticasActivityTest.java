/*
 * Checks that the statistics screen shows the counters MedalDialog keeps. The round and fast-round
 * counts are read before being raised, so values left by earlier runs don't affect the expected
 * numbers. Two rounds, one fast round and 25 points are added before the activity starts.
 */
package com.lannenia.valdelia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.game2.MedalDialog;

@RunWith(RobolectricTestRunner.class)
public class EstadisticasActivityTest {

    @Test
    public void showsTheCountersTheRoundsLeft() {
        Context context = RuntimeEnvironment.getApplication();
        long rounds = MedalDialog.getJug(context), fast = MedalDialog.getFlash(context);
        MedalDialog.addJug(context);
        MedalDialog.addJug(context);
        MedalDialog.addFlash(context);
        MedalDialog.addPun(context, 25);

        Activity stats = Robolectric.setupActivity(EstadisticasActivity.class);

        assertEquals(String.valueOf(rounds + 2), text(stats, R.id.nroJugadas));
        assertEquals(String.valueOf(fast + 1), text(stats, R.id.nroRapido));
        // The percentage is fast rounds over played rounds times 100, with two decimals; for
        // example, from counts of 0 and 0 it becomes 1 * 100 / 2, shown as "50.00%".
        assertEquals(String.format("%.2f", (fast + 1) * 100f / (rounds + 2)) + "%", text(stats, R.id.porcentajeRapido));
        // The points are compared with whatever getPun returns after the 25 are added, not with a
        // sum worked out here.
        assertEquals(String.valueOf(MedalDialog.getPun(context)), text(stats, R.id.nroPuntaje));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
