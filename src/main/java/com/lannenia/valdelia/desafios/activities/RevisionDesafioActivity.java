/*
 * Shows a received challenge for review as a swipeable pager with one page per character of the
 * challenge's letters, each page a ChallengeView over the shared static challenge. onCreate loads
 * the challenge from the "desafio" extra and builds the listener, and the first onStart builds the
 * pager. The listener moves to the next page, or on accept saves the challenge locally, sends the
 * current player's correction and closes. Between onResume and onPause the activity is on the
 * default EventBus, where handlers show toasts, ask ChallengeService to refresh challenges, or
 * swap in a corrected local copy and redraw the pages.
 */
package com.lannenia.valdelia.desafios.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.view.commons.ToastHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import facebook.FacebookConfig;
import connection.Connection;
import app.core.IdGenerator;
import events.CorreccionPalabraEvent;
import events.DesafioCorregibleEvent;
import events.DesafioCreadoEvent;
import events.DesafioGanadoEvent;
import events.DesafioGuardadoEvent;
import events.DesafioInexistenteEvent;
import events.DesafioNoCorregibleEvent;
import events.DesafioSinFrutasEvent;
import events.DesafioTerminadoEvent;
import events.DesafioVencidoEvent;
import events.ShowKeyboardEvent;
import app.model.Game;
import app.model.Player;
import app.model.Table;
import app.model.ValidatedWord;
import app.service.ChallengeService;
import app.service.GameApi;
import app.wordreport.ChallengeView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RevisionDesafioActivity extends FragmentActivity {

    /**
     * Static so the static LetterFragment and the adapter can read it. It is set from the intent
     * in onCreate and replaced on a word-correction event, and it is shared by every instance of
     * this activity.
     */
    protected static Game currentChallenge;
    /**
     * Each page attaches this in onCreateView, so it must be assigned in onCreate before onStart
     * builds the pager and its pages.
     */
    private static ChallengeView.ChallengeListener clickListener;   
    private ViewPager viewPager;
    private LetterPagerAdapter pagerAdapter;
    /**
     * These hold one percent of the screen's shorter side (unidadSmall) and longer side
     * (unidadLarge), recomputed on each start.
     */
    private float unidadSmall;
    private float unidadLarge;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCorreccionPalabraEvent(CorreccionPalabraEvent event) {
        ToastHelper.showCorrectionNotice(getApplicationContext(), event);

        Game newChallenge = ChallengeService.getInstance().getLocalChallenge(getApplicationContext(), event.getChallengeId());
        Player currentPlayer = GameApi.getInstance().getCurrentPlayer(getApplicationContext());

        //busco las palabras que a mismo le corrigieron
        List<ValidatedWord> wordsCorrectedByMe = currentChallenge.getAnswersOf(currentPlayer);

        if (newChallenge != null) {
            currentChallenge = newChallenge;
            currentChallenge.applyValidations(wordsCorrectedByMe);

            // These are the pages the state adapter currently keeps alive, and each redraws from
            // the new static challenge.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();

            for (Fragment fragment : fragments) {
                ((LetterFragment) fragment).refreshView();
            }
        }
        else {
            Log.w("RevisionActivity", "no se encontró el desafío localmente");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any content view is set, which happens later in onStart.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before the listener and pages are built, because both read currentChallenge.
        loadChallengeFromIntent();

        clickListener = new ChallengeView.ChallengeListener() {
            @Override
            public void onChanged(Table cell, boolean newState) {

            }

            @Override
            public void onNext() {
                // The next button is hidden on the last letter's page (see onCreateView), so this
                // is normally reached only from earlier pages.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }

            @Override
            public void onAccept(Game challange) {
                Player currentPlayer = GameApi.getInstance().getCurrentPlayer(getApplicationContext());

                // Order matters: the challenge gets a fresh Connection, is saved locally, the
                // correction built for the current player is sent, and only then does the activity
                // finish.
                challange.setConnection(new Connection());
                ChallengeService.getInstance().saveLocalChallenge(getApplicationContext(),
                        challange);
                ChallengeService.getInstance().sendCorrection(RevisionDesafioActivity.this,
                        challange.buildSubmission(currentPlayer));
                finish();
            }
        };

        // Results of flows started here come back through onActivityResult, which forwards them to
        // the same FacebookConfig.
        FacebookConfig.getInstance().init(this);

    }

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
    public void onDesafioGuardadoEvent(DesafioGuardadoEvent event) {
        // A saved challenge shows no toast and only triggers a refresh.
        ChallengeService.getInstance().refreshChallenge(event.getChallengeId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioInexistenteEvent(
            DesafioInexistenteEvent e) {

        // The resource string is a format pattern, and the challenge's name fills its placeholder.
        ToastHelper.showAlert(getApplicationContext(), String.format(
                        getApplicationContext().getResources().getString(R.string.desafio_no_existe),
                        e.getChallenge().getName()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioNoCorregibleEvent(DesafioNoCorregibleEvent event) {

        ToastHelper.showAlert(getApplicationContext(), String.format(getApplicationContext().getResources()
                .getString(R.string.desafio_cerro_correcciones),event.getChallenge().getName()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioSinFrutasEvent(DesafioSinFrutasEvent e) {

        // The event builds its own message text from the context.
        ToastHelper.showIcon(getApplicationContext(),
                e.getMessage(getApplicationContext()), R.drawable.fruta_128);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioTerminadoEvent(DesafioTerminadoEvent event) {

        ToastHelper.showChallengeEnded(getApplicationContext(), event);
        ChallengeService.getInstance().refreshChallenge(event.getChallengeId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioVencidoEvent(DesafioVencidoEvent e) {

        ToastHelper.showIcon(getApplicationContext(), String.format(getApplicationContext().getResources()
                .getString(R.string.desafio_expiro),e.getChallenge().getName()), R.drawable.timer_256);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowKeyboard(ShowKeyboardEvent event) {
        // To show the keyboard, the work is posted to the view's queue so focus and the soft
        // keyboard are requested after pending view work. To hide it, the focused view's window
        // token is used, and nothing happens when no view has focus.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (event.isShow()) {
            if (event.getView() != null) {
                event.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        event.getView().requestFocusFromTouch();
                        imm.showSoftInput(event.getView(), 0);
                    }
                });
            }
        }
        else {
            final View v = getCurrentFocus();
            if (v != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded, whatever its request code.
        FacebookConfig.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The app's current-activity reference is cleared only if it still points here. A newer
        // activity that registered itself in its own onResume is left in place.
        releaseChallengeIfCurrent();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ValdeLiaApp.getInstance().setRefreshMode(4);
        // This pairs with the register in onResume. EventBus throws if the same subscriber is
        // registered twice, so the two calls must stay balanced.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Released in onDestroy through releaseChallengeIfCurrent.
        ValdeLiaApp.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Example: a 1080x1920 portrait screen gives small 10.8 and large 19.2. A 1920x1080
        // landscape screen first gives 19.2, which exceeds 10.8, so the values are swapped to the
        // same 10.8 and 19.2.
        unidadSmall = getResources().getDisplayMetrics().widthPixels / 100f;
        unidadLarge = getResources().getDisplayMetrics().heightPixels / 100f;
        

        if (unidadSmall > getResources().getDisplayMetrics().heightPixels / 100f){
            unidadSmall = getResources().getDisplayMetrics().heightPixels / 100f;
            unidadLarge = getResources().getDisplayMetrics().widthPixels / 100f;
        }


        // The pager is built once, on the first start, with one page per character of the
        // challenge letters.
        if (viewPager != null) {
            // On later starts the existing pager and its pages are kept, and only the units above
            // are recomputed.
            return;
        }
        pagerAdapter = new LetterPagerAdapter(getSupportFragmentManager());
        viewPager = new ViewPager(this);
        // FragmentStatePagerAdapter adds its page fragments into the container by id, so the pager
        // needs one.
        viewPager.setId(IdGenerator.idFor("viewPagerRevisionDesafio"));
        viewPager.setAdapter(pagerAdapter);

        setContentView(viewPager);

        // The wood background loads asynchronously and is applied when ready. onLoadCleared does
        // nothing, so the drawable stays set on the pager.
        Glide.with(getApplicationContext()).load(R.drawable.madera_media)
                .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(new CustomTarget<Drawable>() {
            @Override
            public void onLoadCleared(Drawable drawable) {

            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                viewPager.setBackground(resource);
            }
        });

        // The review starts on the first letter's page.
        viewPager.setCurrentItem(0);
        setContentView(viewPager);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void loadChallengeFromIntent() {
        // The extra must hold a serialized Game. The adapter and pages read its letters, and the
        // accept action submits it.
        currentChallenge = (Game) getIntent().getSerializableExtra("desafio");
    }

    private void releaseChallengeIfCurrent() {
        if (this.equals(ValdeLiaApp.getInstance().getCurrentActivity())) {
            ValdeLiaApp.getInstance().setCurrentActivity(null);
        }
    }

    /**
     * Each position indexes one character of the current challenge's letters string.
     */
    public class LetterPagerAdapter extends FragmentStatePagerAdapter {

        public LetterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Example: with letters "MAR", position 1 gets the argument "A".
            bundle.putString("letra", Character.toString(currentChallenge.getLetters().charAt(position)));

            Fragment fragment = new LetterFragment();
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public int getCount() {
            // An empty letters string gives a pager with zero pages.
            return currentChallenge.getLetters().length();
        }

    }

    /**
     * Static, so the framework can recreate it without an outer activity instance. It reads the
     * outer static challenge and listener instead.
     */
    public static class LetterFragment extends Fragment {

        private ChallengeView letterView;

        public void refreshView() {
            // Requires onCreateView to have run, because that is where letterView is created.
            letterView.setDesafio(currentChallenge);
            letterView.restart();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            String letter = null;

            Bundle bundle = getArguments();
            if (bundle != null) {
                letter = bundle.getString("letra");
            }

            // The last argument is true only when the challenge's connection id is 3.
            letterView = new ChallengeView(getContext(), letter, currentChallenge, currentChallenge.getConnection().getId() == 3);

            letterView.setCLickListener(clickListener);

            // on the last letter only the accept action is offered
            if (currentChallenge.getLetters().charAt(currentChallenge.getLetters().length() - 1) == letter.charAt(0)) {
                // The page's letter is compared with the last character of letters. With "MAR",
                // the "R" page shows the accept tick and hides next, while "M" and "A" show next.
                letterView.setTickVisible(true);
                letterView.setNextVisible(false);
            }
            else {
                letterView.setTickVisible(false);
                letterView.setNextVisible(true);
            }

            return letterView;
        }

    }

}
