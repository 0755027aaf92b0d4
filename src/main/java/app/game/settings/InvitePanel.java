/*
 * Builds the room screen: a scrolling player list from RoomListView, a gear button at the bottom
 * right, an add-player button at the top, and up to three invite buttons that slide out from it.
 * All sizes derive from unit, which is one percent of the screen width capped to one percent of
 * its height. Tapping add runs toggleInviteMenu, which animates each invite button's left margin
 * out from the add button. Choosing an invite button slides the buttons back and then calls the
 * GuestInviteListener, whose load methods receive this panel so that showFriendsInvite or
 * showFavoritesInvite can open a ChallengeCreationView. Gear taps and dialog results go to the
 * InviteCallbacks given at construction. setInvitadosDataProvider and setDataProvider must be
 * called before the invite buttons or display are used.
 */
package app.game.settings;

import app.mode.ActivityCallbacks;
import app.mode.Refreshable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.core.IdGenerator;
import app.game.GameManager;
import app.game.PlayerState;
import com.bumptech.glide.Glide;
import app.model.Player;
import app.rating.PlayerCardView;
import app.service.GameApi;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.desafios.view.creacion.ChallengeCreationView;
import com.lannenia.valdelia.view.commons.ConfirmView;
import com.lannenia.valdelia.view.commons.Displayable;
import com.lannenia.valdelia.view.commons.Loader;
import com.lannenia.valdelia.view.commons.SpinnerLoader;
import com.lannenia.valdelia.view.commons.ToastHelper;

import levels.GameLevel;

import java.util.List;

import facebook.FacebookConfig;

@SuppressLint("ViewConstructor")
public class InvitePanel extends RelativeLayout implements Refreshable, ActivityCallbacks, SpinnerLoader.LoadFinishedListener,Loader, Displayable
{
	/**
	 * One percent of the screen width, replaced by heightUnit when the width's percent is larger
	 * than the height's; every size and offset in the panel is a multiple of it.
	 */
	float unit;
	private RoomListView playerList;
	private ImageView gearButton;
    ImageView faceInviteButton;
    ImageView favInviteButton;
    ImageView linkInviteButton;
    /**
     * Set through setInvitadosDataProvider; the three invite click handlers call it without a null
     * check, so it must be set before the menu is used.
     */
    private GuestInviteListener invitedCallback;
    /**
     * Given to the constructor; receives gear taps and the results of the invite dialog, and the
     * same object is also passed to playerList.setClickListener.
     */
    private InviteCallbacks inviteListener;
	
	private Animation slideIn;
	private Animation slideOut;
	private SpinnerLoader statusPanel;
    private ImageView faceButton;
    /**
     * True while the invite menu is meant to be open; flipped on every tap of the add button, but
     * not when an invite button is chosen.
     */
    private boolean expanded=false;
    private ConfirmView closeBar;
    /**
     * Side of each invite button in units, and also the horizontal step between their end
     * positions.
     */
    private int iconScale=15;
    /**
     * The current player's level, read once at construction; it supplies the number formatted into
     * the favorites dialog title.
     */
    private GameLevel favoritesProvider;
	float heightUnit;


    /**
     * Builds and lays out every child in one pass. Each child's layout params are edited only
     * after addView, since getLayoutParams stays null until the view has a parent.
     */
    @SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	public InvitePanel(final Context context, InviteCallbacks callback)
	{
		super(context);
		setId(IdGenerator.nextId());
        inviteListener=callback;
        int width=context.getResources().getDisplayMetrics().widthPixels;
        int maxHeight=context.getResources().getDisplayMetrics().heightPixels;
        favoritesProvider= GameApi.getInstance().getCurrentPlayer(context).getLevel();
		heightUnit=maxHeight/100f;
		unit=width/100f;
		// Example: a 1920x1080 landscape screen gives unit 19.2; maxHeight/100 is integer division
		// and yields 10, so unit becomes heightUnit, 10.8. A 1080x1920 portrait screen keeps 10.8,
		// which is below 19.
		if(unit>maxHeight/100){
			unit=heightUnit;
		}
        // Thirty units, used both as the gear button's side and as the list's bottom padding, so
        // the last rows can scroll above the gear pinned to the bottom right.
        int settingsOptionsHeight= (int)(unit*30);
        int scrollPadding=settingsOptionsHeight;
		playerList = new RoomListView(context);
		playerList.setId(IdGenerator.nextId());
        playerList.setClickListener(callback);
        RelativeLayout outPanel=new RelativeLayout(context);
        outPanel.setId(IdGenerator.nextId());
		outPanel.addView(playerList);
		outPanel.setPadding(0, (int)(heightUnit*10), 0, scrollPadding);
        ScrollView scrollView=new ScrollView(context);
        scrollView.setId(IdGenerator.idFor("sala.scroll"));
        scrollView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        scrollView.getLayoutParams().width=LayoutParams.MATCH_PARENT;
        scrollView.addView(outPanel);
        addView(scrollView);
        // The cast holds because outPanel was just added to a ScrollView, a FrameLayout, which
        // gives its children FrameLayout params. Centering matters in landscape, where a hundred
        // height-based units are narrower than the screen.
        FrameLayout.LayoutParams cardListParams=(FrameLayout.LayoutParams)outPanel.getLayoutParams();
        cardListParams.gravity=Gravity.CENTER_HORIZONTAL;
        cardListParams.width=(int)(unit*100f);
        outPanel.setLayoutParams(cardListParams);

        // playerList sits in the RelativeLayout outPanel, so its params are RelativeLayout ones;
        // its width matches the panel's hundred units.
        LayoutParams listLayoutParams=(LayoutParams)playerList.getLayoutParams();
        listLayoutParams.width=(int)(unit*100f);
        playerList.setLayoutParams(listLayoutParams);

        gearButton=new ImageView(context);
        // The gear starts visible only when the provider, game and current player all exist and
        // that player is active; display later also requires the game to be revealed.
        if(playerList.getDataProvider()!=null&&
                playerList.getDataProvider().getGame()!=null&&
                playerList.getDataProvider().getGame().getCurrentPlayer()!=null&&
                playerList.getDataProvider().getGame().getCurrentPlayer().isActive()){
            gearButton.setVisibility(VISIBLE);
        }else{
            gearButton.setVisibility(INVISIBLE);
        }


        Glide.with(getContext()).load(R.drawable.btn_gear_256).into(gearButton);
		gearButton.setOnClickListener(this::onGearClick);
		addView(gearButton);


        // The face invite button is created only when FacebookConfig.requestFriendsPermission is
        // true. Every later use of faceInviteButton checks the same flag, as the field is else null.
        if(FacebookConfig.requestFriendsPermission) {
            faceInviteButton = new ImageView(getContext());

            faceInviteButton.setId(IdGenerator.idFor("slv.inviteFaceLocal"));
            faceInviteButton.setVisibility(GONE);
            addView(faceInviteButton);
            faceInviteButton.setScaleType(ImageView.ScaleType.FIT_XY);

            Glide.with(getContext()).load(R.drawable.btn_inv_face).into(faceInviteButton);
            faceInviteButton.getLayoutParams().width = (int) (unit * iconScale);
            faceInviteButton.getLayoutParams().height = (int) (unit * iconScale);
            ((LayoutParams) faceInviteButton.getLayoutParams()).topMargin = (int) (unit * 15);
        }


            // Unlike the face button, the favorites and link buttons are always built. Each invite
            // button starts GONE at fifteen units square, fifteen units below the top, and only
            // its left margin moves.
            favInviteButton = new ImageView(getContext());

            favInviteButton.setId(IdGenerator.idFor("slv.inviteFavLocal"));
            favInviteButton.setVisibility(GONE);
            addView(favInviteButton);
            favInviteButton.setScaleType(ImageView.ScaleType.FIT_XY);

            Glide.with(getContext()).load(R.drawable.btn_inv_fav).into(favInviteButton);
            favInviteButton.getLayoutParams().width = (int) (unit * iconScale);
            favInviteButton.getLayoutParams().height = (int) (unit * iconScale);
            ((LayoutParams) favInviteButton.getLayoutParams()).topMargin = (int) (unit * 15);


            linkInviteButton = new ImageView(getContext());

            linkInviteButton.setId(IdGenerator.idFor("slv.inviteLink"));
            linkInviteButton.setVisibility(GONE);
            addView(linkInviteButton);
            linkInviteButton.setScaleType(ImageView.ScaleType.FIT_XY);

            Glide.with(getContext()).load(R.drawable.btn_link).into(linkInviteButton);
            linkInviteButton.getLayoutParams().width = (int) (unit * iconScale);
            linkInviteButton.getLayoutParams().height = (int) (unit * iconScale);
            ((LayoutParams) linkInviteButton.getLayoutParams()).topMargin = (int) (unit * 15);


        // Despite its field name, this add-player button opens and closes the invite menu; its
        // fifteen unit top margin keeps it level with the invite buttons.
        faceButton=new ImageView(context);

        faceButton.setId(IdGenerator.idFor("slv.inviteFace"));
        addView(faceButton);
        faceButton.setScaleType(ImageView.ScaleType.FIT_XY);

        Glide.with(getContext()).load(R.drawable.btn_add_player).into(faceButton);
        faceButton.setOnClickListener(this::onAddPlayerClick);
        ((LayoutParams) faceButton.getLayoutParams()).setMargins(0,(int)(unit*15),0,0);
        faceButton.getLayoutParams().width=(int)(unit*15);
        faceButton.getLayoutParams().height=(int)(unit*15);
        ((LayoutParams) faceButton.getLayoutParams()).addRule(ALIGN_PARENT_TOP);

		// Loaded from the application context; showGearButton and hideGearButton reuse these two
		// instances.
		slideIn = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.right_in);
		slideOut = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.left_out);
		
		LayoutParams gearLayoutParams = (LayoutParams) gearButton.getLayoutParams();
		gearLayoutParams.width = settingsOptionsHeight;
		gearLayoutParams.height = settingsOptionsHeight;
		
		gearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		gearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		gearButton.setLayoutParams(gearLayoutParams);

        // Placed in outPanel, vertically centered on the left; setOnCLickClose wires its OK
        // action.
        closeBar=new ConfirmView(context);
        closeBar.setAnimated(true);
        closeBar.setId(IdGenerator.nextId());
        // The close bar is invisible until reset is called.
        closeBar.setVisibility(INVISIBLE);
        outPanel.addView(closeBar);
        RelativeLayout.LayoutParams cBparam=((RelativeLayout.LayoutParams) closeBar.getLayoutParams());
        cBparam.addRule(CENTER_VERTICAL);
        cBparam.addRule(ALIGN_PARENT_LEFT);
        closeBar.setLayoutParams(cBparam);

        // The spinner is drawn inside outPanel, with this panel as its finish listener;
        // startLoading and stopLoading forward to it.
        statusPanel = new SpinnerLoader(context, outPanel, unit, this);
        
        // Children may draw outside their bounds, so invite buttons animated past the panel's
        // edges stay drawn.
        this.setClipToPadding(false);
        this.setClipChildren(false);
	}

    /**
     * Animator callback for the face button: truncates the animated float to an int left margin,
     * and setLayoutParams requests the relayout that moves it. updateFavX and updateLinkX do the
     * same for the other two buttons.
     */
    private void updateFaceX(ValueAnimator val){
        RelativeLayout.LayoutParams layoutParams=
                (RelativeLayout.LayoutParams)faceInviteButton.getLayoutParams();
        layoutParams.leftMargin=((Float)val.getAnimatedValue()).intValue();

        faceInviteButton.setLayoutParams(layoutParams);
    }
    private void updateFavX(ValueAnimator val){
        RelativeLayout.LayoutParams layoutParams=
                (RelativeLayout.LayoutParams)favInviteButton.getLayoutParams();
        layoutParams.leftMargin=((Float)val.getAnimatedValue()).intValue();

        favInviteButton.setLayoutParams(layoutParams);
    }
    private void updateLinkX(ValueAnimator val){
        RelativeLayout.LayoutParams layoutParams=
                (RelativeLayout.LayoutParams)linkInviteButton.getLayoutParams();
        layoutParams.leftMargin=((Float)val.getAnimatedValue()).intValue();

        linkInviteButton.setLayoutParams(layoutParams);
    }
    /**
     * Slides the menu back first, then asks invitedCallback to load friends when the Facebook
     * session is logged in, or reports that this invite is unavailable.
     */
    private void onInviteFaceClick(float startX,float startY,float topY,float faceEnd,float favEnd,float linkEnd, View v){
        hideButtons(startX,startY,topY,faceEnd,favEnd,linkEnd);
        if(FacebookConfig.getInstance().isLoggedIn()){
          invitedCallback.loadFacebookFriends(this);
        }else{
            invitedCallback.onFaceInviteUnavailable();
        }
    }
    /**
     * Without a current player or its id the favorites cannot be loaded, so onFavoritesUnavailable
     * is called instead of loadFavorites.
     */
    private void onFavClick(float startX,float startY,float topY,float faceEnd,float favEnd,float linkEnd, View v){
        hideButtons(startX,startY,topY,faceEnd,favEnd,linkEnd);
        Player player= GameApi.getInstance().getCurrentPlayer(getContext());
        if(player==null||player.getId()==null){

            invitedCallback.onFavoritesUnavailable();
        }else {
            invitedCallback.loadFavorites(this);
        }
    }

    /**
     * Unlike the other two choices, the link invite has no precondition.
     */
    private void onLinkClick(float startX,float startY,float topY,float faceEnd,float favEnd,float linkEnd, View v){
        hideButtons(startX,startY,topY,faceEnd,favEnd,linkEnd);
        invitedCallback.onLinkInvite();
    }

    // slides the invite buttons out from the add button, or back in when open
    private void toggleInviteMenu(){
        // Flipped before any check, so the flag records the intended state for this tap.
        expanded^=true;

        final int position[]=new int[2];
        faceButton.getLocationOnScreen(position);
        float startX=(float)(position[0]);
        float startY=(float)position[1];
        // Example: unit 10 and iconScale 15 give a 150 px step. With the add button at x 100,
        // faceEnd, favEnd and linkEnd are 250, 400 and 550, and off and topY lie 37.5 and 75 px
        // above the button's screen y.
        float off=(startY-(unit*iconScale/2)/2);
        float topY=off-(unit*iconScale/2)/2;
        float faceEnd=startX+unit*1*iconScale;
        float favEnd=startX+unit*2*iconScale;
        float linkEnd=startX+unit*3*iconScale;

        // The menu collapses only when the flag is now false and the link button is still VISIBLE.
        // In every other case the buttons are shown and animated out, even if the flag just became
        // false.
        if(!expanded&&linkInviteButton.getVisibility()==VISIBLE){
            hideButtons(startX,off,topY,faceEnd,favEnd,linkEnd);
            return;
        }
        // Each button starts at the add button's x and overshoots slightly before settling at its
        // end after 500 ms.
        if(FacebookConfig.requestFriendsPermission) {
            faceInviteButton.setVisibility(VISIBLE);
            ValueAnimator val= ValueAnimator.ofFloat(startX, faceEnd);
            val.setDuration(500);
            val.setInterpolator(new AnticipateOvershootInterpolator(1));
            val.addUpdateListener(this::updateFaceX);
            val.start();
        }
        favInviteButton.setVisibility(VISIBLE);
        ValueAnimator val= ValueAnimator.ofFloat(startX, favEnd);
        val.setDuration(500);
        val.setInterpolator(new AnticipateOvershootInterpolator(1));
        val.addUpdateListener(this::updateFavX);
        val.start();

        linkInviteButton.setVisibility(VISIBLE);
        ValueAnimator valL=ValueAnimator.ofFloat(startX,linkEnd);
        valL.setDuration(500);
        valL.setInterpolator(new AnticipateOvershootInterpolator(1));
        valL.addUpdateListener(this::updateLinkX);
        valL.start();


        // Click handlers are replaced on each opening and capture this opening's coordinates, so
        // the hide animation starts from the same end positions.
        if(FacebookConfig.requestFriendsPermission) {
            faceInviteButton.setOnClickListener(
                    new PlayerScore(this, startX, off, topY, faceEnd, favEnd,
                            linkEnd));
        }
        favInviteButton.setOnClickListener(v ->onFavClick(startX,off,topY,faceEnd,favEnd,linkEnd,v));
        linkInviteButton.setOnClickListener(v->onLinkClick(startX,off,topY,faceEnd,
                favEnd,linkEnd,v));
    }

    /**
     * Runs the view's left margin from the value passed as startX to the value passed as startY.
     * hideButtons passes each button's end x and then the add button's x, so the button slides
     * back onto the add button.
     */
    private void animateHide(final ImageView view,float startX,float topY,float startY,float off){
        ValueAnimator val= ValueAnimator.ofFloat(startX, startY);
        val.setDuration(500);
        val.setInterpolator(new AnticipateOvershootInterpolator());
        val.addUpdateListener(animation-> updateMargin(view,animation));

        val.addListener(new Animator.AnimatorListener(){

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
            
        });

        val.start();
    }

    /**
     * Parameters arrive as toggleInviteMenu computed them, with startY holding off; the face
     * button is animated only when it was created.
     */
    private void hideButtons(float startX,float startY,float topY,float faceEnd,float favEnd,float linkEnd){
        if(FacebookConfig.requestFriendsPermission) {
            animateHide(faceInviteButton,faceEnd,topY,startX,startY);
        }
        animateHide(favInviteButton,favEnd,topY,startX,startY);
        animateHide(linkInviteButton,linkEnd,topY,startX,startY);

    }

    /**
     * Margin updater shared by animateHide, with the same truncation to int as updateFaceX.
     */
    private static void updateMargin(ImageView faceInviteButton1, ValueAnimator animation1) {
        RelativeLayout.LayoutParams layoutParams=
                (RelativeLayout.LayoutParams)faceInviteButton1.getLayoutParams();
        layoutParams.leftMargin=((Float)animation1.getAnimatedValue()).intValue();

       faceInviteButton1.setLayoutParams(layoutParams);
    }


	
	/**
	 * Slides the gear in and enables it; display calls this only when the gear is not already
	 * VISIBLE, so the animation does not replay.
	 */
	public void showGearButton()
	{
		gearButton.setVisibility(View.VISIBLE);
		gearButton.startAnimation(slideIn);
		gearButton.setEnabled(true);
	}

    /**
     * Reloads the list, then shows the gear only for an active current player in a revealed game,
     * and otherwise hides it without animation. getDataProvider() is used without a null check, so
     * setDataProvider must come first.
     */
    @Override
    public void display() {
         playerList.reload();
        GameManager game=playerList.getDataProvider().getGame();
        if(game!=null&&game.getCurrentPlayer()!=null&&
                game.getCurrentPlayer().isActive()&&game.isRevealed())
        {
            if(gearButton.getVisibility()!=VISIBLE){
               showGearButton();
            }
        }else{
            gearButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * multi turns the dialog's invite control on, and that control maps to onInviteCancelled.
     * Tapping a player card forwards the player to onFriendInvited and shows a toast with the
     * player's name and photo.
     */
    protected void showInviteDialog(List<Player> data,String title, boolean multi){
        ChallengeCreationView creationView=new ChallengeCreationView(getContext(),data,null);
        creationView.setTitle(title);
        creationView.setInviteEnabled(multi);
        creationView.setListener(new ChallengeCreationView.ChallengeCreationListener() {
            @Override
            public void onInviteClicked() {
                inviteListener.onInviteCancelled();
            }

            @Override
            public void onPlayerClicked(PlayerCardView card, Player player, boolean isFreindInvite) {
                inviteListener.onFriendInvited(player);
                ToastHelper.showIconUrl(getContext(),
                        String.format(getResources().getString(R.string.enviamos_invitacion),player.getNombre()),
                        player.getFoto());
            }
        });
        creationView.show();

    }

    /**
     * Disables the gear so it takes no taps while hidden.
     */
    public void hideGearButton()
	{
		gearButton.startAnimation(slideOut);
		gearButton.setVisibility(View.INVISIBLE);
		gearButton.setEnabled(false);
	}



    private void onAddPlayerClick(View addButton){
        toggleInviteMenu();
    }
    /**
     * Static entry that lets other classes reach the private onInviteFaceClick, with the
     * coordinates captured when the menu was opened.
     */
    public static void forwardInviteClick(InvitePanel panel,float i,float v,float tY,float fe,float fae
                                          ,float le,View view){
        panel.onInviteFaceClick(i,v,tY,fe,fae,le,view);
    }



	private void onGearClick(View gear)
	{
        inviteListener.onGearClicked();
	}


    /**
     * The friends dialog allows multi-invite; the favorites dialog below does not.
     */
    public void showFriendsInvite(List<Player> players){
        showInviteDialog(players,getResources().
                getString(R.string.amigos_face),true);
    }

    /**
     * The title is formatted with the level's minimum number of favorites.
     */
    public void showFavoritesInvite(List<Player> players){
        showInviteDialog(players,String.format(getResources().
                        getString(R.string.mis_x_favoritos),
                favoritesProvider.getMinFavorites()),false);
    }




    @Override
    public void onFinished() {


    }

	@Override
	public void stopLoading() 
	{
		statusPanel.stopLoading();
	}

	@Override
	public void startLoading() 
	{
		statusPanel.startLoading();
	}

	/**
	 * Shows the close bar, which stays invisible until then.
	 */
	@Override
	public void reset()
	{
		closeBar.show();
	}

	@Override
	public void onPause(Activity activity) {}
	@Override
	public void onResume(Activity activity) {}

    public interface InviteCallbacks {
        void onPlayerSelected(PlayerState holder);
        void onPlayerRemoved(PlayerState holder);
        void onGearClicked();
        void onFriendInvited(Player player);
        void onInviteCancelled();
    }
    public interface GuestInviteListener {
        void loadFacebookFriends(InvitePanel panel);
        void onFaceInviteUnavailable();

        void loadFavorites(InvitePanel panel);

        void onFavoritesUnavailable();

        void onLinkInvite();
    }

	@Override protected void onDisplayHint(int hint) {
		super.onDisplayHint(hint);
	}

    public void addPlayer(PlayerState player){
        playerList.addPlayer(player);
    }
    public void setDataProvider(RoomListView.DataProvider provider){
        playerList.setDataProvider(provider);
    }

    public void setInvitadosDataProvider(GuestInviteListener listener){
        this.invitedCallback=listener;
    }

    public void setOnCLickClose(OnClickListener ok){
        closeBar.setClickOk(ok);
    }

    public boolean isGearVisible(){
        return gearButton.getVisibility()==VISIBLE;
    }

    /**
     * Delegates to refreshPlayerIcon, not to a removal from the list.
     */
    public void removePlayer(PlayerState player){
        playerList.refreshPlayerIcon(player);
    }
}
