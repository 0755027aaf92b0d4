/*
 * Builds a room screen as a vertical stack: a paper header, a content panel holding title art, a
 * room-type line, a winner panel and a score table, and a paper footer strip. Data comes from a
 * DataProvider set after construction; reload empties the table, rebuilds it from the provider
 * sorted by score, and then shows or hides the winner panel from the game state. Tapping a
 * player's avatar slides out a reject button and, for players with an account id, an accept
 * button; their clicks are forwarded to the InviteCallbacks listener. Sizes are derived from
 * unitSize, a hundredth of the screen's shorter side.
 */
package app.game.settings;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import actions.Actions;

import com.bumptech.glide.request.target.SimpleTarget;

import app.core.IdGenerator;
import app.core.SoundManager;
import app.core.SpiralAnimation;
import app.core.ThemeResources;
import app.game.GameManager;
import app.game.PlayerState;
import com.bumptech.glide.Glide;
import app.rating.PlayerCardView;

import com.bumptech.glide.request.transition.Transition;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.view.animation.BounceInterpolator;

/**
 * A LinearLayout whose children are all created in code; the constructor builds the fixed parts
 * and the player rows are rebuilt on each reload.
 */
public class RoomListView extends LinearLayout {

    /**
     * Supplies the players shown in the table and the game whose state drives the room title and
     * the winner panel; both getters are called again on every use rather than cached.
     */
    public interface DataProvider {
        Collection<PlayerState> getPlayers();
        GameManager getGame();
    }

    private DataProvider dataProvider;
    private InvitePanel.InviteCallbacks clickListener;

    /**
     * Field initialisers run after the LinearLayout constructor, so getContext and getResources
     * are already usable here and in the unit fields below.
     */
    Typeface regularTypeface = ThemeResources.getInstance().getNunitoTypeface(getContext());
    Typeface boldTypeface = ThemeResources.getInstance().getTangerineTypeface(getContext());
    private final ImageView roomIcon;
    private final TextView titleLine1;
    private final TextView titleLine2;
    LinearLayout contentLayout;
    private int textColor = ThemeResources.getInstance().getBlueColor();
    private int accentColor = ThemeResources.getInstance().getGreyColor();

    // winner panel
    private RelativeLayout winnerPanel;
    private AutoResizeTextView winnerNameView;
    private ImageView medalIcon;
    private ImageView starIcon1;
    private ImageView starIcon2;
    private ImageView starIcon3;

    /**
     * Maps a player id to the status icon in that player's row; cleared and refilled by
     * refreshPlayers, so refreshPlayerIcon only reaches rows currently shown.
     */
    private Map<Integer,ImageView> avatarViews = new HashMap<>();
    /**
     * Starts as a hundredth of the screen width in pixels; the constructor swaps it with
     * unitSizeAlt so it ends as a hundredth of the shorter side.
     */
    private float unitSize = getResources().getDisplayMetrics().widthPixels / 100f;
    private float unitSizeAlt = getResources().getDisplayMetrics().heightPixels / 100f;

    private SoundManager soundPlayer = SoundManager.getInstance();
    private int winSoundId;
    /**
     * Maps a player id to the buttons slid out beside that player's avatar: index 0 is always the
     * reject button and index 1, when present, the accept button. The presence of an entry is what
     * toggleAvatars uses to choose between opening and dismissing.
     */
    private Map<Integer, List<ImageView>> pendingAvatars = new HashMap<>();

    private LinearLayout playersList;
    /**
     * A single waiting row reused across rebuilds; a view may have only one parent, so it is added
     * to playersList only after reload has detached it.
     */
    private LinearLayout waitingRow;
    private AutoResizeTextView titleView;
    /**
     * Loaded once and shared by every icon passed to pulseIcon and stopPulse.
     */
    private Animation pulseAnimation;



    @SuppressLint("NewApi")
    public RoomListView(Context context) {
        super(context);

        // Keeps unitSize as the smaller hundredth and unitSizeAlt as the larger. On a 2340 by 1080
        // screen unitSize starts at 23.4, which is greater than 10.8, so unitSize becomes 10.8 and
        // unitSizeAlt is reset to 23.4.
        if(unitSize > unitSizeAlt){
            unitSize = unitSizeAlt;
            unitSizeAlt = getResources().getDisplayMetrics().widthPixels / 100f;
        }

        pulseAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.bouncing);

        setOrientation(VERTICAL);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);

        // wUnit is the full shorter side in pixels and hUnit keeps a 650 by 72 ratio to it; for
        // 1080 px, hUnit is 1080*72/650 = 119.6 and whUnit is 1080.
        float wUnit = unitSize*100;
        float hUnit = (wUnit*72)/650;
        int whUnit = (int)wUnit;
        // Glide decodes asynchronously, so each tiled paper background may be set only after the
        // constructor returns. This middle strip is requested 0.0413 of the width tall, 44 px for
        // 1080, and repeats vertically to fill the content panel.
        Glide.with(this)
                .asBitmap()
                .load(R.drawable.papel1_2)
                .into(new SimpleTarget<Bitmap>(whUnit, (int) (wUnit * 0.0413)) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable dw = new BitmapDrawable(getResources(),resource);
                        dw.setTileModeY(Shader.TileMode.REPEAT);
                        contentLayout.setBackgroundDrawable( dw );
                    }
                });
        final ImageView header = new ImageView(context);

        Glide.with(this)
                .asBitmap()
                .load(R.drawable.papel1_1)
                .into(new SimpleTarget<Bitmap>(whUnit, (int)hUnit) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable dw = new BitmapDrawable(getResources(),resource);
                        dw.setTileModeY(Shader.TileMode.REPEAT);
                        header.setBackgroundDrawable( dw );
                    }
                });

        // The header image is aligned to the bottom of this RelativeLayout, which is the first
        // child added to the outer vertical layout.
        final RelativeLayout title = new RelativeLayout(context);
        title.addView(header);
        // Layout params exist only once a view has been added to a parent, which is why every size
        // and rule in this class is set after the matching addView.
        header.getLayoutParams().width = whUnit;
        ((RelativeLayout.LayoutParams)header.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Footer strip of the view: it is added after contentLayout, so it closes the paper below
        // the table, with right gravity and 2-unit right and bottom padding.
        titleView = new AutoResizeTextView(context);
        titleView.setHeight((int) (unitSize*8));
        titleView.setMinTextSize(4);
        titleView.setGravity(Gravity.RIGHT);
        titleView.setPadding(0, 0, (int)(unitSize*2), (int)(unitSize*2));

        titleView.setTextColor(ThemeResources.getInstance().getGreyColor());
        titleView.setTypeface( ThemeResources.getInstance().getNunitoTypeface(getContext()));

        Glide.with(this)
                .asBitmap()
                .load(R.drawable.papel1_3)
                .into(new SimpleTarget<Bitmap>(whUnit, (int)hUnit) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable dw = new BitmapDrawable(getResources(),resource);
                        dw.setTileModeY(Shader.TileMode.REPEAT);
                        titleView.setBackgroundDrawable( dw );
                    }
                });

        final ImageView titleImg = new ImageView(context);
        titleImg.setId(IdGenerator.nextId());
        titleImg.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(getContext())
                .load(R.drawable.titulo_700)
                .into(titleImg);

        contentLayout.addView(titleImg);
        ((LayoutParams)titleImg.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        // Height 20 units and width scaled by 700/155 to keep the art's proportions; with unitSize
        // 10.8 that is 216 by 975 px.
        titleImg.getLayoutParams().height= (int) (unitSize*20);
        titleImg.getLayoutParams().width= (int) (unitSize*20 * 700 / 155);


        // room type title row, centered
        RelativeLayout roomAction = new RelativeLayout(getContext());
        // Room-type row: titleLine1 left of a centred icon and titleLine2 right of it, all
        // bottom-aligned; setDataProvider fills in the icon and both texts.
        contentLayout.addView(roomAction);
        ((LayoutParams)roomAction.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

        titleLine1 = new TextView(getContext());
        // RelativeLayout rules name siblings by id, so each view used as an anchor gets a
        // generated id before any rule refers to it.
        titleLine1.setId(IdGenerator.nextId());
        titleLine1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (unitSize*7));
        titleLine1.setTypeface(boldTypeface);
        titleLine1.setTextColor(accentColor);
        titleLine1.setPadding(0, 0, (int)unitSize, 0);

        roomAction.addView(titleLine1);
        ((RelativeLayout.LayoutParams)titleLine1.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        roomIcon = new ImageView(context);
        roomIcon.setId(IdGenerator.nextId());
        roomIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        roomAction.addView(roomIcon);
        ((RelativeLayout.LayoutParams)roomIcon.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
        ((RelativeLayout.LayoutParams)roomIcon.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams)titleLine1.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, roomIcon.getId());

        titleLine2 = new TextView(getContext());
        titleLine2.setId(IdGenerator.nextId());
        titleLine2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (unitSize*7));
        titleLine2.setTypeface(boldTypeface);
        titleLine2.setTextColor(accentColor);
        titleLine2.setPadding(0, 0, 0, 0);
        roomAction.addView(titleLine2);
        ((RelativeLayout.LayoutParams)titleLine2.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, roomIcon.getId());
        ((RelativeLayout.LayoutParams)titleLine2.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Lets children of contentLayout, and of winnerPanel below, draw outside their own bounds
        // while the stars move.
        contentLayout.setClipChildren(false);
        contentLayout.setClipToPadding(false);

        // winner panel
        winnerPanel = new RelativeLayout(getContext());
        winnerPanel.setId(IdGenerator.nextId());
        // Hidden until showWinner finds a revealed game.
        winnerPanel.setVisibility(GONE);
        winnerPanel.setClipChildren(false);
        winnerPanel.setClipToPadding(false);

        // Medal
        medalIcon = new ImageView(context);
        medalIcon.setId(IdGenerator.nextId());
        winnerPanel.addView(medalIcon);
        medalIcon.getLayoutParams().height= (int) (unitSize*30);
        // Keeps a 191 by 256 ratio: 30 units tall, which with unitSize 10.8 is 324 by 241 px.
        medalIcon.getLayoutParams().width= (int) (unitSize*30 * 191 / 256);
        ((RelativeLayout.LayoutParams)medalIcon.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
        ((RelativeLayout.LayoutParams)medalIcon.getLayoutParams()).setMargins(0, (int) (unitSize*4),0,0);
        Glide.with(getContext())
                .load(R.drawable.medalla)
                .into(medalIcon);

        // Title
        winnerNameView = new AutoResizeTextView(context);
        winnerNameView.setHeight((int) (unitSize*10));
        winnerNameView.setWidth((int) (unitSize*80));
        winnerNameView.setMinTextSize(4);
        winnerNameView.setGravity(Gravity.CENTER);

        winnerNameView.setTextColor(ThemeResources.getInstance().getBlueColor());
        winnerNameView.setTypeface( ThemeResources.getInstance().getNunitoTypeface(getContext()));

        winnerPanel.addView(winnerNameView);
        ((RelativeLayout.LayoutParams)winnerNameView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
        ((RelativeLayout.LayoutParams)winnerNameView.getLayoutParams()).addRule(RelativeLayout.BELOW, medalIcon.getId());

        // Stars
        starIcon1 = new ImageView(context);
        // All three stars start stacked in the centre of the panel; flyStar supplies their
        // movement.
        starIcon1.setId(IdGenerator.nextId());
        Glide.with(getContext())
                .load(R.drawable.star)
                .into(starIcon1);
        winnerPanel.addView(starIcon1);

        ((RelativeLayout.LayoutParams)starIcon1.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        starIcon1.getLayoutParams().height= (int) (unitSize*10);
        starIcon1.getLayoutParams().width= (int) (unitSize*10);

        starIcon2 = new ImageView(context);
        starIcon2.setId(IdGenerator.nextId());
        Glide.with(getContext())
                .load(R.drawable.star)
                .into(starIcon2);
        winnerPanel.addView(starIcon2);
        ((RelativeLayout.LayoutParams)starIcon2.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        starIcon2.getLayoutParams().height= (int) (unitSize*10);
        starIcon2.getLayoutParams().width= (int) (unitSize*10);

        starIcon3 = new ImageView(context);
        starIcon3.setId(IdGenerator.nextId());
        Glide.with(getContext())
                .load(R.drawable.star)
                .into(starIcon3);
        winnerPanel.addView(starIcon3);
        ((RelativeLayout.LayoutParams)starIcon3.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        starIcon3.getLayoutParams().height= (int) (unitSize*10);
        starIcon3.getLayoutParams().width= (int) (unitSize*10);


        contentLayout.addView(winnerPanel);
        // center  the winnerPanel
        ((LayoutParams)winnerPanel.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

        // fill rows
        waitingRow = createWaitingRow(getContext());

        // Holds one row per player, plus the waiting row when only one player is present.
        playersList = new LinearLayout(context);
        playersList.setOrientation(VERTICAL);


        // dataProvider is still null here, so this first pass yields an empty table; rows appear
        // once reload runs after a provider is set.
        refreshPlayers();

        contentLayout.addView(playersList);

        // centerLayout's params are then replaced by applyCenteredMargin, which keeps the centring
        // and adds a 5-unit top margin, 54 px with unitSize 10.8.
        centerLayout(playersList); // Put the table in the center
        applyCenteredMargin(playersList, (int) (unitSize*5));


        // Vertical order of the whole view: header, content panel, footer strip.
        addView(title);

        addView(contentLayout);

        addView(titleView);


        // Loaded once so showWinner can play the fanfare by id.
        winSoundId = soundPlayer.loadSound(context, R.raw.tada);

    }

    /**
     * Hides the panel unless a game exists, is revealed and has had at least one update. Otherwise
     * it picks the message from getSelectedCount: 0 means no winner, 1 names the winner with a
     * separate wording when the winner is the current player, and 2 or more a tie. Stars and sound
     * start only when the panel goes from hidden to visible, so repeated reloads just refresh the
     * text.
     */
    private void showWinner() {

        if (dataProvider == null || dataProvider.getGame() == null || !dataProvider.getGame().isRevealed() || dataProvider.getGame().getUpdateCount() == 0) {
            hideWinner();
            return;
        }

        // game revealed, announce the result
        String name = dataProvider.getGame().getSelectedName();
        Integer id = dataProvider.getGame().getSelectedId();
        int windCount = dataProvider.getGame().getSelectedCount();
        String winnerName;
        if (windCount == 0) {
            winnerName = getContext().getResources().getString(R.string.sala_sin_ganador);
        } else if (windCount == 1) {
            // Player ids are Integer objects, so they are compared with equals rather than by
            // reference.
            if (dataProvider.getGame().getCurrentPlayer().getId().equals(id)) {
                // gana el que esta usando el celular
                winnerName = String.format(getContext().getResources().getString(R.string.ganador_yo), name);
            } else {
                winnerName = String.format(getContext().getResources().getString(R.string.ganador), name);
            }

        } else {
            winnerName = getContext().getResources().getString(R.string.sala_empate);
        }
        winnerNameView.setText(winnerName);
        if (winnerPanel.getVisibility() == VISIBLE) {
            // already visible
            return;
        }
        winnerPanel.setVisibility(VISIBLE);
        // Stars are made visible again because flyStar sets each one to GONE when its spiral ends.
        starIcon1.setVisibility(VISIBLE);
        starIcon2.setVisibility(VISIBLE);
        starIcon3.setVisibility(VISIBLE);

        flyStar(starIcon1, 0);
        flyStar(starIcon2, 120);
        flyStar(starIcon3, 240);

        soundPlayer.playSound(winSoundId, false);
    }

    /**
     * Replaces the layout's params with wrap-content ones centred horizontally in the parent.
     */
    private void centerLayout(LinearLayout linearLayout) {
        LayoutParams params = new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.setLayoutParams(params);
    }


    /**
     * Runs the shared pulse on the icon, repeating 5 more times after the first run; the repeat
     * count is set on the shared instance, so it applies to every icon using it.
     */
    private void pulseIcon(ImageView icon) {
        pulseAnimation.setRepeatCount(5);
        icon.startAnimation(pulseAnimation);
    }

    /**
     * Plays a 6-second spiral and a fade-out together on the star; the fade waits 5000 ms and
     * lasts 1000 ms, so both finish at 6000 ms. The set is built with true, so its children share
     * one interpolator. When the spiral ends the star is set to GONE, keeping it hidden after the
     * fade until showWinner shows it again.
     */
    private void flyStar(final View icon, int angle) {
        // Combine two animations
        AnimationSet animations = new AnimationSet(true);

        Animation spiral = new SpiralAnimation(25 * unitSize, angle, 0, 0, (int)(unitSize*10), (int)(unitSize*10));
        spiral.setDuration(6 * 1000);

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                icon.setVisibility(View.GONE);
            }
        };
        spiral.setAnimationListener(animationListener);

        Animation fade = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.fade_out);
        fade.setStartOffset(5000);
        fade.setDuration(1000);

        animations.addAnimation(spiral);
        animations.addAnimation(fade);
        icon.startAnimation(animations);
    }

    /**
     * Builds one table row as a FrameLayout whose columns are placed by left margins: avatar card,
     * status icon, name and score. currMargin accumulates the x of the next column; with unitSize
     * 10.8 the avatar spans 10 to 182 px, the icon starts at 192 and is 86 wide, the name starts
     * at 278 and is 550 wide, and the score starts at 828, inside the 1058 px row width set by
     * refreshPlayers. Clipping is off, so children such as the buttons from toggleAvatars may draw
     * outside the row.
     */
    private View createPlayerRow(Context context, final PlayerState player) {
        final FrameLayout container = new FrameLayout(context);
        container.setClipToPadding(false);
        container.setClipChildren(false);

        PlayerCardView view = new PlayerCardView(getContext(), player, (int) (unitSize*16), false);
        view.setId(IdGenerator.nextId());

        container.addView(view);
        view.getLayoutParams().width = (int) (unitSize*16);
        view.getLayoutParams().height = (int) (unitSize*16);
        ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.BOTTOM;
        ((FrameLayout.LayoutParams) view.getLayoutParams()).setMargins((int) unitSize, 0, 0, 0);

        int currMargin = (int) (unitSize*16) + (int)unitSize;
        // Tapping the avatar toggles this player's reject and accept buttons inside the same
        // container.
        view.setOnClickListener(v -> onAvatarClick(container, player, view, v));


        // colocar un icono con el status como primer columna
        ImageView icon = new ImageView(context);
        icon.setId(IdGenerator.nextId());
        setPlayerIcon(player, icon);
        container.addView(icon);
        icon.getLayoutParams().width = (int) (unitSize*8);
        icon.getLayoutParams().height = (int) (unitSize*8);
        ((FrameLayout.LayoutParams) icon.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        ((FrameLayout.LayoutParams) icon.getLayoutParams()).setMargins((int) unitSize + currMargin, 0, (int) unitSize, 0);

        currMargin += icon.getLayoutParams().width + (int) unitSize;
        // Registers the status icon so refreshPlayerIcon can update it without rebuilding the row.
        avatarViews.put(player.getId(), icon);

        // colocar el nombre como segunda columna
        AutoResizeTextView name = new AutoResizeTextView(context);
        name.setId(IdGenerator.nextId());
        name.setText(player.getNombre());
        name.setMaxLines(1);
        name.setGravity(Gravity.CENTER_VERTICAL);
        name.setMinTextSize(1);
        name.setWidth((int) (unitSize*51));
        name.setHeight((int) (unitSize*14));
        name.setPadding(0,(int)unitSize, 0, (int)unitSize);

        name.setTypeface(regularTypeface);
        name.setTextColor(textColor);

        container.addView(name);
        ((FrameLayout.LayoutParams) name.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        ((FrameLayout.LayoutParams) name.getLayoutParams()).setMargins(currMargin, 0, 0, 0);
        name.getLayoutParams().width = (int) (unitSize*51);
        name.getLayoutParams().height = (int) (unitSize*14);

        currMargin += name.getLayoutParams().width;


        // colocar la puntuacion como tercera columna
        AutoResizeTextView score = new AutoResizeTextView(context);
        score.setId(IdGenerator.nextId());
        score.setText(player.totalScore + "");
        score.setGravity(Gravity.RIGHT);
        score.setPadding(0,(int)unitSize, 0, (int)unitSize);

        score.setWidth((int) (unitSize*20));
        score.setHeight((int) (unitSize*14));

        score.setTypeface(regularTypeface);
        score.setTextColor(textColor);
        score.setMinTextSize(1);

        container.addView(score);

        score.getLayoutParams().width = (int) (unitSize*20);
        score.getLayoutParams().height = (int) (unitSize*14);
        ((FrameLayout.LayoutParams) score.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        ((FrameLayout.LayoutParams) score.getLayoutParams()).setMargins(currMargin, 0, 0, 0);

        return container;
    }

    /**
     * Writes the animator's current float value, truncated to int, into the left margin and fixes
     * the top margin; reassigning the params makes the view lay out again on each frame.
     */
    private static void applyAnimatedLeftMargin(ImageView imageView, int topMargin, ValueAnimator valueAnimator) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.leftMargin = (int) ((float) valueAnimator.getAnimatedValue());
        layoutParams.topMargin = topMargin;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Moves the button's left margin from startX to endX over 600 ms, with a slight wind-up and
     * overshoot, then removes it from the container. Only the left margin changes, so the top
     * margin set when the button opened is kept.
     */
    private void slideOutAvatar(FrameLayout container, ImageView view, float startX, float endX) {
        ValueAnimator mAnimator = ValueAnimator.ofFloat(startX, endX);
        mAnimator.setDuration(600);
        mAnimator.setInterpolator(new AnticipateOvershootInterpolator(1f));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = (int) ((float) valueAnimator.getAnimatedValue());
                view.setLayoutParams(layoutParams);
            }
        });
        mAnimator.start();
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removing the button when the slide ends stops the container from keeping hidden
                // buttons across repeated toggles.
                container.removeView(view);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Notifies the listener first, then slides both buttons back to dx, the avatar's x, and drops
     * the pending entry so the next avatar tap opens fresh buttons. clickListener must have been
     * set.
     */
    private void acceptPlayer(PlayerState player, FrameLayout container, ImageView reject, float rx, float dx, ImageView accept, float ax, View v) {
        // player accepted, so lets forward this
        clickListener.onPlayerSelected(player);
        slideOutAvatar(container, reject, rx, dx);
        slideOutAvatar(container, accept, ax, dx);
        pendingAvatars.remove(player.getId());
    }

    /**
     * Same as applyAnimatedLeftMargin but for an animator built with ofInt, whose values are
     * Integer objects; casting them to float would throw ClassCastException.
     */
    private static void applyAnimatedIntMargin(ImageView imageView, int topMargin, ValueAnimator valueAnimator) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.leftMargin = (Integer) valueAnimator.getAnimatedValue();
        layoutParams.topMargin = topMargin;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Notifies the listener, slides the reject button from rx back to dx and, when one exists, the
     * accept button from ax, then forgets the pending entry. The accept button is looked up in
     * pendingAvatars because this listener is not handed it.
     */
    private void rejectPlayer(PlayerState player, FrameLayout container, ImageView reject, float rx, float dx, float ax, View v) {
        // player rejected, so lets forward this
        clickListener.onPlayerRemoved(player);
        slideOutAvatar(container, reject, rx, dx);
        List<ImageView> views = pendingAvatars.get(player.getId());
        // The accept button exists only for players with a non-null account id, so it may be
        // absent.
        if (views != null && views.size() > 1){
            slideOutAvatar(container, views.get(1), ax, dx);
        }
        pendingAvatars.remove(player.getId());
    }

    /**
     * Opens or closes the buttons for one player, keyed by player id in pendingAvatars. x0 is the
     * avatar's x on screen and is used as a left margin inside the container; the reject button
     * slides to 20 units right of it and the accept button to 40. With x0 = 10 and unitSize 10.8
     * the targets are 226 and 442. Closing slides each button back to x0, where slideOutAvatar
     * removes it.
     */
    private void toggleAvatars(FrameLayout container, PlayerState p, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x0 = location[0];
        // Top margin shared by both buttons, 2 units from the container's top.
        int y0 = (int)(unitSize*2);

        float rx = x0 + 20*unitSize;
        float ax = x0 + 40*unitSize;

        List<ImageView> views = pendingAvatars.get(p.getId());
        if (views != null) {
            // dismiss avatars
            slideOutAvatar(container, views.get(0), rx, x0);
            if (views.size() > 1) {
                slideOutAvatar(container, views.get(1), ax, x0);
            }
            pendingAvatars.remove(p.getId());
        } else {
            views = new ArrayList<>();
            pendingAvatars.put(p.getId(), views);

            // deny avatar
            final ImageView rejectView = new ImageView(getContext());
            rejectView.setId(IdGenerator.nextId());
            Glide.with(getContext().getApplicationContext()).load(R.drawable.btn_user_blocked).into(rejectView);
            rejectView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(rejectView);
            rejectView.getLayoutParams().width = (int) (unitSize*16);
            rejectView.getLayoutParams().height = (int) (unitSize*16);
            views.add(rejectView);

            // Only players with an account id get an accept button, which is why the list may hold
            // just the reject button.
            if(p.getAccountId() != null) {
                // accept avatar
                final ImageView acceptView = new ImageView(getContext());
                acceptView.setId(IdGenerator.nextId());
                Glide.with(getContext().getApplicationContext()).load(R.drawable.user128).into(acceptView);
                acceptView.setScaleType(ImageView.ScaleType.FIT_XY);
                container.addView(acceptView);
                acceptView.getLayoutParams().width = (int) (unitSize*16);
                acceptView.getLayoutParams().height = (int) (unitSize*16);
                views.add(acceptView);

                // animate for accept avatar
                ValueAnimator animator = ValueAnimator.ofFloat(x0, ax);
                animator.setDuration(400);
                animator.setInterpolator(new AnticipateOvershootInterpolator(1f));
                animator.addUpdateListener(valueAnimator -> applyAnimatedLeftMargin(acceptView, y0, valueAnimator));
                animator.start();

                // The click listener is handed this view and every argument acceptPlayer takes;
                // acceptPlayerFromHolder is the public static route into that private method.
                acceptView.setOnClickListener(new ForwardingClickListener(this, p, container, rejectView, rx, x0, acceptView, ax));
            }

            // animate for deny avatar
            view.bringToFront();
            // The reject button uses an int animator with a bounce, so its updates go through
            // applyAnimatedIntMargin rather than the float variant.
            ValueAnimator rAnimator = ValueAnimator.ofInt((int)x0, (int)rx);
            rAnimator.setDuration(400);
            rAnimator.setInterpolator(new BounceInterpolator());
            rAnimator.addUpdateListener(valueAnimator -> applyAnimatedIntMargin(rejectView, y0, valueAnimator));
            rAnimator.start();

            rejectView.setOnClickListener(v -> rejectPlayer(p, container, rejectView, rx, x0, ax, v));
        }
    }


    /**
     * Chooses the status icon from capacity and slot; a null player shows the timer. FINISHED or
     * REVIEWED: an active player outside slot 1 gets the gear, otherwise slot 3 or -1 gets a star
     * when picks is above 0 and a green tick when not, and any other slot the timer; the pulse is
     * stopped in all three cases. PLAYING outside slot 1 gets a pulsing gear, while PLAYING in
     * slot 1 falls through to the timer. READY and RESUMING show the play icon and leave any
     * running pulse alone.
     */
    private void setPlayerIcon(PlayerState p, ImageView img) {
        if(p == null){
            Glide.with(getContext()).load(R.drawable.timer_64).into(img);
            return;
        }

        // icon reflects the player's current state
        if((p.capacity == Actions.FINISHED || p.capacity == Actions.REVIEWED)){
            if(p.isActive() && p.getSlot() != 1) {
                Glide.with(getContext()).load(R.drawable.btn_gear_256).into(img);

            }else if (p.getSlot() == 3 || p.getSlot() == -1) {
                if (p.picks > 0) {
                    Glide.with(getContext()).load(R.drawable.star).into(img);
                } else {
                    Glide.with(getContext()).load(R.drawable.tick_green_128).into(img);
                }
            } else {
                Glide.with(getContext()).load(R.drawable.timer_64).into(img);
            }
            stopPulse(img);
        } else if(p.capacity == Actions.PLAYING && p.getSlot() != 1){
            Glide.with(getContext()).load(R.drawable.btn_gear_256).into(img);
            pulseIcon(img);

        } else if(p.capacity == Actions.READY || p.capacity == Actions.RESUMING){
            Glide.with(getContext()).load(R.drawable.btn_play_256).into(img);
        }else {
            Glide.with(getContext()).load(R.drawable.timer_64).into(img);
            stopPulse(img);
        }
    }

    /**
     * pulseAnimation is the single shared instance, so the cancel applies to it wherever it runs;
     * clearAnimation then detaches it from this view.
     */
    private void stopPulse(ImageView view) {
        pulseAnimation.cancel();
        view.clearAnimation();
    }

    /**
     * Replaces the target's params with wrap-content ones, centred horizontally, with the given
     * top margin and a bottom margin of 0.
     */
    private void applyCenteredMargin(View target, int topMargin) {
        LayoutParams layoutParams = new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, topMargin, 0, (int)(unitSize*0));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        target.setLayoutParams(layoutParams);

    }

    /**
     * Builds the row shown while the viewer is alone at the table: a 14-unit timer image and a
     * message of up to two lines, 83 units wide.
     */
    private LinearLayout createWaitingRow(Context context) {
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(HORIZONTAL);

        ImageView image = new ImageView(context);
        image.setId(IdGenerator.nextId());
        image.setPadding((int) (unitSize*2), (int) (unitSize*2), (int) unitSize, (int) unitSize);

        headerLayout.addView(image);
        image.getLayoutParams().width = (int) (unitSize*14);
        image.getLayoutParams().height = (int) (unitSize*14);
        Glide.with(getContext()).load(R.drawable.timer_64).into(image);

        // waiting message
        String title = getContext().getResources().getString(R.string.sala_esperando_jugadores);
        AutoResizeTextView name = new AutoResizeTextView(context);
        name.setId(IdGenerator.nextId());
        name.setText(title);
        name.setGravity( Gravity.CENTER);
        name.setMaxLines(2);
        name.setMinTextSize(4);
        name.setWidth((int) (unitSize*83));
        name.setHeight((int) (unitSize*12));
        name.setPadding((int) unitSize, (int)unitSize, 0, (int)unitSize);
        name.setTypeface(regularTypeface);
        name.setTextColor(ThemeResources.getInstance().getGreyColor());

        headerLayout.addView(name);

        return headerLayout;
    }

    /**
     * Appends one row per player to playersList, sorted by totalScore from highest to lowest:
     * scores 5 and 12 compare as 5 - 12 = -7, so 12 comes first. Rows are only appended, so
     * callers empty playersList first, as reload does. avatarViews is cleared at the start so it
     * maps only the new rows' icons.
     */
    private void refreshPlayers() {
        avatarViews.clear();
        // The players are copied into a new list, so sorting never reorders the provider's
        // collection. A missing provider, or one without players yet, yields an empty table.
        List<PlayerState> players = new ArrayList<>(dataProvider != null && dataProvider.getPlayers() != null ? dataProvider.getPlayers() : new ArrayList<>()) ;

        Collections.sort(players, new Comparator<PlayerState>() {
            @Override
            public int compare(PlayerState o1, PlayerState o2) {
                return o2.totalScore - o1.totalScore;
            }
        });

        for(PlayerState p : players){
            View view = createPlayerRow(getContext(), p);
            playersList.addView(view);
            // Row size is set after addView, once the params exist: 18 units tall and 98 wide.
            view.getLayoutParams().height = (int) (unitSize*18);
            view.getLayoutParams().width = (int) (unitSize*98);
        }

        // A single player means the viewer is alone, so the waiting row follows that player's row;
        // otherwise it is removed, which does nothing when it is not attached.
        if(players.size() == 1){
            // table is empty!!
            playersList.addView(waitingRow);
        }else{
            // table has other players!
            playersList.removeView(waitingRow);
        }
    }

    /**
     * Appends a row for p and updates the waiting row by child count, then calls reload, which
     * clears playersList and rebuilds every row from the provider, so the final table reflects the
     * provider's players.
     */
    public void addPlayer(PlayerState p){
        View view = createPlayerRow(getContext(), p);
        playersList.addView(view);

        if(playersList.getChildCount() == 1) {
            // table is empty!!
            playersList.addView(waitingRow);
        }else{
            // table has other players!
            playersList.removeView(waitingRow);
        }

        reload();
    }

    /**
     * Updates one player's status icon in place, found by id; a null player or an id with no row
     * on screen does nothing.
     */
    public void refreshPlayerIcon(PlayerState p){
        if(p == null){
            return;
        }
        ImageView v = avatarViews.get(p.getId());
        if(v != null){
            setPlayerIcon(p, v);
        }

    }

    /**
     * Stores the provider and sets the room-type row from its game: an ended game shows the lock
     * icon at 7 units with the first pair of strings, any other game the earth icon at 9 units
     * with the second pair. With no game the row is left unchanged. It does not rebuild the table;
     * reload does that. The provider must be non-null, since getGame is called on it directly.
     */
    public void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;

        if(dataProvider.getGame() != null){
            if(dataProvider.getGame().isEnded()){
                Glide.with(getContext()).load(R.drawable.lock128).into(roomIcon);
                roomIcon.getLayoutParams().height = (int) (unitSize * 7);
                roomIcon.getLayoutParams().width = (int) (unitSize * 7);
                titleLine1.setText(R.string.titulo_sala_privada1);
                titleLine2.setText(R.string.titulo_sala_privada2);
            }else{
                Glide.with(getContext()).load(R.drawable.earth_256).into(roomIcon);
                roomIcon.getLayoutParams().height = (int) (unitSize * 9);
                roomIcon.getLayoutParams().width = (int) (unitSize * 9);
                titleLine1.setText(R.string.titulo_sala_publica1);
                titleLine2.setText(R.string.titulo_sala_publica2);
            }
        }
    }


    /**
     * Empties playersList, which also detaches the waiting row so refreshPlayers can add it again,
     * then rebuilds the rows and updates the winner panel.
     */
    public void reload(){
        playersList.removeAllViews();

        refreshPlayers();
        showWinner();
    }

    /**
     * Public static route into the private acceptPlayer, with rl as the view to act on.
     */
    public static void acceptPlayerFromHolder(RoomListView rl, PlayerState player, FrameLayout container, ImageView reject, float rx, float dx, ImageView accept, float ax, View v) {
         rl.acceptPlayer(player, container, reject, rx, dx, accept, ax, v);
    }

    private void hideWinner() {

        winnerPanel.setVisibility(GONE);
    }

    /**
     * Delegates to toggleAvatars with the row's avatar card as the position reference.
     */
    private void onAvatarClick(FrameLayout container, PlayerState p, View view, View v) {
        toggleAvatars(container, p, view);
    }

    public DataProvider getDataProvider() {
        return dataProvider;
    }

    /**
     * Receives the accept and reject notifications; it must be set before either button is tapped,
     * as both call it without a null check.
     */
    public void setClickListener(InvitePanel.InviteCallbacks clickListener) {
        this.clickListener = clickListener;
    }


}
