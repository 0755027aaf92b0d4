package com.lannenia.valdelia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ScrollView;

import app.game2.MedalDialog;
import stats.EffectivenessView;

/**
 * The player's lifetime LAN statistics, as MedalDialog keeps them: rounds played, fastest and
 * won rounds with their share of the rounds, games won, points and rounds with one, two or three
 * medals.
 */
public class EstadisticasActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is allowed here because setContentView has not been called yet.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The counts are read through the application context; the views are built with the
        // activity.
        Context context = getApplicationContext();
        long rounds = MedalDialog.getJug(context);
        EffectivenessView stats = new EffectivenessView(this);
        stats.setNroJugadas(rounds);
        stats.setNroGanadorABC(MedalDialog.getAbc(context));
        stats.setNroMasRapido(MedalDialog.getFlash(context));
        stats.setNroRondasGanadas(MedalDialog.getRounds(context));
        // Shares of the rounds played, 0 before the first one.
        stats.setPorcentajeMasRapido(rounds > 0 ? MedalDialog.getFlash(context) * 100f / rounds : 0);
        stats.setPorcentajeRondasGanadas(rounds > 0 ? MedalDialog.getRounds(context) * 100f / rounds : 0);
        stats.setNroPuntaje(MedalDialog.getPun(context));
        stats.setNroUnaMedalla(MedalDialog.getUna(context));
        stats.setNroDosMedallas(MedalDialog.getDosm(context));
        stats.setNroTresMedallas(MedalDialog.getTresm(context));

        ScrollView scroll = new ScrollView(this);
        scroll.addView(stats);
        scroll.setBackgroundResource(R.drawable.madera_media);
        setContentView(scroll);
    }
}
