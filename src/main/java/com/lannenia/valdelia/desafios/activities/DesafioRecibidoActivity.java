/*
 * Shows a challenge the player received, read from the serializable "desafio" extra. onStart
 * builds a DesafioRecibidoView whose listener handles both user actions: play checks the fruit
 * count, hides the view and opens JuegoDesafioActivity with the same game, and challengePlayer
 * loads a player by id for the view. Event-bus handlers run only between onResume and onPause;
 * they show toasts and refresh the affected challenge through ChallengeService.
 */
package com.lannenia.valdelia.desafios.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import app.callback.HttpRequestTask;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.view.commons.ToastHelper;

import app.model.Game;
import app.model.Player;

import events.DesafioCorregibleEvent;
import events.DesafioCreadoEvent;
import events.DesafioGanadoEvent;
import events.DesafioGuardadoEvent;
import events.DesafioInexistenteEvent;
import events.DesafioNoCorregibleEvent;
import events.DesafioSinFrutasEvent;
import events.DesafioTerminadoEvent;
import events.DesafioVencidoEvent;
import events.CorreccionPalabraEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.service.ChallengeService;
import app.service.GameApi;

import app.ui.desafio.DesafioRecibidoView;

public class DesafioRecibidoActivity extends Activity {
    /**
     * Read from the intent on every onStart; it is null when the extra is missing.
     */
    protected Game desafio;
    /**
     * Replaced with a new view on every onStart; play and onBackPressed act on the current one.
     */
    private DesafioRecibidoView view;

    /**
     * The app-wide current activity is cleared only if it still points to this one, so a newer
     * activity is not unset.
     */
    private void clearCurrentActivity() {
        if (this.equals(ValdeLiaApp.getInstance().getCurrentActivity()))
            ValdeLiaApp.getInstance().setCurrentActivity(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Each challenge event shows a toast and asks ChallengeService to refresh that challenge by
     * id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCorregibleEvent(DesafioCorregibleEvent event) {
        ToastHelper.showChallengeFix(getApplicationContext(), event);
        ChallengeService.getInstance().refreshChallenge(event.getChallengeId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCreadoEvent(DesafioCreadoEvent event) {
        ToastHelper.showChallengeSent(getApplicationContext(), event.getPlayerName(), null);
        ChallengeService.getInstance().refreshChallenge(event.getChallengeId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioGanadoEvent(DesafioGanadoEvent event) {
        ToastHelper.showChallengeWon(getApplicationContext(), event);
        ChallengeService.getInstance().refreshChallenge(event.getChallengeId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioTerminadoEvent(DesafioTerminadoEvent event) {
        ToastHelper.showChallengeEnded(getApplicationContext(), event);
        ChallengeService.getInstance().refreshChallenge(event.getChallengeId());
    }

    @Override
    protected void onDestroy() {
        clearCurrentActivity();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with register in onResume, so events arrive only while the screen is in the
        // foreground.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        // Marks this activity as the app's current one; onDestroy clears it through
        // clearCurrentActivity.
        ValdeLiaApp.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();


            // A new view is built on every start, so coming back from another activity replays the
            // entry animation with fresh view state.
            desafio = (Game) getIntent().getSerializableExtra("desafio");

            this.setContentView(view = new DesafioRecibidoView(this, new DesafioRecibidoView.GameListener() {
                public void play() {
                    // A player needs at least one fruit to play; with zero, only a toast is shown
                    // and the view stays.
                    if (GameApi.getInstance().getCurrentPlayer(getApplicationContext()).getFruits() < 1) {
                        ToastHelper.showIcon(getApplicationContext(), getResources().getString(R.string.faltan_frutas), R.drawable.fruta_128);
                        return;
                    }
                    // The game opens only after the hide animation ends. finish() keeps this
                    // screen out of the back stack, and the window transition is turned off.
                    view.hideAnimated(new DesafioRecibidoView.DismissCallback() {
                        @Override
                        public void onHidden() {
                            Intent intent = new Intent(DesafioRecibidoActivity.this, JuegoDesafioActivity.class);

                            intent.putExtra("desafio", desafio);
                            startActivity(intent);
                            finish();
                            DesafioRecibidoActivity.this.overridePendingTransition(0, 0);
                        }
                    });
                }

                @Override
                public void challengePlayer(long playerId, DesafioRecibidoView.PlayerSelectionCallback selectionCallback) {
                    GameApi.getInstance().getPlayerById(playerId, new HttpRequestTask.HttpCallback<Player>() {
                        @Override
                        public void onSuccess(Player result) {
                            selectionCallback.onPlayerSelected(result);
                        }

                        @Override
                        public void onFailure(String message, Exception cause) {
                            ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.jugador_no_obtenido));
                        }
                    });
                }
            }, desafio));

            view.showAnimated();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back waits for the hide animation, then finishes without a window transition.
        view.hideAnimated(new DesafioRecibidoView.DismissCallback() {
            @Override
            public void onHidden() {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCorreccionPalabraEvent(CorreccionPalabraEvent event) {
        ToastHelper.showCorrectionNotice(getApplicationContext(), event);
    }

    /**
     * A saved challenge is refreshed silently, with no toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioGuardadoEvent(DesafioGuardadoEvent event) {
        ChallengeService.getInstance().refreshChallenge(event.getChallengeId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioInexistenteEvent(DesafioInexistenteEvent event) {
        // The message is a format string filled with the challenge's name; the two handlers below
        // and the expiry handler work the same way.
        ToastHelper.showAlert(getApplicationContext(), String.format(getApplicationContext().getResources().getString(R.string.desafio_no_existe), event.getChallenge().getName()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioNoCorregibleEvent(DesafioNoCorregibleEvent event) {
        ToastHelper.showAlert(getApplicationContext(), String.format(getApplicationContext().getResources().getString(R.string.desafio_cerro_correcciones), event.getChallenge().getName()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioSinFrutasEvent(DesafioSinFrutasEvent event) {
        // The text comes from the event itself rather than a string resource with the challenge
        // name.
        ToastHelper.showIcon(getApplicationContext(), event.getMessage(getApplicationContext()), R.drawable.fruta_128);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioVencidoEvent(DesafioVencidoEvent event) {
        ToastHelper.showIcon(getApplicationContext(), String.format(getApplicationContext().getResources().getString(R.string.desafio_expiro), event.getChallenge().getName()), R.drawable.timer_256);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

}
