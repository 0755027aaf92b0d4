/*
 * A card view that shows one GameMode. It inflates a layout resource, finds its child views, fills
 * them with the mode's images, colours and title, and sizes every part in units of one percent of
 * the shorter screen side. refresh reapplies the mode's look after the card is built. showJoining,
 * showMaintenance and setCantidadJugadores swap the small icon and the text beside it. Building
 * ends by starting a rotation animation that restarts itself when it ends.
 */
package app.mode;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeCircularTextView;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.utils.CircularTextView;

import app.core.ThemeResources;
import com.bumptech.glide.Glide;

public class ModeCardView extends RelativeLayout {

    /**
     * The card's images, colours, title and player count all come from this object.
     */
    private GameMode mode;
    private ImageView backgroundImage;
    private CircularTextView timerView;
    /**
     * One percent of the shorter screen side, in pixels, and the unit for every size below.
     * Example: a 1080 by 1920 screen gives 10.8, so the 33-unit card is about 356 px square.
     */
    private float scale;
    private RelativeLayout opponentContainer;
    private ImageView labelBackground, roundsIcon;
    private RelativeLayout cardWrapper;
    private AutoResizeCircularTextView languageLabel;
    private AutoResizeTextView roundsLabel;

    public ModeCardView(Context context, GameMode mode) {
        super(context);
        this.mode = mode;
        this.scale = getResources().getDisplayMetrics().widthPixels / 100f;
        if (this.scale > getResources().getDisplayMetrics().heightPixels / 100f) {
            this.scale = getResources().getDisplayMetrics().heightPixels / 100f;
        }
        buildLayout();
    }

    /**
     * Starts at -3 degrees and restarts the same animation from onAnimationEnd, so the wobble
     * loops with nothing in this class to stop it.
     */
    private void startWobble() {
        cardWrapper.setRotation(-3);
        final Animation anim = AnimationUtils
                .loadAnimation(getContext().getApplicationContext(),
                        R.anim.microrotacion);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cardWrapper.startAnimation(anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        cardWrapper.startAnimation(anim);
    }

    private void buildLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views to the card, so the lookups
        // below search inside it.
        View view = inflater.inflate(R.layout.juego_modo_snipet, this);

        final Typeface tf = ThemeResources.getInstance().getNunitoTypeface(getContext());

        RelativeLayout contanerLayout = (RelativeLayout) view
                .findViewById(R.id.desafio_contaniner);
        cardWrapper = (RelativeLayout) view
                .findViewById(R.id.desafio_container_wrapper);
        opponentContainer = (RelativeLayout) view
                .findViewById(R.id.desafio_desafiador_img);
        RelativeLayout labelLayout = (RelativeLayout) view
                .findViewById(R.id.desafio_label_container);

        backgroundImage = (ImageView) view
                .findViewById(R.id.desafio_back_img);

        roundsIcon = (ImageView) view
                .findViewById(R.id.desafio_rondas_img);

        labelBackground = (ImageView) view
                .findViewById(R.id.desafio_label_fondo);
        languageLabel = (AutoResizeCircularTextView) view
                .findViewById(R.id.desafio_idioma_label);
        roundsLabel = (AutoResizeTextView) view
                .findViewById(R.id.desafio_rondasLabel);
        timerView = (CircularTextView) view
                .findViewById(R.id.desafio_t_restante);

        labelBackground.setScaleType(ImageView.ScaleType.FIT_XY);

        Glide.with(getContext().getApplicationContext())
                .load(mode.getButtonImage())
                .into(backgroundImage);

        Glide.with(getContext().getApplicationContext()).load(R.drawable.timer_64)
                .into(roundsIcon);
        roundsIcon.setScaleType(ImageView.ScaleType.FIT_XY);

        Glide.with(getContext().getApplicationContext()).load(mode.getBackgroundImage())
                .into(labelBackground);

        // INVISIBLE rather than GONE keeps the label's space, so the layout stays the same whether
        // or not the mode is networked.
        if (!mode.isNetworked()) {

            labelLayout.setVisibility(View.INVISIBLE);
        }

        labelLayout.getLayoutParams().width = (int) (32 * scale);
        labelLayout.getLayoutParams().height = (int) (10 * scale);
        cardWrapper.getLayoutParams().width = (int) (33 * scale);
        cardWrapper.getLayoutParams().height = (int) (33 * scale);

        contanerLayout.getLayoutParams().width = (int) (33 * scale);
        contanerLayout.getLayoutParams().height = (int) (40 * scale);
        ImageView icon = mode.createIcon(getContext());
        // addView without params gives the icon the RelativeLayout's default LayoutParams, which
        // is why the cast that follows holds.
        opponentContainer.addView(icon);
        ((RelativeLayout.LayoutParams) icon.getLayoutParams())
                .addRule(RelativeLayout.CENTER_IN_PARENT);

        icon.setScaleType(ImageView.ScaleType.FIT_XY);

        icon.getLayoutParams().width = (int) (20 * scale);
        icon.getLayoutParams().height = (int) (20 * scale);

        roundsIcon.getLayoutParams().width = (int) (8 * scale);
        roundsIcon.getLayoutParams().height = (int) (8 * scale);
        ((RelativeLayout.LayoutParams) roundsIcon.getLayoutParams())
                .setMargins((int) (1 * scale), 0, (int) (1 * scale), 0);

        labelBackground.getLayoutParams().width = (int) (32 * scale);
        labelBackground.getLayoutParams().height = (int) (10 * scale);
        // refresh needs every view above already found, since it also colours the labels and the
        // timer. The player-count text it sets is replaced by the loading string further down.
        refresh();

        // Radius 0.28 of the card width, centred at half the width. At scale 10.8 that is a radius
        // of about 100 px centred at 178 px.
        languageLabel.setRadius((float) (33 * scale * 0.28));
        languageLabel.setcX((float) (33 * scale * 0.5));
        languageLabel.setcY((float) (33 * scale * 0.5));

        languageLabel.getLayoutParams().width = (int) (33 * scale);
        languageLabel.getLayoutParams().height = (int) (28 * scale);
        languageLabel.setPadding(0, 0, 0, (int) (22 * scale));

        languageLabel.setMinTextSize(1);
        languageLabel.setTypeface(tf);
        languageLabel.setTextColor(mode.getAccentColor());
        languageLabel.setText(mode.getTitle(getContext()));

        ((RelativeLayout.LayoutParams) languageLabel.getLayoutParams())
                .setMargins(0, -(int) (2 * scale), 0, 0);

        roundsLabel.getLayoutParams().width = (int) (20 * scale);
        roundsLabel.getLayoutParams().height = (int) (8 * scale);

        roundsLabel.setTypeface(tf);

        roundsLabel.setMinTextSize(0);
        roundsLabel.setTextColor(mode.getAccentColor());
        roundsLabel.setText(getResources().getString(R.string.cargando));

        timerView.getLayoutParams().width = (int) (33 * scale);
        timerView.getLayoutParams().height = (int) (37 * scale);
        timerView.setPadding(0, (int)  (11*scale), 0,  (int) (22*scale));
        timerView.setRadius((float) (33*scale*.4));
        timerView.setHeight((int)(5 * scale));
        timerView.setcX((float) (33*scale*.5));
        timerView.setcY((float) (33*scale*.5));
        timerView.setSentidoReloj(false);
        // Pixel units make the text grow with the card: 4.5 units is 48.6 px at scale 10.8.
        timerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4.5f * scale);
        timerView.setTypeface(tf);
        timerView.setTextColor(mode.getAccentColor());

        ((RelativeLayout.LayoutParams) timerView
                .getLayoutParams()).setMargins(-(int) (9 * scale), 0, 0,
                (int) (4 * scale));
        // Starts last, after cardWrapper has its size.
        startWobble();
    }

    /**
     * Reapplies everything the mode decides: the two images, the text colours and the max-player
     * count shown as label text. The rounds icon is left as it is.
     */
    public void refresh() {

        Glide.with(getContext().getApplicationContext())
                .load(mode.getButtonImage())
                .into(backgroundImage);

        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        backgroundImage.getLayoutParams().width = (int) (33 * scale);
        backgroundImage.getLayoutParams().height = (int) (33 * scale);
        Glide.with(getContext().getApplicationContext())
                .load(mode.getBackgroundImage())
                .into(labelBackground);
        languageLabel.setTextColor(mode.getAccentColor());
        roundsLabel.setTextColor(mode.getAccentColor());
        roundsLabel.setText("" + mode.getMaxPlayers());
        timerView.setTextColor(mode.getAccentColor());
    }

    /**
     * Puts back the timer icon that showMaintenance and setCantidadJugadores replace, and shows
     * the joining text.
     */
    public void showJoining() {
        Glide.with(getContext().getApplicationContext()).load(R.drawable.timer_64)
                .into(roundsIcon);
        roundsLabel.setText(getResources().getString(R.string.entrando_live));
    }

    public void showMaintenance() {
        Glide.with(getContext().getApplicationContext())
                .load(R.drawable.remove_gray)
                .into(roundsIcon);
        roundsLabel.setText(getResources().getString(R.string.en_mantenimiento));
    }

    /**
     * Swaps in the users icon and shows the count followed by a space, overwriting the max-player
     * text that refresh set.
     */
    public void setCantidadJugadores(int cantidad) {

        Glide.with(getContext().getApplicationContext())
                .load(R.drawable.users_128_)
                .into(roundsIcon);

        roundsLabel.setText("" + cantidad + " ");
    }
}
