// Stand-in for the Facebook SDK (facebook-login): logs in the profile that a system property names, or cancels.
package com.facebook.login;

import android.app.Activity;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The profile is the system property valdelia.stub.facebook.profile = "id,first name,photo url[,access token]",
 * read at each login; unset, the login is cancelled. A login grants the permissions it asks for and answers at once.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    /** The last callback registered, as the real callback manager keeps one per request code. */
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {}

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The callback manager argument is ignored; the SDK registers the callback with it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * No login screen opens here; the SDK returns the result through onActivityResult.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String setting = System.getProperty("valdelia.stub.facebook.profile");
        if (setting == null || setting.isEmpty()) {
            if (callback != null)
                callback.onCancel();
            return;
        }
        String[] f = setting.split(",", 4);
        Set<String> granted = new HashSet<>(permissions);
        granted.add("public_profile");
        AccessToken token = new AccessToken(f.length > 3 ? f[3] : "", null, f[0], granted);
        String firstName = f.length > 1 ? f[1] : null;
        Uri photo = f.length > 2 && !f[2].isEmpty() ? Uri.parse(f[2]) : null;
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(f[0], firstName, null, null, firstName, null, photo));
        if (callback != null)
            callback.onSuccess(new LoginResult(token, new HashSet<>(permissions), new HashSet<>()));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
