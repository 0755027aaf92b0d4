package app.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * The Google sign-in of the app. The sign-in screen is started with request code 20; its result
 * must be handed to onActivityResult, which reports the account to the callback given to init.
 */
public class LoginSession {

    /**
     * onActivityResult ignores any other code, so the sign-in screen must be started with this
     * one.
     */
    public static final int REQUEST_CODE = 20;

    private static LoginSession instance;

    private GoogleSignInClient client;
    private SignInCallback callback;
    private boolean autoSync;

    public interface SignInCallback {
        /**
         * A null account means the sign-in failed or was cancelled.
         */
        void onSignedIn(GoogleSignInAccount account);
    }

    public static LoginSession getInstance() {
        if (instance == null) {
            instance = new LoginSession();
        }
        return instance;
    }

    /**
     * Must run before getSignInIntent, checkSilent or signOut, which use client. A second call
     * replaces both client and callback.
     */
    public void init(Context context, SignInCallback callback) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        this.client = GoogleSignIn.getClient(context, options);
        this.callback = callback;
    }

    /**
     * autoSync says whether the account is synced with the server once signed in.
     */
    public Intent getSignInIntent(boolean autoSync) {
        // Kept for isAutoSync to read when the result arrives; only the latest request's value
        // survives.
        this.autoSync = autoSync;
        return client.getSignInIntent();
    }

    public boolean isAutoSync() {
        return autoSync;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a callback set the result is dropped, so it must come after init.
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // A failed or cancelled sign-in reaches the callback as null, not as an exception.
        callback.onSignedIn(task.isSuccessful() ? task.getResult() : null);
    }

    /**
     * Signs in again without a screen when a Google account was signed in before.
     */
    public void checkSilent(Activity activity, final SignInCallback callback) {
        client.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                // This reports to the callback passed here, not the one given to init.
                callback.onSignedIn(task.isSuccessful() ? task.getResult() : null);
            }
        });
    }

    public void signOut(Activity activity, OnCompleteListener<Void> listener) {
        client.signOut().addOnCompleteListener(activity, listener);
    }

    public boolean isLoggedIn(Context context) {
        return getAccount(context) != null;
    }

    public GoogleSignInAccount getAccount(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context);
    }
}
