/*
 * Shows a square, post-it styled dialog offering Facebook sign-in and, optionally, Google sign-in.
 * The constructor sizes the window from the visible display frame through computeSize, starts an
 * asynchronous background image load, sets the window animation and installs the view tree from
 * buildContentView. buildContentView reads dialogWidth, dialogHeight and showSignIn, so these are
 * set before it runs. Login outcomes go to the LoginCallbacks passed to setListener, with true as
 * the argument where NameLoginDialog passes false.
 */
package app.connectivity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannenia.valdelia.MainActivity;
import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;

import app.core.IdGenerator;
import app.core.ThemeResources;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.session.LoginSession;
import facebook.FacebookConfig;

public class PostitLoginDialog extends Dialog {
    private Typeface typeface;

    /**
     * Side lengths of the square window; computeSize sets both to the shorter edge of the visible
     * frame.
     */
    protected int dialogWidth;
    protected int dialogHeight;

    private MainActivity.LoginCallbacks listener;

    private ProfileTracker profileTracker;
    /**
     * Decides whether buildContentView adds the Google button; the one-argument constructor passes
     * true.
     */
    private boolean showSignIn = true;

    public PostitLoginDialog(Context context) {
        this(context,true);
    }

    public PostitLoginDialog(Context context, boolean showSignIn) {
        super(context);
        // A window feature has to be requested before setContentView, which is why this comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Stored before buildContentView runs because that method reads it.
        this.showSignIn = showSignIn;
        Rect displayRectangle = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // The current attributes are copied so that applying them changes only width and height.
        layoutParams.copyFrom(getWindow().getAttributes());
        this.computeSize(displayRectangle);
        layoutParams.width = this.dialogWidth;
        layoutParams.height = this.dialogHeight;

        // The background arrives asynchronously and replaces the decor view background whenever it
        // loads, which can be after the dialog appears.
        this.setBackgroundImage(R.drawable.postit_amarillo_480);

        getWindow().setAttributes((WindowManager.LayoutParams) layoutParams);
        this.setWindowAnimation(R.style.PostitDialogAnimation);
        View contentView = buildContentView(context);
        setContentView(contentView);
        // The content view's layout params exist only after setContentView, so the height is
        // stretched to the window afterwards.
        contentView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
    }

    protected void setBackgroundImage(int drawableId){
        Glide.with(this.getContext())
                .load(drawableId)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                        PostitLoginDialog.this.getWindow().getDecorView().setBackground(resource);
                    }

                    // Clearing leaves the background that was already set.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    protected void computeSize(Rect rect) {
        int shortEdge = 0;
        if (rect.width() < rect.height()) shortEdge = rect.width();
        else shortEdge = rect.height();
        // Unlike NameLoginDialog's 90%, the full shorter edge is used: a 1080 by 1794 frame gives
        // a 1080 square.
        dialogWidth = shortEdge;
        dialogHeight = shortEdge;
    }


    protected View buildContentView(Context context){
        typeface = ThemeResources.getInstance().getNunitoTypeface(context);

        final LinearLayout vLayout = new LinearLayout(context);
        AutoResizeTextView titleTextView = null;

        vLayout.setOrientation(LinearLayout.VERTICAL);

        vLayout.setId(IdGenerator.nextId());
        // The frame holds the globe image with the title overlaid; for dialogWidth 1080 it is full
        // width and 540 tall, with (int)21.6 = 21 px above and 54 below.
        FrameLayout imageContainer = new FrameLayout(context);
        vLayout.addView(imageContainer);
        LinearLayout.LayoutParams imageContainerParams = ((LinearLayout.LayoutParams) imageContainer.getLayoutParams());

        imageContainerParams.topMargin = (int)((double)this.dialogWidth*0.02D);
        imageContainerParams.bottomMargin = (int)((double)this.dialogWidth*0.05D);
        imageContainer.getLayoutParams().height = this.dialogWidth/2;
        imageContainer.getLayoutParams().width = this.dialogWidth;
        ((LinearLayout.LayoutParams) imageContainer.getLayoutParams()).gravity = Gravity.CENTER;

        // Half the dialog width on each side (540 for 1080), centered in the frame.
        final android.widget.ImageView imageView = new android.widget.ImageView(context);
        imageView.setId(IdGenerator.nextId());
        imageContainer.addView(imageView);
        imageView.getLayoutParams().width = this.dialogWidth/2;
        imageView.getLayoutParams().height = this.dialogWidth/2;
        Glide
                .with(this.getContext())
                .load(R.drawable.earth_256)
                .into(imageView);
        ((FrameLayout.LayoutParams) imageView.getLayoutParams()).gravity = Gravity.CENTER;

        // Added to the frame after the image, so it is drawn over it, centered at 90% of
        // dialogWidth and 15% of dialogHeight (972 by 162 for 1080).
        titleTextView = new AutoResizeTextView(context);
        titleTextView.setBackgroundResource(R.drawable.papel_rect_bla_200);


        titleTextView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
        titleTextView.setTextColor(ThemeResources.getInstance().getGreyColor());
        titleTextView.setText(context.getResources().getString(R.string.conectemonos));
        titleTextView.setMinTextSize(1F);
        titleTextView.setWidth(this.dialogWidth);
        titleTextView.setHeight((int)((double)this.dialogHeight*0.150D));
        titleTextView.setPadding(
                (int)((double)this.dialogWidth*0.050D),
                0,
                (int)((double)this.dialogWidth*0.050D),
                0
        );
        titleTextView.setTypeface(this.typeface);
        titleTextView.setId(IdGenerator.nextId());
        titleTextView.setGravity(Gravity.CENTER);
        imageContainer.addView(titleTextView);
        ((FrameLayout.LayoutParams) titleTextView.getLayoutParams()).gravity = Gravity.CENTER;
        ((FrameLayout.LayoutParams) titleTextView.getLayoutParams()).height = (int)((double)this.dialogHeight*0.15);
        ((FrameLayout.LayoutParams) titleTextView.getLayoutParams()).width = (int)((double)this.dialogWidth*0.90D);

        final LinearLayout vLoginLayout = new LinearLayout(context);
        vLoginLayout.setOrientation(LinearLayout.VERTICAL);
        vLoginLayout.setGravity(Gravity.CENTER);
        vLoginLayout.setId(IdGenerator.nextId());

        final PostitLoginDialog dialog = this;
        final LoginButton loginButton = new LoginButton(getContext());
        // The friends permission is requested only when the FacebookConfig flag is set.
        if(FacebookConfig.requestFriendsPermission){
            loginButton.setPermissions("user_friends");
        }

        // Added before its params are read so they exist; it is 72% of the width (777 for 1080)
        // with a 5% bottom margin (54).
        vLoginLayout.addView(loginButton);
        loginButton.setPadding(
                (int)((double)this.dialogWidth*0.04),
                (int)((double)this.dialogWidth*0.04D),
                (int)((double)this.dialogWidth*0.04D),
                (int)((double)this.dialogWidth*0.04D)
        );
        android.view.ViewGroup.LayoutParams loginButtonLP = loginButton.getLayoutParams();
        loginButtonLP.width = (int)((double)this.dialogWidth*0.720D);

        LinearLayout.LayoutParams loginButtonLayoutParams = (LinearLayout.LayoutParams) loginButton.getLayoutParams();
        loginButtonLayoutParams.setMargins(0,0,0,(int)((double)this.dialogWidth*0.05D));
        loginButton.registerCallback(FacebookConfig.getInstance().getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Same one-shot profile wait as in NameLoginDialog, but here the tracker path
                // reports even when the new profile is null, and a profile already loaded is
                // reported before dismissing.
                if (Profile.getCurrentProfile() == null) {
                    profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                            profileTracker.stopTracking();
                            dialog.dismiss();
                            listener.onFacebookLogin(true);
                        }
                    };
                    profileTracker.startTracking();
                }else {
                    listener.onFacebookLogin(true);
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancel() {
                // Cancel and error only show an alert and leave the dialog open.
                com.lannenia.valdelia.view.commons.ToastHelper.showAlert(PostitLoginDialog.this.getContext().getApplicationContext(),context.getResources().getString(R.string.face_cancel_login));
            }

            @Override
            public void onError(FacebookException error) {
                com.lannenia.valdelia.view.commons.ToastHelper.showAlert(PostitLoginDialog.this.getContext().getApplicationContext(),context.getResources().getString(R.string.face_problema_login));
            }
        });


        /*
        * GOOGLE LOGIN
        */
        if(this.showSignIn){
            // Built only when showSignIn is true; 15% of the width tall and 75% wide, 162 by 810
            // for 1080.
            SignInButton googleButton = new SignInButton(getContext());
            vLoginLayout.addView(googleButton);
            android.view.ViewGroup.LayoutParams googleButtonLP = googleButton.getLayoutParams();
            googleButtonLP.height = (int)((double)this.dialogWidth*0.150D);

            ViewGroup.LayoutParams googleButtonLayoutParams = googleButton.getLayoutParams();
            googleButtonLayoutParams.width = (int) ((double) this.dialogWidth * 0.75D);

            // The label reflects the session at build time; the click handler rereads it to choose
            // between sign-out and login.
            boolean isLoggedIn = LoginSession.getInstance().isLoggedIn(getContext());
            this.setSignInButtonText(googleButton,context.getResources().getString(isLoggedIn? R.string.log_out: R.string.log_in));
            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then signs out when a session exists or starts Google login
                    // with true.
                    PostitLoginDialog.this.dismiss();

                    LoginSession loginSession = LoginSession.getInstance();
                    if(loginSession.isLoggedIn(PostitLoginDialog.this.getContext())){
                        PostitLoginDialog.this.listener.onGoogleSignOut();
                    }else {
                        PostitLoginDialog.this.listener.onGoogleLogin(true);
                    }
                }
            });
        }

        vLayout.addView(vLoginLayout);


        return vLayout;
    }

    protected void setWindowAnimation(int animationId){
        // Writes the animation style into the window's current attributes object.
        getWindow().getAttributes().windowAnimations = animationId;

    }

    protected void setSignInButtonText(SignInButton mGoogleSignInBtn, String buttonName) {
        // Relabels only the first direct TextView child; with none the label is unchanged.
        for (int i = 0; i < mGoogleSignInBtn.getChildCount(); i++) {
            View v = mGoogleSignInBtn.getChildAt(i);

            if ((v instanceof TextView)) {
                TextView tv = (TextView) v;
                tv.setText(buttonName);
                return;
            }
        }
    }


    public void setListener(MainActivity.LoginCallbacks listener) {
        // Has to be set before any sign-in callback or button click fires, since each of them
        // dereferences it.
        this.listener = listener;
    }

}
