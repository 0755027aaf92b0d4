/*
 * Runs an animated letter draw on three card images stacked in the center. Each round the cards
 * cycle through random letters from a pool until a stop is requested. The first card to finish its
 * current pass after that shows the provider's chosen letter, plays a zoom-and-rotate exit and
 * reports the end of the round. startRound starts the cycle and requestStop only sets a flag that
 * the animation-end callbacks read. The stopRequested and finalPhase flags decide whether a card
 * loops, reveals or stops, and all sizes are in hundredths of the screen's shorter side.
 */
package com.lannenia.valdelia.lan.view.sorteo;

import app.mode.ActivityCallbacks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.Glide;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.core.SoundManager;
import app.core.OrbitAnimation2;
import app.core.ThemeResources;
import app.core.IdGenerator;

public class SorteoLetterView extends RelativeLayout implements ActivityCallbacks {
    /**
     * Card width and height in units of scale, so 66 means 66% of the shorter screen side; for
     * example 66 × 10.8 gives (int) 712.8 = 712 pixels on a 1080-pixel-wide portrait screen.
     */
    private static int cardSize=66;

    /**
     * Maps each uppercase letter A–Z to its card image; any other string, such as a lowercase
     * letter, gets null back from get, so the pool and the provider's letter are looked up by
     * these exact keys.
     */
    private static Map<String, Integer> letterImages = new HashMap<String, Integer>() {
        {
            put("A", R.drawable.letra_a_320);
            put("B", R.drawable.letra_b_320);
            put("C", R.drawable.letra_c_320);
            put("D", R.drawable.letra_d_320);
            put("E", R.drawable.letra_e_320);
            put("F", R.drawable.letra_f_320);
            put("G", R.drawable.letra_g_320);
            put("H", R.drawable.letra_h_320);
            put("I", R.drawable.letra_i_320);
            put("J", R.drawable.letra_j_320);
            put("K", R.drawable.letra_k_320);
            put("L", R.drawable.letra_l_320);
            put("M", R.drawable.letra_m_320);
            put("N", R.drawable.letra_n_320);
            put("O", R.drawable.letra_o_320);
            put("P", R.drawable.letra_p_320);
            put("Q", R.drawable.letra_q_320);
            put("R", R.drawable.letra_r_320);
            put("S", R.drawable.letra_s_320);
            put("T", R.drawable.letra_t_320);
            put("U", R.drawable.letra_u_320);
            put("V", R.drawable.letra_v_320);
            put("W", R.drawable.letra_w_320);
            put("X", R.drawable.letra_x_320);
            put("Y", R.drawable.letra_y_320);
            put("Z", R.drawable.letra_z_320);
        }};
    protected LetterProvider provider;
    private List<String> letters;
    private Animation zoomInRotateAnimation;


    private final ImageView[] cardViews = {null, null, null};
    /**
     * stopRequested is set by requestStop and consumed by the first card that ends a pass
     * afterwards; finalPhase then stays true for the rest of the round, so the other cards stop
     * looping instead of also revealing.
     */
    private boolean stopRequested, finalPhase;

    /**
     * Length of one shuffle pass in milliseconds; the reveal pass uses half of it and the start
     * offsets are thirds of it.
     */
    int durationMs = 800;

    @SuppressLint({"NewApi", "InlinedApi"})
    public SorteoLetterView(Context context){
        super(context);
        random = new Random();
        soundManager = SoundManager.getInstance();
        // scale ends up as the shorter screen side / 100 and heightUnit as the longer side / 100
        // in either orientation: on a 1920 × 1080 landscape screen scale starts at 19.2, exceeds
        // 10.8, and the two become 10.8 and 19.2.
        scale=getResources().getDisplayMetrics().widthPixels/100f;
        heightUnit=getResources().getDisplayMetrics().heightPixels/100f;
        if (scale>getResources().getDisplayMetrics().heightPixels/100f) {
            scale=getResources().getDisplayMetrics().heightPixels/100f;
            heightUnit=getResources().getDisplayMetrics().widthPixels/100f;
        }
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        // The view's height is forced to the longer screen side, 100 heightUnits.
        getLayoutParams().height=(int)(100f*heightUnit);
        for (int i=0;i< cardViews.length;i++){
            cardViews[i]=new ImageView(context);
            cardViews[i].setId(IdGenerator.nextId());
            addView(cardViews[i]);
            // addView has already given the card RelativeLayout params, so they can be cast and
            // edited in place.
            RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) cardViews[i].getLayoutParams();
            cardParams.width = (int) (cardSize*scale);
            cardParams.height = (int) (cardSize*scale);
            cardParams.addRule(CENTER_VERTICAL);
            cardParams.addRule(CENTER_HORIZONTAL);
            cardViews[i].setLayoutParams(cardParams);
        }
        zoomInRotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in_rotate);
        // The drum-roll sound is loaded once and replayed through soundId at the start of every
        // round.
        soundId = soundManager.loadSound(context, R.raw.redoble_min);
    }

    private Random random;
    private SoundManager soundManager;
    protected float scale;
    private float heightUnit;

    // Shows random letters on the card until a stop is requested, then reveals the drawn letter.
    protected void dealCard(int order, final int index){
        List<String> letters=this.letters;
        // Each pass picks uniformly from the pool, which also holds the chosen letter appended by
        // startRound; an empty pool makes nextInt throw.
        String letter= letters.get(random.nextInt(letters.size()));
        cardViews[index].setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(getContext()).load(letterImages.get(letter)).into(cardViews[index]);
        // With heightUnit 19.2 and scale 10.8 the arguments are 1920, -60, 60, 0, (int)(19.2 × 94)
        // = 1804, 712 and 712, since cardSize / 1.5 is 44.
        Animation animation = new OrbitAnimation2(heightUnit * 100f, -60, 60, 0, (int) (heightUnit * (50.0 + (cardSize / 1.5))), (int) (cardSize * scale), (int) (cardSize * scale));
        animation.setDuration(durationMs);
        // Staggers the first pass: 800 / 3 is 266 in integer division, so orders 0, 1 and 2 start
        // at 0, 266 and 532 ms; later passes are dealt with order 0 and start at once.
        animation.setStartOffset(durationMs / cardViews.length*order);

        cardViews[index].startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The image is cleared after every pass, so a card that stops looping in the final
                // phase is left blank.
                cardViews[index].setImageDrawable(null);
                if (finalPhase==false) {
                    if (stopRequested==false){
                        dealCard(0, index);
                    }else{
                        // Clearing the flag and entering the final phase before revealing makes
                        // this card the only one to reveal; cards that finish later see finalPhase
                        // and simply stop.
                        stopRequested=false;
                        finalPhase=true;
                        revealCard(index);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }




    /**
     * Shows the provider's letter on a shorter pass (-60 to 30, half duration, no offset), then
     * chains the zoom-and-rotate exit; when that ends the card is hidden and onRoundFinished is
     * called.
     */
    protected void revealCard(final int index){
        String letter = provider.getLetter();
        cardViews[index].setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(getContext()).load(letterImages.get(letter)).into(cardViews[index]);
        Animation animation = new OrbitAnimation2(heightUnit*100f, -60,30,0,(int)(heightUnit*(50.0+(cardSize/1.5))), (int)(cardSize*scale), (int)(cardSize*scale));
        animation.setDuration(durationMs/2);
        animation.setStartOffset(0);
        cardViews[index].startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // The shared zoom animation gets a new listener here, so its end is reported for
                // the card currently revealing.
                zoomInRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        cardViews[index].setVisibility(INVISIBLE);
                        provider.onRoundFinished();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                cardViews[index].startAnimation(zoomInRotateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private boolean rondasVisibles;

    /**
     * Appends the chosen letter to the pool so it can also show up while shuffling, resets both
     * flags, makes all three cards visible again since the reveal hides one, and deals them
     * staggered; round and totalRounds only feed the banner text.
     */
    public void startRound(int round, int totalRounds){
        letters=provider.getLetters();
        letters.add(provider.getLetter());
        soundManager.playSound(soundId, false);
        stopRequested=false;
        finalPhase=false;
        cardViews[0].setVisibility(VISIBLE);
        cardViews[1].setVisibility(VISIBLE);
        cardViews[2].setVisibility(VISIBLE);
        dealCard(0, 0);
        dealCard(1, 1);
        dealCard(2, 2);
        // The banner plays only after setRondasVisibles(true) has built the text view and its
        // animation.
        if (rondasVisibles&&rondaText!=null&&rondaAnimation!=null){
            rondaText.setText(String.format(getResources().getString(R.string.ronda_x_de_Y), round, totalRounds));
            rondaText.startAnimation(rondaAnimation);
        }

    };

    private int soundId;

    private AutoResizeTextView rondaText;
    private Animation rondaAnimation;

    /**
     * Passing true builds a one-line banner 60 × 15 scale units, centered at the top with the
     * margin from getRondaTopMargin, shown when its drop animation starts and hidden when it ends;
     * passing false only clears the flag.
     */
    public void setRondasVisibles(boolean rondasVisibles) {
        this.rondasVisibles=rondasVisibles;
        if (rondasVisibles==true) {
            rondaText = new AutoResizeTextView(getContext());
            rondaText.setId(IdGenerator.nextId());
            rondaText.setWidth((int) (60 * scale));
            rondaText.setHeight((int) (15 * scale));
            rondaText.setMaxLines(1);
            rondaText.setPadding((int) (5 * scale), 0, (int) (5 * scale), (int) (1 * scale));
            rondaText.setText("Ronda x de y");
            rondaText.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
            rondaText.setTextColor(ThemeResources.getInstance().getGreenColor());
            rondaText.setGravity(Gravity.CENTER);
            rondaText.setVisibility(INVISIBLE);
            addView(rondaText);
            // The paper background arrives asynchronously and is applied when ready; until then
            // the banner has no background.
            Glide.with(this).load(R.drawable.papel_rect_ver_200).into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    rondaText.setBackground(resource);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rondaText.getLayoutParams();
            layoutParams.width = (int) (60 * scale);
            layoutParams.height = (int) (15 * scale);
            layoutParams.addRule(CENTER_HORIZONTAL);
            layoutParams.addRule(ALIGN_PARENT_TOP);
            layoutParams.setMargins(0, getRondaTopMargin(), 0, (int) (10 * scale));
            rondaText.setLayoutParams(layoutParams);
            rondaAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bajando_ronda);
            rondaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    rondaText.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rondaText.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Extra top margin for the banner; subclasses can override it, and the base view places the
     * banner flush at the top.
     */
    protected int getRondaTopMargin() {
        return 0;
    }

    /**
     * The lifecycle callbacks do nothing, so the sound and animations are not paused here.
     */
    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    /**
     * getLetter is the drawn letter, read in startRound and again at reveal; getLetters is the
     * shuffle pool that startRound appends to; onRoundFinished follows the end of the reveal
     * animation.
     */
    public interface LetterProvider{
        String getLetter();
        List<String> getLetters();
        void onRoundFinished();
    }



    /**
     * Only raises a flag; shuffling continues until some card ends its current pass, up to 800 ms
     * later, and that card reveals.
     */
    public void requestStop() {
        stopRequested=true;
    }

    public void setProvider(LetterProvider provider) {
        this.provider=provider;
    }
}
