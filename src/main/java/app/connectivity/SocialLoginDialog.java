/*
 * Builds a login dialog sized from the visible display frame. It shows two rotating star images on
 * either side of a heading, a body text, a Facebook login button and, optionally, a Google sign-in
 * button that switches between log in and log out. The constructor measures the window with
 * computeSize first, because buildContent and createSpinnerLogo read size and height to scale
 * every child. Results leave only through the MainActivity.LoginCallbacks given to setListener.
 * Facebook success reports onFacebookLogin(true), waiting for the profile to load when needed. The
 * Google button reports onGoogleSignOut or onGoogleLogin(true), depending on LoginSession state.
 */
package app.connectivity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannenia.valdelia.MainActivity;
import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.ToastHelper;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;

import app.core.IdGenerator;
import app.core.ThemeResources;
import app.session.LoginSession;
import facebook.FacebookConfig;

public class SocialLoginDialog extends Dialog {

	/**
	 * size is the shorter side of the visible display frame and height is 1.1 times it. Both stay
	 * zero until computeSize runs in the constructor.
	 */
	protected int height, size;
	/**
	 * Kept in a field so the profile-change callback can stop the same tracker after its first
	 * notification.
	 */
	private ProfileTracker profileTracker;
    private MainActivity.LoginCallbacks listener;
	private Typeface typeface;
	/**
	 * Read by buildContent to decide whether the Google button is added. The constructor assigns
	 * it before buildContent runs.
	 */
	private boolean showSignIn = true;

	public SocialLoginDialog(Context context) {
        // By default the Google sign-in button is shown.
        this(context, true);
	}

	public SocialLoginDialog(Context context, boolean showSignIn) {
		super(context);

		// Window features must be requested before setContentView, as the Android Dialog requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.showSignIn = showSignIn;

		Rect rect = new Rect();
		Window window = getWindow();

		// The visible frame leaves out system bars, so the dialog is sized from the usable area.
		window.getDecorView().getWindowVisibleDisplayFrame(rect);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// Copying the current attributes keeps the other window settings, so only width and height
		// change.
		layoutParams.copyFrom(getWindow().getAttributes());

		// For a 1080x1920 frame, size becomes 1080 and height 1188, so the window is 1080 wide and
		// 1188 tall.
		computeSize(rect);
		layoutParams.width = size;
		layoutParams.height = height;

		// Glide loads the drawable asynchronously, so the background is applied whenever its
		// callback fires.
		loadBackground(R.drawable.papel1);

		window.setAttributes(layoutParams);

		setWindowAnimations(R.style.PostitDialogAnimation);

		View v = buildContent(context);
		setContentView(v);

		// Set after setContentView, because the content view only has layout params once it is
		// attached.
		v.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
	}

    /**
     * Called from the constructor, so size, height and showSignIn must already be set. Returns the
     * vertical root layout that holds the spinner row, the text and the buttons.
     */
    protected View buildContent(Context ctx) {
		
		typeface = ThemeResources.getInstance().getNunitoTypeface(ctx);
		
		LinearLayout linearLayout = new LinearLayout(ctx);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setId(IdGenerator.nextId());
		
		//spinner view
		RelativeLayout relativeLayout = new RelativeLayout(ctx);
		// Added before its params are cast, because addView is what assigns it
		// LinearLayout.LayoutParams.
		linearLayout.addView(relativeLayout);
		((LinearLayout.LayoutParams)relativeLayout.getLayoutParams()).gravity = Gravity.CENTER;
		((LinearLayout.LayoutParams)relativeLayout.getLayoutParams()).width = (int) (size*0.98);
		// s1 gets a fixed id so the heading can be placed RIGHT_OF it. The right-hand star needs
		// no id.
		ImageView s1 = createSpinnerLogo(ctx, relativeLayout);
		s1.setId(IdGenerator.idFor("sld.s1"));
		((RelativeLayout.LayoutParams)s1.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		((RelativeLayout.LayoutParams)s1.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
		//Conectemonos
        TextView textViewSpinner = new TextView(ctx);
		
		textViewSpinner.setBackgroundResource(R.drawable.papel_rect_bla_200);
		textViewSpinner.setTypeface(ThemeResources.getInstance().getNunitoTypeface(ctx));
		textViewSpinner.setTextColor(ThemeResources.getInstance().getBlueColor());
		textViewSpinner.setText(ctx.getResources().getString(R.string.conectemonos));
		textViewSpinner.setWidth(size);
		// With height 1188, the text is about 95 px inside a box about 118 px tall.
		textViewSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(height*0.08));
		textViewSpinner.setHeight((int)(height*0.1));
		textViewSpinner.setPadding((int)(size*0.05),0,(int)(size*0.05),0);
		textViewSpinner.setTypeface(typeface);
		textViewSpinner.setId(IdGenerator.nextId());
		textViewSpinner.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		relativeLayout.addView(textViewSpinner);
		((RelativeLayout.LayoutParams)textViewSpinner.getLayoutParams()).height = (int) (height*0.1);
		((RelativeLayout.LayoutParams)textViewSpinner.getLayoutParams()).width = (int) (size*0.75);
		((RelativeLayout.LayoutParams)textViewSpinner.getLayoutParams()).bottomMargin = (int) (size*0.02);
		((RelativeLayout.LayoutParams)textViewSpinner.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, s1.getId());
		
		//spinner
		ImageView s2 = createSpinnerLogo(ctx, relativeLayout);
		((RelativeLayout.LayoutParams)s2.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		((RelativeLayout.LayoutParams)s2.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		// live action
        TextView textView = new TextView(ctx);
		
		textView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(ctx));
		textView.setTextColor(ThemeResources.getInstance().getBlueColor());
		textView.setText(ctx.getResources().getString(R.string.live_social));
		textView.setWidth((int) (size));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(height*0.05));
		textView.setHeight((int)(height*0.5));
		textView.setPadding((int)(size*0.05),0,(int)(size*0.05),0);
		textView.setTypeface(typeface);
		textView.setId(IdGenerator.nextId());
		textView.setGravity(Gravity.LEFT);
		linearLayout.addView(textView);
		((LinearLayout.LayoutParams)textView.getLayoutParams()).gravity = Gravity.CENTER;
		((LinearLayout.LayoutParams)textView.getLayoutParams()).height = (int) (height*0.5);
		((LinearLayout.LayoutParams)textView.getLayoutParams()).width = (int) (size*0.9);

		// botonera
        LinearLayout buttonsLayout = new LinearLayout(ctx);
		buttonsLayout.setOrientation(LinearLayout.VERTICAL);
		buttonsLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		buttonsLayout.setId(IdGenerator.nextId());
		//Facebook
        LoginButton facebookButton = new LoginButton(getContext());
        // user_friends is requested only when the config flag is on. Otherwise no permissions are
        // set here.
        if(FacebookConfig.requestFriendsPermission){
            facebookButton.setPermissions("user_friends");
        }
        buttonsLayout.addView(facebookButton);
		facebookButton.setPadding((int)(size*0.04),(int)(size*0.04),(int)(size*0.04),(int)(size*0.04));
		facebookButton.getLayoutParams().width = (int) (size*0.72);
		((LinearLayout.LayoutParams) facebookButton.getLayoutParams()).setMargins(0, 0, 0, (int) (size*0.05));
		// Captured so the anonymous callbacks can dismiss this dialog.
		final Dialog dialog = this;
		// Login results arrive through the shared callback manager held by FacebookConfig.
		facebookButton.registerCallback(FacebookConfig.getInstance().getCallbackManager(), new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// Right after login the profile may not be loaded yet. In that case the tracker
				// waits for the first profile change, stops itself, dismisses the dialog and then
				// reports the login.
				if (Profile.getCurrentProfile() == null) {
                    profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            profileTracker.stopTracking();
                            dialog.dismiss();
                            listener.onFacebookLogin(true);
                        }
                    };
					profileTracker.startTracking();
				} else {
                    // On this path the listener is notified before dismiss, the reverse of the
                    // tracker path.
                    listener.onFacebookLogin(true);
					dialog.dismiss();
				}
			}

			@Override
			public void onCancel() {
				// Cancel and error only show a toast, so the dialog stays open for another try.
				ToastHelper.showAlert(SocialLoginDialog.this.getContext().getApplicationContext(), ctx.getResources().getString(R.string.face_cancel_login));
			}

			@Override
			public void onError(FacebookException e) {
				ToastHelper.showAlert(SocialLoginDialog.this.getContext().getApplicationContext(), ctx.getResources().getString(R.string.face_problema_login));
			}
		});

        if(showSignIn) {
		//Google
        SignInButton googleLogin = new SignInButton(getContext());
        buttonsLayout.addView(googleLogin);
        googleLogin.getLayoutParams().height = (int) (size * 0.15);
        googleLogin.getLayoutParams().width = (int) (size * 0.75);

        boolean loggedIn = LoginSession.getInstance().isLoggedIn(getContext());
        // The label reflects the session state when the dialog is built. It is not refreshed while
        // the dialog stays open.
        setButtonText(googleLogin, ctx.getResources().getString(loggedIn ? R.string.log_out : R.string.log_in));

        googleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The session is checked again at click time, so the action follows the current
                // state rather than the label.
                if(LoginSession.getInstance().isLoggedIn(getContext())) {
                    listener.onGoogleSignOut();
                } else {
                    listener.onGoogleLogin(true);
                }
            }
        });
        }
		linearLayout.addView(buttonsLayout);

		return linearLayout;
	}

	/**
	 * The image is added to the layout before its params are touched, so they are
	 * RelativeLayout.LayoutParams. Each call starts its own endless rotation, sized from size (108
	 * px for size 1080).
	 */
	protected ImageView createSpinnerLogo(Context ctx, RelativeLayout relativeLayout) {
		ImageView image = new ImageView(ctx);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		relativeLayout.addView(image);
		com.bumptech.glide.Glide.with(getContext()).load(R.drawable.star).into(image);
		image.getLayoutParams().width = (int) (size*0.1);
		image.getLayoutParams().height = (int) (size*0.1);
		((RelativeLayout.LayoutParams)image.getLayoutParams()).setMargins((int)(size*0.02),(int)(size*0.02),(int)(size*0.02), (int)(size*0.02));

		// Pivots on the image centre and makes one full turn every 1000 ms, repeated forever at
		// constant speed.
		Animation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(1000);
		rotation.setRepeatCount(Animation.INFINITE);
		rotation.setRepeatMode(Animation.RESTART);
		rotation.setInterpolator(new LinearInterpolator());

		image.startAnimation(rotation);

		return image;
	}

	protected void loadBackground(int resourceId) {
		// A CustomTarget is needed because the drawable goes to the window's decor view, not to an
		// ImageView.
		com.bumptech.glide.Glide.with(getContext()).load(resourceId).into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
			@Override
			public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
				getWindow().getDecorView().setBackground(drawable);
			}

			// Left empty, so a background set earlier is not removed when the load is cleared.
			@Override
			public void onLoadCleared(Drawable placeholder) {

			}
		});
	}

	/**
	 * Takes the shorter side so the dialog fits either orientation. A 1920x1080 landscape frame
	 * also gives size 1080 and height 1188.
	 */
	protected void computeSize(Rect rect) {
		int tempSize = rect.width();

		if (rect.height() < rect.width()) {
			tempSize = rect.height();
		}

		size = tempSize;
		height = (int) (size * 1.1);
	}

	// Hack para cambiar el texto del Boton
	protected void setButtonText(SignInButton signInButton, String buttonText) {
        // Search through the SignInButton hierarchy to find the button text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            // Only direct children are checked, and only the first TextView gets the text. If
            // there is none, the button keeps its own label.
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
	}
	
	/**
	 * Writes the style resource into the window attributes that drive the dialog's enter and exit
	 * animations.
	 */
	protected void setWindowAnimations(int ani){
		  getWindow().getAttributes().windowAnimations = ani; 
		}

    /**
     * Must be set before the user can finish a login or tap the Google button, because those paths
     * call the listener directly.
     */
    public void setListener(MainActivity.LoginCallbacks listener) {
        this.listener = listener;
    }
}
