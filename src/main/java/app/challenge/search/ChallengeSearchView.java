/*
 * Builds the challenge search screen: a filter bar with language, official-only and nearby-only
 * controls above a scrolling grid of ChallengeView tiles, with every size set in code as a
 * multiple of a per-screen unit. The host pushes data in through setIdiomas, setIdiomasOficiales,
 * setIdiomasLibres, setDesafios and setCountDesafios. User choices flow back through
 * SearchListener, each call carrying the current language and both filter flags. The two flags are
 * read from and written to the default SharedPreferences, so they survive restarts. On API 21 and
 * above, tile replacement, filter reveal and exit run as Explode transitions on rootContainer;
 * below it the same state changes happen at once without animation.
 */
package app.challenge.search;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.transition.Explode;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ThemeResources;
import com.bumptech.glide.Glide;
import app.model.Game;
import app.model.Language;
import app.service.GameApi;
import app.service.LanguageService;
import app.ui.challenge.ChallengeView;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.desafios.view.creacion.DesafioMundialView.ViewRegistrar;
import com.lannenia.valdelia.desafios.view.creacion.IdiomasDialog;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.Loader;
import com.lannenia.valdelia.view.commons.MyScroll;
import com.lannenia.valdelia.view.commons.SpinnerLoader;
import com.lannenia.valdelia.view.commons.ToastHelper;
import com.facebook.FacebookSdk;

import filter.DesafiosFilter;

import android.view.animation.BounceInterpolator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class ChallengeSearchView extends LinearLayout implements IdiomasDialog.OnIdiomaSelectedListener, DesafiosFilter, IdiomasDialog.IdiomasProvider, Loader {
    /**
     * Shared text color for the three filter labels; countText uses the green color instead.
     */
    protected int textColor = ThemeResources.getInstance().getGreyColor();
    protected LinearLayout currentRow;
    protected LinearLayout contentLayout;
    private FrameLayout rootContainer;
    protected ViewRegistrar presenter;
    protected Loader overlay;
    /**
     * Pixels per one percent of the shorter screen side; every size below is a multiple of it,
     * e.g. on a 1080px-wide portrait screen 33 units is (int) 356.4 = 356px.
     */
    private float unitSize;
    private Animation showOficialAnim;
    private Animation hideOficialAnim;
    private ImageView oficialButton;
    /**
     * Starts as a fixed default so onIdiomaSelected always has a previous language to compare
     * official state against, even before any language was chosen.
     */
    private Language shownLanguage;
    /**
     * Running tile index used by addChallengeView to decide when to open a new row;
     * populateChallenges resets it to zero.
     */
    private int itemCount = 0;
    private SearchListener listener;
    private ImageView idiomaButton;
    private TextView countText;
    private AutoResizeTextView idiomaText;
    private AutoResizeTextView oficialText;
    private AutoResizeTextView geoText;
    private FrameLayout oficialContainer;
    private FrameLayout geoContainer;
    /**
     * Overwritten in inflateLayout from the stored preference, so this initial value only matters
     * before inflation.
     */
    private boolean oficialOnly = true;
    private boolean nearbyOnly = false;

    private Animation oficialToggleOutAnim;
    private Animation geoToggleOutAnim;
    private Animation oficialToggleInAnim;
    private Animation geoToggleInAnim;

    /**
     * Tiles currently shown, kept so they can be released and targeted by the exit and replace
     * transitions.
     */
    protected Collection<ChallengeView> challengeViews;

    /**
     * One percent of the longer screen side, used only to size the Explode epicenter rectangle.
     */
    private float heightUnit;
    private RelativeLayout filterContainer;

    /**
     * Both language lists stay null until the host calls setIdiomasOficiales and setIdiomasLibres;
     * the language button checks for that before opening the dialog.
     */
    protected Collection<Language> officialLanguages;
    protected Collection<Language> freeLanguages;

    private ImageView geoButton;
    private ImageView geoLoadingIcon;
    /**
     * Null until setIdiomas or onIdiomaSelected runs, and passed to every SearchListener call.
     */
    private Language currentLanguage;
    /**
     * Called once the exit transition of animateOutAndFinish ends, or right away below API 21.
     */
    public interface ExitCallback{
        void onAnimationDone();
    }
    /**
     * Computes the size units first because inflateLayout sizes every view from them, and loads
     * the animations last; the toggle click handlers start those animations, which is possible
     * only after construction ends.
     */
    public ChallengeSearchView(Context context, SearchListener l, ViewRegistrar presenter) {
        super(context);

        this.listener = l;
        this.presenter = presenter;

        challengeViews = new ArrayList<>();

        // size units are taken from the shorter side of the screen
        unitSize = getResources().getDisplayMetrics().widthPixels / 100f;
        heightUnit = getResources().getDisplayMetrics().heightPixels / 100f;
        // When the screen is wider than tall both units swap, so heightUnit always holds the
        // longer side: 1920x1080 gives unitSize 10.8 and heightUnit 19.2.
        if (unitSize > (getResources().getDisplayMetrics().heightPixels / 100f)) {
            unitSize = getResources().getDisplayMetrics().heightPixels / 100f;
            heightUnit = getResources().getDisplayMetrics().widthPixels / 100f;
        }
        // The returned container is the view the spinner overlay is laid over.
        ViewGroup v = (ViewGroup) inflateLayout(context);
        // Spinner shown and hidden through startLoading and stopLoading; its finish callback does
        // nothing.
        overlay = new SpinnerLoader(getContext(), v, unitSize, new SpinnerLoader.LoadFinishedListener() {
            @Override
            public void onFinished() {

            }
        });

        loadAnimations();
    }

    /**
     * Explodes the current tiles away and only then rebuilds the grid from the new list, so the
     * old and new tiles never animate at the same time.
     */
    private void replaceChallengesAnimated(final List<Game> list) {
        if (Build.VERSION.SDK_INT >= 21) {
            Explode exit = new Explode();
            exit.setDuration(500);
            exit.setInterpolator(new AnticipateInterpolator());
            // The epicenter rectangle spans short side by long side from the origin, so tiles fly
            // outward from its center.
            exit.setEpicenterCallback(new Transition.EpicenterCallback() {
                @Override
                public Rect onGetEpicenter(Transition transition) {
                    return new Rect(0, 0, (int) (unitSize * 100), (int) (heightUnit * 100));
                }
            });
            exit.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    // The grid is rebuilt only when the exit ends; a cancelled transition leaves
                    // the old tiles invisible and the new list unshown.
                    populateChallenges(list);
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });

            for (ChallengeView currentView : challengeViews) {
                exit.addTarget(currentView);
            }

            // The transition must begin before the visibility change so that hiding the tiles is
            // captured and animated as an explode rather than applied instantly.
            TransitionManager.beginDelayedTransition(rootContainer, exit);

            for (ChallengeView currentView : challengeViews) {
                currentView.setVisibility(INVISIBLE);
            }
        } else {
            // Below API 21 the old tiles are swapped for the new ones with no exit step.
            populateChallenges(list);
        }
    }

    /**
     * Inflates the layout into this view, finds the widgets, sizes each from unitSize, restores
     * the two filter flags from preferences and wires the three filter buttons.
     */
    private View inflateLayout(final Context context) {
        final Typeface face = ThemeResources.getInstance().getNunitoTypeface(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.desafio_buscar, this);

        View container = v.findViewById(R.id.desafio_contaniner);
        idiomaText = (AutoResizeTextView) v.findViewById(R.id.desafio_buscar_idioma_container_text);
        oficialText = (AutoResizeTextView) v.findViewById(R.id.desafio_buscar_oficial_container_text);
        geoText = (AutoResizeTextView) v.findViewById(R.id.desafio_buscar_geo_container_text);

        countText = (TextView) v.findViewById(R.id.desafio_buscar_text_count);

        ImageView idiomaContainer = (ImageView) v.findViewById(R.id.desafio_buscar_idioma_container_fondo);
        ImageView oficialContainerFondo = (ImageView) v.findViewById(R.id.desafio_buscar_oficial_container_fondo);
        ImageView geoContainerFondo = (ImageView) v.findViewById(R.id.desafio_buscar_geo_container_fondo);

        ImageView countImage = (ImageView) v.findViewById(R.id.desafio_buscar_img_count);

        idiomaButton = (ImageView) v.findViewById(R.id.desafio_buscar_btn_idioma);
        oficialButton = (ImageView) v.findViewById(R.id.desafio_buscar_btn_oficial);
        geoButton = (ImageView) v.findViewById(R.id.desafio_buscar_btn_geo);
        geoLoadingIcon = (ImageView) v.findViewById(R.id.desafio_buscar_geo_loading);

        oficialContainer = (FrameLayout) v.findViewById(R.id.desafio_buscar_oficial_container);
        geoContainer = (FrameLayout) v.findViewById(R.id.desafio_buscar_geo_container);

        FrameLayout idiomaTextContainer = (FrameLayout) v.findViewById(R.id.desafio_buscar_idioma_container);
        FrameLayout tituloContainer = (FrameLayout) v.findViewById(R.id.desafio_buscar_titulo_container);

        filterContainer = (RelativeLayout) v.findViewById(R.id.desafio_buscar_filrto_container);

        // Kept hidden until showFilters reveals it with its own transition.
        filterContainer.setVisibility(INVISIBLE);

        contentLayout = (LinearLayout) v.findViewById(R.id.desafio_buscar_scroll_content);
        MyScroll sv = (MyScroll) v.findViewById(R.id.desafio_buscar_scroll);
        sv.setScrollLimit((int) ((10 * unitSize) * 0.6));
        // the filter bar scrolls away together with the list, clamped to its own height
        sv.setListener(new MyScroll.ScrollListener() {
            @Override
            public void onScrolledUp(int y) {
                int largo = 0;

                // Offset is y minus the limit, clamped to 0 and the bar height; with unitSize 10.8
                // the limit is (int) 64.8 = 64, so y 100 scrolls the bar 36px, y 300 with a 200px
                // bar scrolls it the full 200, and y below 64 leaves it at 0.
                if (y - (int) ((10 * unitSize) * 0.6) >= 0) {
                    if (y - (int) ((10 * unitSize) * 0.6) > filterContainer.getHeight()) {
                        largo = filterContainer.getHeight();
                    } else if (y - (int) ((10 * unitSize) * 0.6) >= 0) {
                        largo = y - (int) ((10 * unitSize) * 0.6);
                    }
                }

                filterContainer.scrollTo(0, largo);
            }

            @Override
            public void onScrolledDown(int y) {
                int largo = 0;

                if (y - (int) ((10 * unitSize) * 0.6) >= 0) {
                    if (y - (int) ((10 * unitSize) * 0.6) > filterContainer.getHeight()) {
                        largo = filterContainer.getHeight();
                    } else if (y - (int) ((10 * unitSize) * 0.6) >= 0) {
                        largo = y - (int) ((10 * unitSize) * 0.6);
                    }
                }

                filterContainer.scrollTo(0, largo);
            }
        });

        // Same view as the returned container; Explode transitions use it as scene root.
        rootContainer = (FrameLayout) v.findViewById(R.id.desafio_contaniner);
        // Top padding of 60 units and a height of 145 units, both scaling with the shorter screen
        // side.
        contentLayout.setPadding(0, (int) (60 * unitSize), 0, 0);
        contentLayout.getLayoutParams().height = (int) (145 * unitSize);
        filterContainer.getLayoutParams().width = (int) (100 * unitSize);
        filterContainer.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
        filterContainer.setLayoutTransition(new LayoutTransition());
        oficialContainer.getLayoutParams().width = (int) (45 * unitSize);
        oficialContainer.getLayoutParams().height = (int) (14 * unitSize);
        idiomaTextContainer.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        idiomaTextContainer.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        ((RelativeLayout.LayoutParams) idiomaTextContainer.getLayoutParams()).setMargins(0, -(int) (unitSize * 3), 0, 0);

        ((RelativeLayout.LayoutParams) tituloContainer.getLayoutParams()).setMargins(0, 0, 0, (int) (unitSize * 2));

        idiomaContainer.getLayoutParams().width = (int) (33 * unitSize);
        idiomaContainer.getLayoutParams().height = (int) (10 * unitSize);
        idiomaContainer.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(getContext()).load(R.drawable.papel_rect_bla_200).into(idiomaContainer);

        oficialContainerFondo.getLayoutParams().width = (int) (50 * unitSize);
        oficialContainerFondo.getLayoutParams().height = (int) (10 * unitSize);
        oficialContainerFondo.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(getContext()).load(R.drawable.papel_rect_bla_200).into(oficialContainerFondo);

        geoContainerFondo.getLayoutParams().width = (int) (50 * unitSize);
        geoContainerFondo.getLayoutParams().height = (int) (10 * unitSize);
        geoContainerFondo.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(getContext()).load(R.drawable.papel_rect_bla_200).into(geoContainerFondo);

        // Starting value for the shown language before any list arrives; only its official flag is
        // read, in onIdiomaSelected.
        shownLanguage = new Language("Espanol", 2, "android.resource://com.example.valdelia/drawable/flag_es", true, "es");
        GameApi.getInstance().getCurrentPlayer(context);
        idiomaButton.getLayoutParams().width = (int) (33 * unitSize);
        idiomaButton.getLayoutParams().height = (int) (33 * unitSize);
        Glide.with(getContext()).load(R.drawable.btn_idioma_256).into(idiomaButton);
        // Stays disabled until setIdiomas enables it, so the dialog cannot open before a language
        // list has been delivered.
        idiomaButton.setEnabled(false);
        idiomaButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog reads both lists through getOficiales and getLibres, so it opens only
                // when both have been set; otherwise a loading toast appears.
                if (officialLanguages != null && freeLanguages != null) {
                    IdiomasDialog d = new IdiomasDialog(getContext(), ChallengeSearchView.this);
                    d.setListener(ChallengeSearchView.this);
                    d.show();
                } else {
                    ToastHelper.showAlert(getContext().getApplicationContext(), getResources().getString(R.string.cargando_idiomas));
                }
            }
        });

        // Preferences hold the two filter flags: official-only defaults to true and nearby-only to
        // false.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        oficialOnly = prefs.getBoolean("ls_cat_ofi", true);

        oficialButton.getLayoutParams().width = (int) (17 * unitSize);
        oficialButton.getLayoutParams().height = (int) (17 * unitSize);
        oficialButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Icon flips at once while the label changes only once the out animation ends,
                // through the listener chain set up in loadAnimations.
                oficialOnly = !(oficialOnly);
                Glide.with(getContext()).load(oficialOnly ? R.drawable.btn_tick_blue_148 : R.drawable.btn_blank_128).into(oficialButton);
                oficialContainer.startAnimation(oficialToggleOutAnim);

                // The listener receives the new flag together with the current language, which may
                // still be null if no language was set yet.
                listener.onOficialFilterChanged(currentLanguage, oficialOnly, nearbyOnly);

                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean("ls_cat_ofi", oficialOnly);
                // commit writes synchronously, so the stored flag matches the toggle before the
                // handler returns.
                prefsEditor.commit();
            }
        });
        Glide.with(getContext()).load(oficialOnly ? R.drawable.btn_tick_blue_148 : R.drawable.btn_blank_128).into(oficialButton);
        oficialText.setText(oficialOnly ? getResources().getString(R.string.solo_oficiales) : getResources().getString(R.string.incluir_libres));
        oficialText.setEnabled(false);

        // Read after the official flag so both labels and icons below reflect stored state on
        // first display.
        nearbyOnly = prefs.getBoolean("ls_geo", false);

        geoButton.getLayoutParams().width = (int) (17 * unitSize);
        geoButton.getLayoutParams().height = (int) (17 * unitSize);
        geoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors the official toggle: flip, swap icon, animate the label out and in,
                // notify, then persist under its own key.
                nearbyOnly = !(nearbyOnly);
                Glide.with(getContext()).load(nearbyOnly ? R.drawable.btn_mundol_287 : R.drawable.earth_128).into(geoButton);
                geoContainer.startAnimation(geoToggleOutAnim);

                listener.onGeoFilterChanged(currentLanguage, oficialOnly, nearbyOnly);

                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean("ls_geo", nearbyOnly);
                prefsEditor.commit();
            }
        });
        Glide.with(getContext()).load(nearbyOnly ? R.drawable.btn_mundol_287 : R.drawable.earth_128).into(geoButton);
        geoLoadingIcon.getLayoutParams().width = (int) (8 * unitSize);
        geoLoadingIcon.getLayoutParams().height = (int) (8 * unitSize);
        Glide.with(getContext()).load(R.drawable.timer_64).into(geoLoadingIcon);
        geoText.setText(nearbyOnly ? getResources().getString(R.string.solo_cercanos) : getResources().getString(R.string.todos));
        geoText.setEnabled(false);

        countImage.getLayoutParams().width = (int) (75 * unitSize);
        countImage.getLayoutParams().height = (int) (12 * unitSize);
        countImage.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(getContext()).load(R.drawable.papel_rect_ver_200).into(countImage);

        countText.getLayoutParams().width = (int) (70 * unitSize);
        countText.getLayoutParams().height = (int) (10 * unitSize);
        countText.setWidth((int) (70 * unitSize));
        countText.setHeight((int) (9 * unitSize));
        countText.setTypeface(face);
        countText.setTextColor(ThemeResources.getInstance().getGreenColor());
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5 * unitSize);
        countText.setMaxLines(1);

        idiomaText.getLayoutParams().width = (int) (23 * unitSize);
        idiomaText.getLayoutParams().height = (int) (8 * unitSize);
        idiomaText.setTypeface(face);
        idiomaText.setTextColor(textColor);
        idiomaText.setMinTextSize(1);
        ((FrameLayout.LayoutParams) idiomaText.getLayoutParams()).setMargins(0, 0, 0, 0);

        oficialText.getLayoutParams().width = (int) (45 * unitSize);
        oficialText.getLayoutParams().height = (int) (10 * unitSize);
        oficialText.setTypeface(face);
        oficialText.setTextColor(textColor);
        oficialText.setPadding((int) (1 * unitSize), (int) (1 * unitSize), (int) (1 * unitSize), (int) (1 * unitSize));
        oficialText.setMinTextSize(1);

        geoText.getLayoutParams().width = (int) (45 * unitSize);
        geoText.getLayoutParams().height = (int) (10 * unitSize);
        geoText.setTypeface(face);
        geoText.setTextColor(textColor);
        geoText.setPadding((int) (1 * unitSize), (int) (1 * unitSize), (int) (1 * unitSize), (int) (1 * unitSize));
        geoText.setMinTextSize(1);

        return container;
    }

    /**
     * Releases and drops every old tile, resets the row counter, then adds one tile per game
     * invisibly and makes them visible inside an Explode so they animate in; an empty list just
     * clears the grid.
     */
    private void populateChallenges(List<Game> list) {
        contentLayout.removeAllViews();
        for (ChallengeView cv : challengeViews) {
            cv.release();
        }
        challengeViews.clear();
        // Without this reset the new grid would continue the old row count and could start with a
        // partly filled row.
        itemCount = 0;

        Explode ee = null;
        if (Build.VERSION.SDK_INT >= 21) {
            ee = new Explode();
            ee.setDuration(750);
            ee.setInterpolator(new BounceInterpolator());
            ee.setEpicenterCallback(new Transition.EpicenterCallback() {
                @Override
                public Rect onGetEpicenter(Transition transition) {
                    return new Rect(0, 0, (int) (unitSize * 100), (int) (heightUnit * 100));
                }
            });
        }

        for (final Game b : list) {
            ChallengeView c = new ChallengeView(getContext(), b);
            c.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChallengeSelected(b);
                    }
                }
            });

            // Tiles must start invisible for the later switch to visible to be animated as an
            // entering explode.
            c.setVisibility(INVISIBLE);

            addChallengeView(c);
            if (Build.VERSION.SDK_INT >= 21) {
                ee.addTarget(c);
            }
            challengeViews.add(c);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // The transition begins after all tiles are added but before they are shown, so only
            // the visibility change is animated.
            TransitionManager.beginDelayedTransition(rootContainer, ee);
        }
        for (ChallengeView cv : challengeViews) {
            cv.setVisibility(VISIBLE);
        }
    }

    /**
     * Explodes away the tiles and the filter bar, then calls the callback once the transition
     * ends; the caller should finish the screen only from that callback.
     */
    public void animateOutAndFinish(final ExitCallback callback) {
        if (Build.VERSION.SDK_INT >= 21) {
            Explode ee = new Explode();
            ee.setDuration(500);
            ee.setInterpolator(new BounceInterpolator());
            ee.setEpicenterCallback(new Transition.EpicenterCallback() {
                @Override
                public Rect onGetEpicenter(Transition transition) {
                    return new Rect(0, 0, (int)(unitSize * 100), (int)(heightUnit * 100));
                }
            });
            ee.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    callback.onAnimationDone();
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
            // No targets are added, so the transition covers every change under rootContainer,
            // including the filter bar hidden below.
            TransitionManager.beginDelayedTransition(rootContainer, ee);
            for(ChallengeView cv : challengeViews){
                cv.setVisibility(INVISIBLE);
            }
            filterContainer.setVisibility(INVISIBLE);
        }else{
            // Below API 21 nothing is animated and the callback runs at once.
            callback.onAnimationDone();
        }
    }

    /**
     * Reveals the filter bar after a 10ms post, but registers this view with the presenter
     * immediately, before the bar becomes visible.
     */
    public void showFilters() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 21) {
                    Explode ee = new Explode();
                    ee.setDuration(500);
                    ee.setInterpolator(new BounceInterpolator());
                    ee.setEpicenterCallback(new Transition.EpicenterCallback() {
                        @Override
                        public Rect onGetEpicenter(Transition transition) {
                            return new Rect(0, 0, (int) (unitSize * 100), (int) (heightUnit * 100));
                        }
                    });
                    ee.addTarget(filterContainer);
                    // The bar is both scene root and only target, so the explode applies to its
                    // own change from invisible to visible.
                    TransitionManager.beginDelayedTransition(filterContainer, ee);
                }
                filterContainer.setVisibility(VISIBLE);
            }
        }, 10);
        presenter.registerView(this);
    }

    /**
     * Sets up three animation groups: show/hide of the official controls when the language's
     * official state changes, and an out-then-in pair for each of the two filter toggles.
     */
    protected void loadAnimations() {
        // Each toggle gets its own Animation instances. The same instance is started on two views
        // in onIdiomaSelected, and sharing it across the toggles would mix up their listeners.
        showOficialAnim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.left_in);
        hideOficialAnim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.right_out);

        oficialToggleInAnim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.left_in);
        oficialToggleOutAnim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.right_out);

        geoToggleInAnim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.left_in);
        geoToggleOutAnim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.right_out);

        // After hiding, the official button is disabled and both views stay transparent, so the
        // control is gone even though the animation has ended.
        hideOficialAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                oficialButton.setEnabled(false);
                oficialButton.setAlpha(0f);
                oficialContainer.setAlpha(0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        showOficialAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                oficialButton.setEnabled(true);
                oficialButton.setAlpha(1f);
                oficialContainer.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Disabling all three buttons while a toggle animates stops a second tap from restarting
        // the chain or changing another filter halfway.
        oficialToggleOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                oficialButton.setEnabled(false);
                idiomaButton.setEnabled(false);
                geoButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The label is swapped while its container is off-screen, then slid back in with
                // the new text.
                oficialText.setText(oficialOnly ? getResources().getString(R.string.solo_oficiales) : getResources().getString(R.string.incluir_libres));
                oficialContainer.startAnimation(oficialToggleInAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        oficialToggleInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // Buttons re-enable only at the end of the in animation, completing the out-then-in
            // cycle started by the click.
            @Override
            public void onAnimationEnd(Animation animation) {
                oficialButton.setEnabled(true);
                idiomaButton.setEnabled(true);
                geoButton.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Same lock-and-swap sequence as the official toggle, applied to the nearby filter label.
        geoToggleOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                geoButton.setEnabled(false);
                idiomaButton.setEnabled(false);
                oficialButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                geoText.setText(nearbyOnly ? getResources().getString(R.string.solo_cercanos) : getResources().getString(R.string.todos));
                geoContainer.startAnimation(geoToggleInAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        geoToggleInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                geoButton.setEnabled(true);
                idiomaButton.setEnabled(true);
                oficialButton.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Releases the tiles but keeps them in the collection and in the layout.
     */
    public void releaseChallengeViews() {
        for (ChallengeView cv : challengeViews) {
            cv.release();
        }
    }

    @Override
    public void onIdiomaSelected(Language l) {
        // Official controls animate only when the official state actually changes: non-official to
        // official shows them, official to non-official hides them, and equal states leave them
        // untouched.
        if (!shownLanguage.isOfficial() && l.isOfficial()) {
            oficialButton.startAnimation(showOficialAnim);
            oficialContainer.startAnimation(showOficialAnim);
        } else if (shownLanguage.isOfficial() && !l.isOfficial()) {
            oficialButton.startAnimation(hideOficialAnim);
            oficialContainer.startAnimation(hideOficialAnim);
        }
        // Remembered so the next selection can compare against it.
        shownLanguage = l;

        // Stored in the shared LanguageService as well, so setIdiomas reuses this choice instead
        // of picking one again.
        currentLanguage = l;
        LanguageService.getInstance().setSelectedLanguage(currentLanguage);
        idiomaText.setText(l.getDescriptionFor(Locale.getDefault().getLanguage()));
        // The official-only flag sent is true only when the language is official and the toggle is
        // on; a free language with the toggle on sends false.
        listener.onLanguageSelected(currentLanguage,currentLanguage.isOfficial() && oficialOnly , nearbyOnly);
    }

    /**
     * Fills the count label from a format string with the total; a total of zero also shows a long
     * toast inviting the user to create a challenge.
     */
    public void setCountDesafios(long total) {
        countText.setText(String.format(getContext().getApplicationContext().getResources().getString(R.string.desafios_buscables), total));
        if (total == 0) {
            ToastHelper.showIconLong(getContext().getApplicationContext(), getResources().getString(R.string.create_un_desafio), R.drawable.btn_new_chal_287);
        }
    }

    /**
     * The first list is shown directly; later lists replace the current tiles through the exit
     * animation.
     */
    public void setDesafios(List<Game> list) {
        if (challengeViews.size() > 0) {
            replaceChallengesAnimated(list);
        } else {
            populateChallenges(list);
        }
    }

    @Override
    public void setIdiomas(Collection<Language> l) {
        // A language chosen earlier, here or in the shared service, is kept; only when none exists
        // is one picked from the list.
        if (currentLanguage == null) {
            if (LanguageService.getInstance().getSelectedLanguage() != null) {
                currentLanguage = LanguageService.getInstance().getSelectedLanguage();
            } else {
                // The first language is the fallback and any one whose code equals the device
                // language overrides it, the last match winning; for [en, es, fr] on a device set
                // to es the result is es, and on de it is en.
                int x = 0;
                for (Language language : l) {
                    if (x == 0) {
                        currentLanguage = language;
                    }
                    if (Locale.getDefault().getLanguage().equals(language.getCode())) {
                        currentLanguage = language;
                    }
                    x++;
                }
                LanguageService.getInstance().setSelectedLanguage(currentLanguage);
            }
        }
        // From here on a language is required; this call notifies the listener with the raw
        // official flag and enables the language button and official label.
        idiomaText.setText(currentLanguage.getDescriptionFor(Locale.getDefault().getLanguage()));
        listener.onLanguageSelected(currentLanguage,oficialOnly , nearbyOnly);
        idiomaButton.setEnabled(true);
        oficialText.setEnabled(true);
    }

    /**
     * Appends a tile to the grid; itemCount is post-incremented, so tiles 0, 3, 6 each open a new
     * row, and seven tiles give rows of 3, 3 and 1.
     */
    public void addChallengeView(ChallengeView c) {
        // challenges are laid out three per row
        if (itemCount++ % 3 == 0) {
            currentRow = new LinearLayout(getContext());
            currentRow.setOrientation(HORIZONTAL);
            currentRow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            currentRow.setClipChildren(false);
            currentRow.setClipToPadding(false);
            contentLayout.addView(currentRow);
            ((LayoutParams) currentRow.getLayoutParams()).setMargins(0, 0, 0, (int) (3 * unitSize));
            ((LayoutParams) currentRow.getLayoutParams()).width = (int) (100 * unitSize);
        }
        // The first call always creates a row because itemCount starts at zero, so currentRow is
        // set before it is used.
        currentRow.addView(c);
    }

    /**
     * Shows or hides the small timer icon beside the nearby filter; the visibility is the only
     * state touched.
     */
    public void hideGeoLoading() {
        geoLoadingIcon.setVisibility(INVISIBLE);
    }

    public void showGeoLoading() {
        geoLoadingIcon.setVisibility(VISIBLE);
    }

    /**
     * Both loader calls delegate to the spinner overlay built in the constructor.
     */
    @Override
    public void stopLoading() {
        overlay.stopLoading();
    }

    @Override
    public void startLoading() {
        overlay.startLoading();
    }

    /**
     * Return the lists as set by the host, or null before that; the language dialog reads them
     * through this provider.
     */
    @Override
    public Collection<Language> getLibres() {
        return freeLanguages;
    }

    @Override
    public Collection<Language> getOficiales() {
        return officialLanguages;
    }

    /**
     * These setters only store the lists; they neither refresh the label nor enable the language
     * button, which setIdiomas does.
     */
    @Override
    public void setIdiomasLibres(Collection<Language> l) {
        freeLanguages = l;
    }

    @Override
    public void setIdiomasOficiales(Collection<Language> l) {
        officialLanguages = l;
    }

    /**
     * Callbacks to the host; closeOnly carries the nearby-only flag in each call.
     */
    public interface SearchListener {
        void onLanguageSelected(Language lan, boolean oficialOnly, boolean closeOnly);
        void onOficialFilterChanged(Language lan, boolean oficialOnly, boolean closeOnly);
        void onGeoFilterChanged(Language lan, boolean oficialOnly, boolean closeOnly);
        void onChallengeSelected(Game m);
    }
}
