/*
 * Builds a full-screen dialog that asks the player for a display name and offers Facebook and
 * Google sign-in instead. createContentView stacks a title, a single-line name field prefilled
 * from ActivePlayer, a second title and the two sign-in buttons. Each is sized from the square
 * width and height that computeSize derives. A name is submitted by Enter, by tapping the tick
 * image at the field's right edge, or by cancelling, and every path reports to the LoginCallbacks
 * given through setListener. The cancel and dismiss listener setters register their listener, and
 * leave the dialog cancelable, only when the field already holds a non-blank name at the time of
 * the call.
 */
package app.connectivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannenia.valdelia.MainActivity;
import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.FullScreenDialog;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.session.LoginSession;
import facebook.FacebookConfig;
import game.lan.ActivePlayer;

public class NameLoginDialog extends FullScreenDialog {
    private Typeface typeface;
    private EditText nameInput;
    /**
     * Receives every login outcome; it stays null until setListener is called, and each submit,
     * cancel and button path dereferences it.
     */
    private MainActivity.LoginCallbacks listener;
    /**
     * Kept in a field so the anonymous tracker can stop itself after its first profile change.
     */
    private ProfileTracker profileTracker;

    public NameLoginDialog(Context context) {
        super(context);

        // The overridden setOnCancelListener below checks the current name before registering, so
        // with a blank name at this point the dialog becomes non-cancelable and this callback is
        // never attached.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // The empty-name branch shows an alert and shows the dialog again, so a cancel
                // cannot complete without a name.
                if("".equals(NameLoginDialog.this.getName())){
                    ToastHelper.showAlert(NameLoginDialog.this.getContext().getApplicationContext(),NameLoginDialog.this.getContext().getResources().getString(R.string.necesitamos_nombre));
                    NameLoginDialog.this.show();
                } else {
                    // With a name present, a cancel counts as a local login: the trimmed text is
                    // reported first and the dialog dismissed after, the reverse of the order in
                    // submit.
                    NameLoginDialog.this.listener.onLocalLogin(NameLoginDialog.this.nameInput.getText().toString().trim());
                    NameLoginDialog.this.dismiss();
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected View createContentView(Context context){
        typeface = ThemeResources.getInstance().getNunitoTypeface(context);
        // Routes show events to onShow below, which refreshes the field from ActivePlayer each
        // time the dialog appears.
        this.setOnShowListener(this);

        final LinearLayout vLayout = new LinearLayout(context);
        AutoResizeTextView titleTextView = null;
        AutoResizeTextView titleTextView2 = null;

        vLayout.setOrientation(LinearLayout.VERTICAL);
        vLayout.setId(IdGenerator.nextId());

        titleTextView = new AutoResizeTextView(context);
        titleTextView.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
        titleTextView.setText(R.string.main_dialog_nombre);
        titleTextView.setMinTextSize(1);
        // width and height are the superclass fields set by computeSize; for a 1080 by 1920 frame
        // both are 972, so this title is 972 wide and (int)145.8 = 145 tall.
        titleTextView.setWidth(width);
        titleTextView.setHeight((int)(height*0.150));
        titleTextView.setPadding((int)(width*0.05),0, (int)(width*0.05),0);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setTypeface(typeface);
        titleTextView.setId(IdGenerator.nextId());
        titleTextView.setGravity(Gravity.CENTER);
        vLayout.addView(titleTextView);
        LinearLayout.LayoutParams titleLayoutParams1 = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();

        nameInput = new EditText(context);
        nameInput.setMaxLines(1);
        nameInput.setSingleLine(true);

        nameInput.setId(IdGenerator.nextId());
        // Turns off long-press handling on the field.
        nameInput.setLongClickable(false);
        nameInput.setTypeface(typeface);
        // onShow repeats this prefill on every show, but only when the stored name is non-empty.
        nameInput.setText(ActivePlayer.getInstance().getName());

        // Text size is in raw pixels, 12% of the dialog height: 972 gives (int)116.64 = 116 px,
        // inside a field 20% tall (194 px).
        nameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(height * 0.120));
        nameInput.setGravity(Gravity.CENTER_VERTICAL);
        nameInput.setWidth((int)(width*0.9));
        nameInput.setHeight((int)(height * 0.200));

        // addView has to come before the getLayoutParams cast, since only then does the field
        // carry LinearLayout.LayoutParams; 5% margins on each side plus the 90% width give 48 +
        // 874 + 48 = 970 of 972.
        vLayout.addView(nameInput);
        LinearLayout.LayoutParams nameInputLayoutParams = (LinearLayout.LayoutParams) nameInput.getLayoutParams();
        nameInputLayoutParams.leftMargin = (int) (width * 0.05);
        nameInputLayoutParams.rightMargin = (int) (width * 0.05);

        nameInput.setLayoutParams(nameInputLayoutParams);

        final NameLoginDialog dialog = this;
        nameInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down of Enter submits and is consumed; every other key, and Enter's
                // key-up, returns false so the EditText still handles typing.
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    if(i == KeyEvent.KEYCODE_ENTER){
                        submit(dialog);
                        return true;
                    }
                }
                return false;
            }
        });

        // The tick loads asynchronously into the right-hand compound drawable slot (index 2 in
        // left, top, right, bottom order), which the touch handler below reads; until it arrives,
        // taps never submit.
        Glide.with(getContext())
                .load(R.drawable.tick)
                .into(new CustomTarget<Drawable>(){
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation){
                        nameInput.setCompoundDrawablesWithIntrinsicBounds(null, null, resource, null);
                    }
                    // Clearing leaves whatever drawable is already set on the field.
                    @Override
                    public void onLoadCleared(Drawable drawable){
                    }
                });

        // tapping the tick drawable at the right edge submits the name
        nameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // The touch X, relative to the field, is compared with the tick's span at the
                    // field's right edge.
                    // getCompoundDrawables()[2] is null until the tick image has loaded.
                    Drawable tick = nameInput.getCompoundDrawables()[2];
                    // With a field 874 wide and a tick 64 wide, a release at x 820 is at least
                    // 810, so it submits and consumes the event.
                    if (tick != null && motionEvent.getX() >= (nameInput.getWidth() - tick.getBounds().width())) {
                        submit(dialog);
                        return true;
                    } else {
                        // Other releases are reported as clicks, and false is still returned so
                        // the EditText keeps its own cursor and focus handling.
                        view.performClick();
                    }
                }
                return false;
            }
        });

        titleTextView2 = new AutoResizeTextView(context);
        titleTextView2.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
        titleTextView2.setMinTextSize(1);
        titleTextView2.setText(R.string.main_dialog_social);
        titleTextView2.setWidth(width);
        titleTextView2.setHeight((int)(height*0.150));
        titleTextView2.setPadding((int)(width*0.05),0, (int)(width*0.05),0);
        titleTextView2.setTextColor(Color.BLACK);
        titleTextView2.setTypeface(typeface);
        titleTextView2.setId(IdGenerator.nextId());
        titleTextView2.setGravity(Gravity.CENTER);
        vLayout.addView(titleTextView2);

        final LinearLayout vLoginLayout = new LinearLayout(context);
        vLoginLayout.setOrientation(LinearLayout.VERTICAL);
        vLoginLayout.setGravity(Gravity.CENTER);
        vLoginLayout.setId(IdGenerator.nextId());

        final LoginButton loginButton = new LoginButton(getContext());
        // The friends permission is added only when the FacebookConfig flag is set; otherwise the
        // button keeps its default permissions.
        if(FacebookConfig.requestFriendsPermission){
            loginButton.setPermissions("user_friends");
        }

        loginButton.setPadding(
                (int)((double)width*0.04D),
                (int)((double)width*0.04D),
                (int)((double)width*0.04D),
                (int)((double)width*0.04D)
        );
        // Added before its params are read so they exist and are LinearLayout.LayoutParams; it is
        // 72% of the width (699 for 972) with a 5% bottom margin (48).
        vLoginLayout.addView(loginButton);
        android.view.ViewGroup.LayoutParams loginButtonLP = loginButton.getLayoutParams();
        loginButtonLP.width = (int)((double)this.width*0.720D);

        LinearLayout.LayoutParams loginButtonLayoutParams = (LinearLayout.LayoutParams) loginButton.getLayoutParams();
        loginButtonLayoutParams.setMargins(0,0,0,(int)((double)this.width*0.05D));
        // Results arrive through the shared callback manager from FacebookConfig; with the
        // Facebook SDK the activity has to forward its results to that manager for these callbacks
        // to run.
        loginButton.registerCallback(FacebookConfig.getInstance().getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // After a successful login the profile may not be loaded yet; then a one-shot
                // tracker waits for the first profile change, stops itself, dismisses, and reports
                // only if the new profile is non-null. A profile already present is reported at
                // once, with false where PostitLoginDialog passes true.
                if (Profile.getCurrentProfile() == null) {
                    profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                            profileTracker.stopTracking();
                            dismiss();
                            if(newProfile!= null)
                                listener.onFacebookLogin(false);
                        }
                    };
                    profileTracker.startTracking();
                }else {
                    dismiss();
                    listener.onFacebookLogin(false);
                }
            }

            @Override
            public void onCancel() {
                // Cancel and error only show an alert and leave the dialog open for another
                // attempt.
                com.lannenia.valdelia.view.commons.ToastHelper.showAlert(NameLoginDialog.this.getContext().getApplicationContext(),context.getResources().getString(R.string.face_cancel_login));
            }

            @Override
            public void onError(FacebookException error) {
                com.lannenia.valdelia.view.commons.ToastHelper.showAlert(NameLoginDialog.this.getContext().getApplicationContext(),context.getResources().getString(R.string.face_problema_login));
            }
        });

        final SignInButton googleButton = new SignInButton(getContext());
        vLoginLayout.addView(googleButton);
        android.view.ViewGroup.LayoutParams googleButtonLP = googleButton.getLayoutParams();
        // Height and width are 15% and 75% of the dialog width; for 972 that is 145 by 729.
        googleButtonLP.height = (int)((double)this.width*0.150D);


        ViewGroup.LayoutParams googleButtonLayoutParams = googleButton.getLayoutParams();
        googleButtonLayoutParams.width = (int) ((double) this.width * 0.75D);

        // The label is chosen once from the session state at build time, while the click handler
        // rereads the state, so the action follows the session as it is at click time.
        boolean isLoggedIn = LoginSession.getInstance().isLoggedIn(getContext());
        this.setSignInButtonText(googleButton,context.getResources().getString(isLoggedIn? R.string.log_out: R.string.log_in));
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling out, then signs out when a session exists and otherwise
                // starts Google login with false.
                NameLoginDialog.this.dismiss();

                LoginSession loginSession = LoginSession.getInstance();
                if(loginSession.isLoggedIn(NameLoginDialog.this.getContext())){
                    NameLoginDialog.this.listener.onGoogleSignOut();
                }else {
                    NameLoginDialog.this.listener.onGoogleLogin(false);
                }
            }
        });

        vLayout.addView(vLoginLayout);
        return vLayout;
    }

    @Override
    protected void computeSize(Rect rect){
        // Both sides become 90% of the shorter frame edge, giving a square: a 1080 by 1920 frame
        // gives (int)(1080 × 0.9F) = 972.
        int shortEdge = 0;
        if (rect.width() < rect.height()) shortEdge = rect.width();
        else shortEdge = rect.height();
        width = height = (int) (shortEdge * 0.900F);
    }

    protected void submit(NameLoginDialog dialog){
        // getName trims, so a name of only spaces counts as empty and leaves the dialog open with
        // an alert.
        if(!getName().equals("")){
            dialog.dismiss();
            this.listener.onLocalLogin(getName());
        } else{
            ToastHelper.showAlert(this.getContext().getApplicationContext(),"Necesitamos un nombre para poder continuar");
        }
    }

    protected void setSignInButtonText(SignInButton signInButton, String buttonName) {
        // Walks only the direct children and relabels the first TextView found; if there is none
        // the label stays unchanged.
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if ((v instanceof TextView)) {
                TextView tv = (TextView) v;
                tv.setText(buttonName);
                return;
            }
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        super.onShow(dialogInterface);
        String nombre = ActivePlayer.getInstance().getName();
        // A null or empty stored name leaves whatever the field already shows.
        if(nombre != null && !nombre.isEmpty()){
            this.nameInput.setText(nombre);
        }
    }

    @Override
    public void setOnCancelListener(OnCancelListener onCancelListener) {
        // The name is checked when the listener is set, not when the dialog is cancelled; a blank
        // name makes the dialog non-cancelable, including by outside touches, and the passed
        // listener is not registered.
        if("".equals(getName())){
            ToastHelper.showAlert(this.getContext().getApplicationContext(),this.getContext().getResources().getString(R.string.necesitamos_nombre));
            this.setCancelable(false);
            this.setCanceledOnTouchOutside(false);
        } else {
            this.setCancelable(true);
            this.setCanceledOnTouchOutside(true);
            super.setOnCancelListener(onCancelListener);
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        // The same rule holds for dismiss listeners: with a blank name none is registered and the
        // dialog becomes non-cancelable.
        if("".equals(getName())){
            ToastHelper.showAlert(this.getContext().getApplicationContext(),this.getContext().getResources().getString(R.string.necesitamos_nombre));
            this.setCancelable(false);
            this.setCanceledOnTouchOutside(false);
        } else {
            this.setCancelable(true);
            this.setCanceledOnTouchOutside(true);
            super.setOnDismissListener(onDismissListener);
        }
    }

    protected String getName() {
        // Returns "" for empty or all-whitespace input, which every emptiness check in this class
        // relies on.
        return nameInput.getText().toString().trim();
    }

    public void setListener(MainActivity.LoginCallbacks listener) {
        // Has to be called before any submit, cancel or sign-in path can fire.
        this.listener = listener;
    }
}
