/*
 * Builds a player's profile card: bind() inflates the profile layout into this vertical
 * LinearLayout. It then adds a player card, favorite and category icons, a last-activity line, and
 * a level label with an optional progress bar, and fills a flipper with two stat panels. Each
 * panel comes from buildModePanel, which reads its numbers only through the ModeStats interface.
 * ChallengeStats and LiveStats adapt the same Player to that interface, one from the
 * challenge-mode getters and one from the live-mode getters. The two mode buttons call
 * showChallengeMode and showLiveMode, which switch the flipper between child 0 and child 1, so
 * those methods depend on bind having created modeFlipper and added the panels in that order.
 */
package app.rating;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.utils.SafeViewFlipper;

import java.util.Date;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.core.IdGenerator;
import app.core.ThemeResources;
import com.bumptech.glide.Glide;
import app.model.Player;
import app.service.GameApi;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Starts empty: the constructor only relaxes clipping, and all visible content appears once bind()
 * runs.
 */
public class PlayerProfileView extends LinearLayout {

    /**
     * Null until bind() runs, which adds the challenge panel before the live panel;
     * showChallengeMode and showLiveMode select children 0 and 1 on the basis that these are those
     * two panels.
     */
    private SafeViewFlipper modeFlipper;
    /**
     * Both are assigned by bind() from the inflated layout. The bar is hidden unless the profile
     * shown is the current player's own and that player is below the last level.
     */
    private TextView levelText;
    private ProgressBar levelBar;

    /**
     * Clipping is off for both children and padding, so children may draw outside their own bounds
     * and over the padding. buildModePanel turns off the same clipping on each panel container,
     * where negative top margins pull text upward.
     */
    public PlayerProfileView(Context context) {
        super(context);
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Supplies every number one mode panel shows, so buildModePanel can draw either mode with the
     * same code. The has* flags decide whether a whole section (weekly trophies, monthly trophies,
     * medals) appears at all. Each count then decides whether its own slot inside a shown section
     * appears, which needs a value above zero.
     */
    interface ModeStats {
        long getGamesPlayed();

        long getWinMedals();

        long getTotalPoints();

        long getMonthBronze();

        long getRoundWinMedals();

        String getModeName(Context ctx);

        long getWeekSilver();

        boolean hasMonthlyTrophies();

        long getWeekBronze();

        boolean hasMedals();

        long getMonthSilver();

        boolean hasWeeklyTrophies();

        long getFastMedals();

        long getRoundsPlayed();

        long getWeekGold();

        long getMonthGold();
    }

    /**
     * Reads the challenge-mode figures from the wrapped Player. The weekly trophy getters map
     * gold, silver and bronze to getTimeSem1, getTimeSem2 and getTimeSem3, and the monthly ones
     * map to getTimeMen1 to getTimeMen3 the same way. The medals flag comes from hasClassicWins.
     */
    class ChallengeStats implements ModeStats {

        /**
         * Kept by reference, and each getter reads the Player at call time. buildModePanel copies
         * the values into text once, so a built panel does not follow later changes to the Player.
         */
        Player player;
        public ChallengeStats(Player p) {
            player =p;
        }

        @Override
        public long getGamesPlayed() {
            return player.getChallengesPlayed();
        }

        @Override
        public long getWinMedals() {
            return player.getChallengesWon();
        }

        @Override
        public long getTotalPoints() {
            return player.getChallengePoints();
        }

        @Override
        public long getMonthBronze() {
            return player.getTimeMen3();
        }

        @Override
        public long getRoundWinMedals() {
            return player.getRoundsWon();
        }

        /**
         * Looked up in the given Context's resources on each call, so the label is in that
         * Context's language.
         */
        @Override
        public String getModeName(Context ctx) {
            return ctx.getResources().getString(R.string.modo_desafio);
        }

        @Override
        public long getWeekSilver() {
            return player.getTimeSem2();
        }

        @Override
        public boolean hasMonthlyTrophies() {
            return player.hasMonthlyTimes();
        }

        @Override
        public long getWeekBronze() {
            return player.getTimeSem3();
        }

        @Override
        public boolean hasMedals() {
            return player.hasClassicWins();
        }

        @Override
        public long getMonthSilver() {
            return player.getTimeMen2();
        }

        @Override
        public boolean hasWeeklyTrophies() {
            return player.hasWeeklyTimes();
        }

        @Override
        public long getFastMedals() {
            return player.getQuickCount();
        }

        @Override
        public long getRoundsPlayed() {
            return player.getRoundsPlayed();
        }

        @Override
        public long getWeekGold() {
            return player.getTimeSem1();
        }

        @Override
        public long getMonthGold() {
            return player.getTimeMen1();
        }
    }

    /**
     * Same mapping as ChallengeStats over the live-mode getters: getTimeLiveSem1 to 3 for weekly
     * gold, silver and bronze, and getTimeLiveMen1 to 3 for monthly. Everything else uses the
     * getLive* counters and hasLive* flags.
     */
    class LiveStats implements ModeStats {

        Player player;
        public LiveStats(Player p) {
            player =p;
        }

        @Override
        public long getGamesPlayed() {
            return player.getLiveChallengesPlayed();
        }

        @Override
        public long getWinMedals() {
            return player.getLiveChallengesWon();
        }

        @Override
        public long getTotalPoints() {
            return player.getLivePoints();
        }

        @Override
        public long getMonthBronze() {
            return player.getTimeLiveMen3();
        }

        @Override
        public long getRoundWinMedals() {
            return player.getLiveRoundsWon();
        }

        @Override
        public String getModeName(Context ctx) {
            return ctx.getResources().getString(R.string.modo_live);
        }

        @Override
        public long getWeekSilver() {
            return player.getTimeLiveSem2();
        }

        @Override
        public boolean hasMonthlyTrophies() {
            return player.hasLiveMonthlyTimes();
        }

        @Override
        public long getWeekBronze() {
            return player.getTimeLiveSem3();
        }

        @Override
        public boolean hasMedals() {
            return player.hasLiveWins();
        }

        @Override
        public long getMonthSilver() {
            return player.getTimeLiveMen2();
        }

        @Override
        public boolean hasWeeklyTrophies() {
            return player.hasLiveWeeklyTimes();
        }

        @Override
        public long getFastMedals() {
            return player.getLiveQuickCount();
        }

        @Override
        public long getRoundsPlayed() {
            return player.getLiveRoundsPlayed();
        }

        @Override
        public long getWeekGold() {
            return player.getTimeLiveSem1();
        }

        @Override
        public long getMonthGold() {
            return player.getTimeLiveMen1();
        }
    }


    /**
     * Builds one mode panel as a new vertical LinearLayout and returns it unattached, for the
     * caller to add to the flipper. factor turns layout units into pixels, so text sizes are units
     * × factor. maxWidth sets trophy and medal sizes and most vertical spacing; bind passes the
     * avatar width of 33 × factor.
     */
    private View buildModePanel(final Context ctx, Player p, double factor, int maxWidth, Player current, ModeStats stats) {
        // Fetched once and reused for every label in the panel.
        final Typeface typeFace = ThemeResources.getInstance().getNunitoTypeface(ctx);
        final int  gray =ThemeResources.getInstance().getGreyColor();
        final int  blue =ThemeResources.getInstance().getBlueColor();

        final LinearLayout container =new LinearLayout(ctx);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setId(IdGenerator.nextId());
        container.setClipChildren(false);
        container.setClipToPadding(false);
        // The paper background loads asynchronously: the container is returned without a
        // background, and Glide's onResourceReady sets it later on the main thread. Disk caching
        // is off and no transition animation is applied. CustomTarget's no-argument constructor
        // asks for the image at its original size.
        Glide.with(ctx).load(R.drawable.papel1).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                container.setBackground(resource);

            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the container as root attaches the inflated layout to it and returns the
        // container itself. So view and container are the same object, and every findViewById
        // below searches the new panel.
        View view = inflater.inflate(R.layout.jugador_perfil_modo,container);

        //// modo /////
        final TextView modo_txt=(TextView)view.findViewById(R.id.jugador_perfil_txt_modo);
        modo_txt.setText(stats.getModeName(ctx));
        modo_txt.setTextColor(gray);
        modo_txt.setTypeface(typeFace);
        ((LinearLayout.LayoutParams)modo_txt.getLayoutParams()).setMargins(0,0,0,(int)(2* factor));
        // COMPLEX_UNIT_PX sets raw pixels, so text scales with factor alone and ignores the system
        // font-size setting. Every setTextSize call in this file uses this unit.
        modo_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,  7 * (float) factor);


        /////// puntos total/////////
        final TextView  nro_puntos =(TextView)view.findViewById(R.id.jugador_perfil_txt_nro_puntos);
        // Concatenating with an empty string prints the long in plain decimal, e.g. 1520 becomes
        // "1520".
        nro_puntos.setText(stats.getTotalPoints()+"");
        nro_puntos.setTextColor(blue);
        nro_puntos.setTypeface(typeFace);
        // With factor 3 and maxWidth 99 the number is 90 px tall. Its top margin is -19 px,
        // because 0.2 × 99 = 19.8 is truncated before the sign is applied, and this pulls the
        // number up toward the mode label.
        nro_puntos.getLayoutParams().height = (int)(30 * factor);
        ((LinearLayout.LayoutParams)nro_puntos.getLayoutParams()).setMargins(0,-(int) (0.2*maxWidth),0,0);
        nro_puntos.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * (float) factor);

        final TextView  punto_txt=(TextView)view.findViewById(R.id.jugador_perfil_txt_puntos);
        punto_txt.setText(ctx.getResources().getString(R.string.puntos));
        punto_txt.setTextColor(gray);
        punto_txt.setTypeface(typeFace);
        ((LinearLayout.LayoutParams) punto_txt.getLayoutParams()).setMargins(0,-(int) (0.1*maxWidth),0,(int) (0.2 * maxWidth));
        punto_txt.getLayoutParams().height = (int)(17*factor);
        punto_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,  12 * (float) factor);

        //////// trofeos //////////////////
        final int trophy_width = (int) (0.75 * maxWidth); //tamaño de los trofeos
        final int trophy_height = (int) (0.75 * maxWidth * 1.0859375);
        // Height of each trophy count label, e.g. 30 px at factor 3.
        final int cantidad_trofeo_height = (int) (10 * factor);

        final LinearLayout semana_panel = (LinearLayout) view.findViewById(R.id.jugador_perfil_panel_trofeos_sem);
        // When the flag is true, the heading shows even if all three weekly counts are zero,
        // because each slot below is hidden on its own. When it is false, the slots inside are not
        // touched and disappear along with the panel.
        if (!stats.hasWeeklyTrophies()) {
            // No tiene sentido dejar el panel si no hay trofeos que mostrar
            semana_panel.setVisibility(View.GONE);

        } else {
            //////   Torneo semana
            final AutoResizeTextView txt_torneo_semanal = (AutoResizeTextView) view.findViewById(R.id.jugador_perfil_txt_torneo_semanal);
            txt_torneo_semanal.setTextColor(gray);
            txt_torneo_semanal.setTypeface(typeFace);
            // The heading is made visible explicitly and given a top margin of 0.2 × maxWidth; the
            // monthly and medal headings below get the same treatment.
            txt_torneo_semanal.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) txt_torneo_semanal.getLayoutParams()).setMargins(0, (int) (maxWidth*0.2), 0, 0);


            //////  Semana - Trofeo Plata
            final LinearLayout semana_plata_panel = (LinearLayout) view.findViewById(R.id.jugador_perfil_trofeo_sem_plata);
            // A slot appears only for a count above zero, and zero or a negative count hides it
            // with GONE so it takes no space. The slots are handled here silver, gold, bronze, but
            // their on-screen order comes from the layout, not from this sequence.
            if (stats.getWeekSilver() > 0) {
                semana_plata_panel.setVisibility(View.VISIBLE);

                final AutoResizeTextView cantidad_trofeo = (AutoResizeTextView) view.findViewById(R.id.trofeo_sem_plata_cantidad);
                cantidad_trofeo.setText(stats.getWeekSilver() + "");
                cantidad_trofeo.setTextColor(blue);
                cantidad_trofeo.setTypeface(typeFace);
                cantidad_trofeo.getLayoutParams().height = cantidad_trofeo_height;

                final ImageView img_trofeo = (ImageView) view.findViewById(R.id.trofeo_sem_plata_imagen);
                img_trofeo.getLayoutParams().width = trophy_width;
                img_trofeo.getLayoutParams().height = trophy_height;

            } else {
                semana_plata_panel.setVisibility(View.GONE);

            }

            //////  Semana - Trofeo Oro
            final LinearLayout semana_oro_panel = (LinearLayout) view.findViewById(R.id.jugador_perfil_trofeo_sem_oro);
            if (stats.getWeekGold() > 0) {
                semana_oro_panel.setVisibility(View.VISIBLE);

                final AutoResizeTextView cantidad_trofeo = (AutoResizeTextView) view.findViewById(R.id.trofeo_sem_oro_cantidad);
                cantidad_trofeo.setText(stats.getWeekGold()+ "");
                cantidad_trofeo.setTextColor(blue);
                cantidad_trofeo.setTypeface(typeFace);
                cantidad_trofeo.getLayoutParams().height = cantidad_trofeo_height;

                final ImageView img_trofeo = (ImageView) view.findViewById(R.id.trofeo_sem_oro_imagen);
                img_trofeo.getLayoutParams().width = trophy_width;
                img_trofeo.getLayoutParams().height = trophy_height;

            } else {
                semana_oro_panel.setVisibility(View.GONE);

            }

            //////  Semana - Trofeo Bronce
            final LinearLayout semana_bronce_panel = (LinearLayout) view.findViewById(R.id.jugador_perfil_trofeo_sem_bronce);
            if (stats.getWeekBronze() > 0) {
                semana_bronce_panel.setVisibility(View.VISIBLE);

                final AutoResizeTextView cantidad_trofeo = (AutoResizeTextView) view.findViewById(R.id.trofeo_sem_bronce_cantidad);
                // String.format uses the default locale, so in a locale with its own digits this
                // count can be written in those digits. The concatenated counts in the other slots
                // always use ASCII digits.
                cantidad_trofeo.setText(String.format("%d", stats.getWeekBronze()));
                cantidad_trofeo.setTextColor(blue);
                cantidad_trofeo.setTypeface(typeFace);
                cantidad_trofeo.getLayoutParams().height = cantidad_trofeo_height;

                final ImageView img_trofeo = (ImageView) view.findViewById(R.id.trofeo_sem_bronce_imagen);
                img_trofeo.getLayoutParams().width = trophy_width;
                img_trofeo.getLayoutParams().height = trophy_height;

            } else {
                semana_bronce_panel.setVisibility(View.GONE);

            }

        }

        // The monthly section follows the weekly pattern: hasMonthlyTrophies gates the whole
        // panel, and each slot needs a count above zero.
        final LinearLayout mes_panel = (LinearLayout) view.findViewById(R.id.jugador_perfil_panel_trofeos_men);
        if (!stats.hasMonthlyTrophies()) {
            mes_panel.setVisibility(View.GONE);
        } else {
            ((LinearLayout.LayoutParams) mes_panel.getLayoutParams()).setMargins(0, 0, 0, (int) (maxWidth*0.2));


            final AutoResizeTextView txt_torneo_mensual = (AutoResizeTextView) view.findViewById(R.id.jugador_perfil_txt_torneo_mensual);
            txt_torneo_mensual.setTextColor(gray);
            txt_torneo_mensual.setTypeface(typeFace);
            txt_torneo_mensual.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) txt_torneo_mensual.getLayoutParams()).setMargins(0, (int) (maxWidth*0.2), 0, 0);


            //////  Mes - Trofeo Oro
            final LinearLayout mes_oro_panel = (LinearLayout) view.findViewById(R.id.jugador_perfil_trofeo_mes_oro);


            // Monthly slots are handled gold, silver, bronze, unlike the silver-first weekly
            // order, which again has no effect on where they appear.
            if (stats.getMonthGold() > 0) { //mes_oro_panel
                mes_oro_panel.setVisibility(View.VISIBLE);

                final AutoResizeTextView cantidad_trofeo = (AutoResizeTextView) view.findViewById(R.id.trofeo_mes_oro_cantidad);
                cantidad_trofeo.setText(stats.getMonthGold() + "");
                cantidad_trofeo.setTextColor(blue);
                cantidad_trofeo.setTypeface(typeFace);
                cantidad_trofeo.getLayoutParams().height = cantidad_trofeo_height;

                final ImageView img_trofeo = (ImageView) view.findViewById(R.id.trofeo_mes_oro_imagen);
                img_trofeo.getLayoutParams().width = trophy_width;
                img_trofeo.getLayoutParams().height = trophy_height;

            } else {
                mes_oro_panel.setVisibility(View.GONE);

            }


            //////  Mes - Trofeo Plata
            final LinearLayout mes_plata_panel = (LinearLayout) view.findViewById(R.id.jugador_perfil_trofeo_mes_plata);
            if (stats.getMonthSilver() > 0) {
                mes_plata_panel.setVisibility(View.VISIBLE);

                final AutoResizeTextView cantidad_trofeo = (AutoResizeTextView) view.findViewById(R.id.trofeo_mes_plata_cantidad);
                cantidad_trofeo.setText(stats.getMonthSilver() + "");
                cantidad_trofeo.setTextColor(blue);
                cantidad_trofeo.setTypeface(typeFace);
                cantidad_trofeo.getLayoutParams().height = cantidad_trofeo_height;

                final ImageView img_trofeo = (ImageView) view.findViewById(R.id.trofeo_mes_plata_imagen);
                img_trofeo.getLayoutParams().width = trophy_width;
                img_trofeo.getLayoutParams().height = trophy_height;

            } else {
                mes_plata_panel.setVisibility(View.GONE);

            }

            //////  Mes - Trofeo Bronce
            final LinearLayout mes_bronce_panel = (LinearLayout) view.findViewById(R.id.jugador_perfil_trofeo_mes_bronce);
            if (stats.getMonthBronze() > 0) {
                mes_bronce_panel.setVisibility(View.VISIBLE);

                final AutoResizeTextView cantidad_trofeo = (AutoResizeTextView) view.findViewById(R.id.trofeo_mes_bronce_cantidad);
                cantidad_trofeo.setText(String.format("%d", stats.getMonthBronze()));
                cantidad_trofeo.setTextColor(blue);
                cantidad_trofeo.setTypeface(typeFace);
                cantidad_trofeo.getLayoutParams().height = cantidad_trofeo_height;

                final ImageView img_trofeo = (ImageView) view.findViewById(R.id.trofeo_mes_bronce_imagen);
                img_trofeo.getLayoutParams().width = trophy_width;
                img_trofeo.getLayoutParams().height = trophy_height;

            } else {
                mes_bronce_panel.setVisibility(View.GONE);

            }


        }


        //////////////// medallas ///////////////////
        LinearLayout medallas_panel = (LinearLayout) view.findViewById(R.id.jugador_perfil_panel_medallas);
        // The whole medal panel is hidden when hasMedals is false. Otherwise the panel is forced
        // to the same 100 × factor width that bind gives the main container.
        if (!stats.hasMedals()) {
            medallas_panel.setVisibility(View.GONE);
        } else {
            // The cast applies to the whole product, so factor 2.7 gives 270 px.
            medallas_panel.getLayoutParams().width = (int) (factor * 100);

            AutoResizeTextView medallas_txt=(AutoResizeTextView)view.findViewById(R.id.jugador_perfil_txt_medallas);
            medallas_txt.setTextColor(gray);
            medallas_txt.setTypeface(typeFace);
            medallas_txt.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams)medallas_txt.getLayoutParams()).setMargins(0,(int) (maxWidth*0.2),0,0);


            // medalla Challenge win
            final LinearLayout medalla_win_desafio_panel = (LinearLayout) view.findViewById(R.id.jugador_perfil_win_desafio);
            final LinearLayout medalla_rapido_panel = (LinearLayout) view.findViewById(R.id.jugador_perfil_rapido);
            final LinearLayout medalla_win_ronda_panel = (LinearLayout) view.findViewById(R.id.jugador_perfil_win_ronda);

            // Each medal slot is exactly maxWidth wide, whether or not its count later leaves it
            // visible.
            medalla_win_desafio_panel.getLayoutParams().width = maxWidth;
            medalla_rapido_panel.getLayoutParams().width = maxWidth;
            medalla_win_ronda_panel.getLayoutParams().width = maxWidth;

            final ImageView medalla_desafio = (ImageView) view.findViewById(R.id.medalla_desafio_imagen);
            final ImageView medalla_rapido = (ImageView) view.findViewById(R.id.medalla_rapido_imagen);
            final ImageView medalla_ronda = (ImageView) view.findViewById(R.id.medalla_ronda_imagen);

            // 0.6 × 99 = 59.4, truncated to 59, and all three medal images share this square size.
            int aux0 = (int) (maxWidth * (0.6));
            medalla_desafio.getLayoutParams().width = aux0;
            medalla_desafio.getLayoutParams().height = aux0;

            medalla_rapido.getLayoutParams().width = aux0;
            medalla_rapido.getLayoutParams().height = aux0;

            medalla_ronda.getLayoutParams().width = aux0;
            medalla_ronda.getLayoutParams().height = aux0;


            // The challenge-win medal shows the win count and a win rate computed by long integer
            // division, which truncates. For example, 7 wins in 9 games gives 700 / 9 = 77, shown
            // as "77%".
            if (stats.getWinMedals() > 0) {
                TextView medalla_desafio_cant = (TextView) view.findViewById(R.id.medalla_desafio_cantidad);

                medalla_desafio_cant.setText(String.format("%d", stats.getWinMedals()));
                medalla_desafio_cant.setTextColor(blue);
                medalla_desafio_cant.setTypeface(typeFace);
                medalla_desafio_cant.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4 * (float) factor);

                TextView medalla_desafio_porc = (TextView) view.findViewById(R.id.medalla_desafio_porcentaje);

                medalla_desafio_porc.setTextColor(gray);
                medalla_desafio_porc.setTypeface(typeFace);
                medalla_desafio_porc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4 * (float) factor);
                // Skipping the division when no games are recorded avoids the ArithmeticException
                // that dividing a long by zero throws; such a player shows "0%".
                if (stats.getGamesPlayed() > 0) {
                    medalla_desafio_porc.setText((stats.getWinMedals() * 100 / stats.getGamesPlayed()) + "%");
                } else {
                    medalla_desafio_porc.setText("0%");
                }

            } else {
                medalla_win_desafio_panel.setVisibility(View.GONE);

            }


            // The round-win medal's rate is round wins over rounds played, e.g. 3 of 12 gives 300
            // / 12 = 25, shown as "25%".
            if (stats.getRoundWinMedals() > 0) {
                TextView medalla_ronda_cant = (TextView) view.findViewById(R.id.medalla_ronda_cantidad);
                medalla_ronda_cant.setText(String.format("%d", stats.getRoundWinMedals()));
                medalla_ronda_cant.setTextColor(blue);
                medalla_ronda_cant.setTypeface(typeFace);
                medalla_ronda_cant.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4 * (float) factor);

                TextView medalla_ronda_porc = (TextView) view.findViewById(R.id.medalla_ronda_porcentaje);

                medalla_ronda_porc.setTextColor(gray);
                medalla_ronda_porc.setTypeface(typeFace);

                medalla_ronda_porc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4 * (float) factor);

                if (stats.getRoundsPlayed() > 0) {
                    medalla_ronda_porc.setText((stats.getRoundWinMedals() * 100 / stats.getRoundsPlayed()) + "%");
                } else {
                    medalla_ronda_porc.setText("0%");
                }

            } else {
                medalla_win_ronda_panel.setVisibility(View.GONE);

            }


            // The fast medal's rate also divides by rounds played rather than games played. For
            // example, 5 fast medals over 40 rounds gives 500 / 40 = 12 after truncation, shown as
            // "12%".
            if (stats.getFastMedals() > 0) {
                final TextView medalla_rapido_cant = (TextView) view.findViewById(R.id.medalla_rapido_cantidad);

                medalla_rapido_cant.setText(stats.getFastMedals() + "");
                medalla_rapido_cant.setTextColor(blue);
                medalla_rapido_cant.setTypeface(typeFace);
                medalla_rapido_cant.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4 * (float) factor);

                TextView medalla_rapido_porc = (TextView) view.findViewById(R.id.medalla_rapido_porcentaje);
                medalla_rapido_porc.setTextColor(gray);
                medalla_rapido_porc.setTypeface(typeFace);
                medalla_rapido_porc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4 * (float) factor);

                if (stats.getRoundsPlayed() > 0) {
                    medalla_rapido_porc.setText((stats.getFastMedals() * 100 / stats.getRoundsPlayed()) + "%");
                } else {
                    medalla_rapido_porc.setText("0%");
                }


            } else {
                medalla_rapido_panel.setVisibility(View.GONE);

            }


        }



        // The panel may still be waiting for its background image when it is returned.
        return container;
    }


    /**
     * Maps the time since date to one of five localized activity labels, or to an empty string
     * when date is null.
     */
    private String activityText(Context ctx, Date date) {
        if (date == null) {
            return "";
        }

        // Elapsed days as a float: the millisecond difference is computed in long, then divided by
        // 86,400,000, the int product 1000 × 3600 × 24, which fits in an int. For example, 36
        // hours gives 1.5.
        float cant = (new Date().getTime() - date.getTime()) / (float) (1000 * 3600 * 24);

        String txt = "";

        // Up to 1 day is today; above 1 and up to 2 is yesterday (so 1.5 lands here); above 2 and
        // up to 7 is this week; above 7 and up to 31 is this month. Only values above 31 reach the
        // last test. A future date gives a negative count and counts as today, and every non-null
        // date gets one of the five strings.
        if (cant <= 1) {
            txt = ctx.getResources().getString(R.string.activo_hoy);
        } else if (cant > 1 && cant <= 2) {
            txt = ctx.getResources().getString(R.string.activo_ayer);
        } else if (cant > 2 && cant <= 7) {
            txt = ctx.getResources().getString(R.string.activo_esta_semana);
        } else if (cant > 7 && cant <= 31) {
            txt = ctx.getResources().getString(R.string.activo_este_mes);
        } else if (cant > 30) {
            txt = ctx.getResources().getString(R.string.activo_mas_de_mes);
        }

        return txt;


    }

    /**
     * Child 0 is the challenge panel, and the early return skips setDisplayedChild when it is
     * already shown. This needs modeFlipper, which exists once bind has run; only the challenge
     * button's listener, set in bind, calls it.
     */
    private void showChallengeMode() {
        if(modeFlipper.getDisplayedChild() ==0)return;
        modeFlipper.setDisplayedChild(0);
    }

    /**
     * Same for the live panel at index 1, called from the live button's listener.
     */
    private void showLiveMode() {
        if(modeFlipper.getDisplayedChild() ==1)return;
        modeFlipper.setDisplayedChild(1);
    }

    /**
     * Fills this view for player p. Each call inflates another copy of the profile layout into
     * this view and adds two more panels, so a view should be bound once. At factor 3 the avatar
     * area is 99 px and the main container 300 px wide. challenge supplies the favorite icon,
     * label and category views and handles favorite taps.
     */
    public PlayerProfileView bind(final Context context, final Player p, double factor, final ChallengeItem challenge) {

        // The avatar width is reused for the icon sizes and label widths, and as maxWidth for both
        // stat panels.
        int avatar_jugador_container_width=(int)(33*factor);
        final Typeface typeFace = ThemeResources.getInstance().getNunitoTypeface(context);
        final int  gray =ThemeResources.getInstance().getGreyColor();
        final int  blue =ThemeResources.getInstance().getBlueColor();


        setOrientation(LinearLayout.VERTICAL);
        setId(IdGenerator.nextId());

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached to this view as root, so mainView is this view itself.
        View mainView = inflater.inflate(R.layout.jugador_perfil, this);
        final LinearLayout main_container = (LinearLayout) mainView.findViewById(R.id.jugador_perfil_main_container);
        // The main container is 100 × factor wide, with 2 × factor padding on the left, top and
        // right and none at the bottom.
        main_container.getLayoutParams().width = (int) (100 * factor);
        main_container.setPadding((int)(2*factor),(int)(2*factor),(int)(2*factor),0);

        LinearLayout avatar_jugador_container = (LinearLayout) mainView.findViewById(R.id.jugador_perfil_view_container);
        RelativeLayout challenge_container = (RelativeLayout) mainView.findViewById(R.id.jugador_perfil_jug_challenge_container);

        // The player card is sized to the avatar width and placed inside the avatar container from
        // the layout.
        PlayerCardView avatar_jugador = new PlayerCardView(context,p, avatar_jugador_container_width, true,true);
        avatar_jugador.setId(IdGenerator.nextId());
        avatar_jugador_container.addView(avatar_jugador);


        //////// Current Player //////////////
        final Player current = GameApi.getInstance().getCurrentPlayer(context);


        /// favorite
        final ImageView img_avatar_fav = (ImageView) mainView.findViewById(R.id.jugador_perfil_img_favorito);
        // Half the avatar width, e.g. 49 px when the avatar area is 99 px; the category icon below
        // uses the same size.
        img_avatar_fav.getLayoutParams().height = (int) (avatar_jugador_container_width * 0.5);
        img_avatar_fav.getLayoutParams().width = (int) (avatar_jugador_container_width * 0.5);

        // Sets the initial icon; later icon changes arrive through the listener registered below.
        challenge.loadIcon(context,img_avatar_fav);

        final TextView fav_text = (TextView) mainView.findViewById(R.id.jugador_perfil_fav_text);
        fav_text.setTextColor(gray);
        fav_text.setTypeface(typeFace);
        fav_text.setMaxLines(2);
        fav_text.setText(challenge.getLabel());
        // Up to two lines of text in a box 20 × factor tall and as wide as the avatar area.
        fav_text.getLayoutParams().height =(int) (20*factor);
        fav_text.getLayoutParams().width =(int) (avatar_jugador_container_width);

        fav_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5 * (float) factor);

        /// challenge- category
        final ImageView img_avatar_cat = (ImageView) mainView.findViewById(R.id.jugador_perfil_img_challenge);
        img_avatar_cat.getLayoutParams().height = (int) (avatar_jugador_container_width * 0.5);
        img_avatar_cat.getLayoutParams().width = (int) (avatar_jugador_container_width * 0.5);


        final TextView cat_text = (TextView) mainView.findViewById(R.id.jugador_perfil_challenge_text);
        cat_text.setTextColor(gray);
        cat_text.setTypeface(typeFace);
        cat_text.setMaxLines(2);
        cat_text.getLayoutParams().width =(int) (avatar_jugador_container_width);
        cat_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5 * (float) factor);

        // ChallengeItem fills the category container and icon itself.
        challenge.bindView(context,challenge_container,img_avatar_cat);

        // The tap behavior is chosen once, from the current player's level at bind time, not from
        // p's level. If getMinFavorites is above zero a tap toggles the favorite; otherwise it
        // shows the level's favorites hint. A later level change does not swap the listener.
        if(current.getLevel().getMinFavorites()>0)
            img_avatar_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    challenge.toggleFavorite(context);
                }
            });
        else
            img_avatar_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current.getLevel().showFavoritesHint(context);
                }
            });

        // Keeps the favorite label and icon in step with the challenge: a new label replaces the
        // text, and a new icon resource id is loaded into the image through Glide.
        challenge.setListener(new ChallengeItem.ItemListener() {
            @Override
            public void onLabelChanged(String label) {
                fav_text.setText(label);
            }

            @Override
            public void onIconChanged(int inId) {
                Glide.with(context).load(inId).into(img_avatar_fav);
            }
        });


        //// online /////
        final TextView online_txt = (TextView) mainView.findViewById(R.id.jugador_perfil_online);
        online_txt.setTextColor(gray);
        online_txt.setTypeface(typeFace);
        // Empty when p has no last-online date; otherwise one of the labels from activityText.
        online_txt.setText(activityText(context,p.getLastOnline()));
        online_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5 * (float) factor);

        /////// Boton Desafios //////////
        final ImageView desafio_btn = (ImageView) mainView.findViewById(R.id.jugador_perfil_btnDesafios);
        // FIT_XY stretches the image to fill the square set below, ignoring its aspect ratio.
        desafio_btn.setScaleType(ImageView.ScaleType.FIT_XY);

        // A 20 × factor square placed 25 × factor from the left, so at factor 3 it is 60 px wide
        // at x = 75, and the live button sits at x = 165. The margin cast needs the button's
        // parent in the layout to be a RelativeLayout.
        desafio_btn.getLayoutParams().width = (int) (20 * factor);
        desafio_btn.getLayoutParams().height = (int) (20 * factor);
        ((RelativeLayout.LayoutParams) desafio_btn.getLayoutParams()).setMargins((int) (25 * factor), 0, 0, 0);

        /////// Boton Desafios //////////
        desafio_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChallengeMode();
            }

        });

        // Loaded asynchronously by Glide, so the button has its size before the image arrives.
        Glide.with(context).load(R.drawable.btn_mundol_287).into(desafio_btn);

        TextView desafio_txt = (TextView) mainView.findViewById(R.id.jugador_perfil_txtBtnDesafios);
        desafio_txt.setTextColor(blue);
        desafio_txt.setTypeface(typeFace);
        desafio_txt.setGravity(Gravity.CENTER);
        desafio_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6 * (float) factor);

        // The label is 7 × factor tall and 30 × factor wide, 15 × factor from the left; the live
        // label sits at 50 × factor.
        desafio_txt.getLayoutParams().height = (int) (7 * factor);
        desafio_txt.getLayoutParams().width = (int) (30 * factor);

        ((RelativeLayout.LayoutParams) desafio_txt.getLayoutParams()).setMargins((int) (15 * factor), 0, 0, 0);

        //////////////// Boton Live modo ///////////////
        final ImageView live_btn = (ImageView) mainView.findViewById(R.id.jugador_perfil_btnLive);
        live_btn.setScaleType(ImageView.ScaleType.FIT_XY);


        // Same square as the challenge button, offset 55 × factor from the left.
        live_btn.getLayoutParams().width = (int) (20 * factor);
        live_btn.getLayoutParams().height = (int) (20 * factor);
        ((RelativeLayout.LayoutParams) live_btn.getLayoutParams()).setMargins((int) (55 * factor), 0, 0, 0);


        //////btn Live modo ///////////////////////////
        live_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLiveMode();
            }
        });

        Glide.with(context).load(R.drawable.btn_mundolive_287).into(live_btn);

        TextView live_txt = (TextView) mainView.findViewById(R.id.jugador_perfil_txtBtnLive);
        live_txt.setTextColor(blue);
        live_txt.setTypeface(typeFace);
        live_txt.setGravity(Gravity.CENTER);
        live_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6 * (float) factor);

        live_txt.getLayoutParams().height = (int) (7 * factor);
        live_txt.getLayoutParams().width = (int) (30 * factor);
        ((RelativeLayout.LayoutParams) live_txt.getLayoutParams()).setMargins((int) (50 * factor), 0, 0, 0);

        ///// nivel ////////
        levelText = (TextView) mainView.findViewById(R.id.jugador_perfil_txtnivel);
        // Built from the R.string.nivel text, a space and p's level number.
        levelText.setText(context.getResources().getString(R.string.nivel) + " " + p.getLevel().getLevelNumber());
        levelText.setTextColor(ThemeResources.getInstance().getOrangeColor());
        levelText.setTypeface(typeFace);
        levelText.getLayoutParams().height = (int) (15 * factor);
        levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * (float) factor);

        ////////// barra de nivel /////////
        levelBar = (ProgressBar) mainView.findViewById(R.id.jugador_perfil_barnivel);

        // The bar appears only on the current player's own profile, compared by equals, and only
        // below the last level. There its max is the level's points threshold and its progress the
        // total points, so a threshold of 500 with 320 points fills 64%. ProgressBar clamps
        // progress to its max, and the casts narrow both long values to int.
        if (!current.equals(p)) {
            levelBar.setVisibility(View.GONE);
        }else if (!p.getLevel().isLastLevel()) {
            levelBar.setMax((int) p.getLevel().getPointsThreshold());

            levelBar.setProgress((int) p.getTotalPoints());
        } else {
            levelBar.setVisibility(View.GONE);
        }

        // Panels enter with the bajando animation and leave with subiendo_out whenever the
        // displayed child changes.
        modeFlipper = (SafeViewFlipper)mainView.findViewById(R.id.jugador_perfil_modo_flipper);
        modeFlipper.setInAnimation(context, R.anim.bajando);
        modeFlipper.setOutAnimation(context, R.anim.subiendo_out);
        modeFlipper.setPadding(0, 0, 0, 0);

        // The challenge panel is added first so it becomes child 0, and the live panel becomes
        // child 1. Both get the avatar width as maxWidth.
        View challenge_view = buildModePanel(context,p,factor,avatar_jugador_container_width,current,new ChallengeStats(p));
        modeFlipper.addView(challenge_view);
        // Here too the cast applies to the whole product, so factor 2.7 gives a width of 270. The width
        // is read back from the challenge panel's layout params, which exist only after addView
        // has attached the panel to the flipper.
        int w = challenge_view.getLayoutParams().width =  (int) (factor *100);
        View live_view = buildModePanel(context, p, factor, avatar_jugador_container_width, current, new LiveStats(p));
        modeFlipper.addView(live_view);
        challenge_view.getLayoutParams().width = w;
        return this;
    }
}
