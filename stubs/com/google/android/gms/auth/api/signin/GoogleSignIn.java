// Stand-in for Google Sign-In (play-services-auth): signs in the account that a system property names.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The account comes from the system property valdelia.stub.google.account = "id,given name,photo url[,id token]",
 * read at each sign-in; unset, the sign-in fails as cancelled.
 */
public final class GoogleSignIn {

    /** The account of the last sign-in, kept for this process only. */
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Ignores the intent, where the SDK reads the result from it.
        String setting = System.getProperty("valdelia.stub.google.account");
        if (setting == null || setting.isEmpty())
            return Tasks.forException(new Exception("Sign in cancelled"));
        String[] f = setting.split(",", 4);
        Uri photo = f.length > 2 && !f[2].isEmpty() ? Uri.parse(f[2]) : null;
        lastAccount = new GoogleSignInAccount(f[0], f.length > 1 ? f[1] : null, photo, f.length > 3 ? f[3] : null);
        return Tasks.forResult(lastAccount);
    }
}
