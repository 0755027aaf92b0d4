/*
 * Wraps the Facebook SDK login state so the app can load the current user's Facebook friends as
 * Player objects. Callers first run init to create the CallbackManager, forward activity results
 * through onActivityResult, and then call loginAndFetchFriends. If the user_friends permission is
 * missing, that method starts a new login handled by LoginCallback. LoginCallback fetches friends
 * directly, or through ProfileWaiter once a Profile exists. fetchFriends sends an asynchronous
 * Graph request, and parseFriends turns the JSON reply into Players for the FriendsCallback or
 * shows an alert on failure.
 */
package facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.model.FacebookAccount;
import app.model.Player;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.ToastHelper;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class FacebookConfig {

    /**
     * Created on the first getInstance call; the private constructor makes this the only way to
     * get an instance.
     */
    private static FacebookConfig instance;
    private AccessTokenTracker accessTokenTracker;
    /**
     * Created in init; onActivityResult dereferences it, so init must run before any activity
     * result is forwarded.
     */
    CallbackManager callbackManager;
    /**
     * Set by LoginCallback when the Profile has not loaded yet, and stopped by that ProfileWaiter
     * on its first profile change.
     */
    ProfileTracker profileTracker;
    /**
     * Gates the friends flow in loginAndFetchFriends: while false, that method only checks the
     * login state and then returns without fetching.
     */
    public static boolean requestFriendsPermission;

    /**
     * Receives the parsed friend list; parseFriends calls it only after every entry in the
     * response has parsed.
     */
    public interface FriendsCallback {
        void onFriendsLoaded(List<Player> friends);
    }

    public static FacebookConfig getInstance() {
        if (instance == null) instance = new FacebookConfig();
        return instance;
    }

    public void init(Context context) {
        callbackManager = CallbackManager.Factory.create();
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // A change to a null current token is followed by a logout through LoginManager as
                // well.
                if (currentAccessToken == null) {
                    Log.d("FB","User Logged Out.");
                    LoginManager.getInstance().logOut();
                }
            }
        };
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the login activity's result to the manager, which delivers it to the
        // LoginCallback registered in loginAndFetchFriends.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Logged in requires a token that exists and is unexpired plus a loaded Profile; a valid
        // token with no Profile counts as logged out.
        return accessToken != null && !accessToken.isExpired() && Profile.getCurrentProfile() != null;
    }

    /**
     * Pide el permiso de amigos de Facebook si hace falta
     * y recupera los amigos actuales del usuario
     */
    public void loginAndFetchFriends(Activity activity,
                                     final Context context,
                                     final FriendsCallback callback) {
        // Without a live session, the R.string.iniciar_sesion_con_facebook alert is shown and
        // nothing else happens; no login is started here.
        if (!getInstance().isLoggedIn() || AccessToken.getCurrentAccessToken() == null) {
            ToastHelper.showAlert(
                    context.getApplicationContext(),
                    context.getResources().getString(R.string.iniciar_sesion_con_facebook));
            return;
        }

        if (requestFriendsPermission) {
            if (!AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")) {
                List<String> permissions = new ArrayList<>();
                permissions.add("user_friends");
                LoginManager.getInstance().registerCallback(
                        getInstance().getCallbackManager(),
                        new LoginCallback(this, context, callback));
                // The current session is logged out and a fresh login asks for user_friends only;
                // its result returns through onActivityResult to the LoginCallback registered just
                // above.
                LoginManager.getInstance().logOut();
                LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
                return;
            }
            // Reached only when user_friends is already granted, so friends are fetched without a
            // new login.
            fetchFriends(context, callback);
        }
    }

    /**
     * Handles the outcome of the permission login, keeping the context and FriendsCallback of that
     * request so friends can be fetched once it succeeds.
     */
    class LoginCallback implements FacebookCallback<LoginResult> {

        final FacebookConfig owner;
        final Context context;
        final FriendsCallback callback;

        @Override
        public void onSuccess(LoginResult loginResult) {
            // Only permissions granted by this login are checked; if the user declined
            // user_friends, an alert is shown and no fetch happens.
            Set<String> permissions = loginResult.getRecentlyGrantedPermissions();
            if (!permissions.contains("user_friends")) {
                ToastHelper.showAlert(
                        context.getApplicationContext(),
                        context.getResources().getString(R.string.face_permiso_amigos));
            } else {
                // fetchFriends reads the current Profile id, so when the Profile has not loaded
                // yet the fetch is deferred to a ProfileWaiter stored on the owner.
                if (Profile.getCurrentProfile() == null) {
                    owner.profileTracker = new ProfileWaiter(this);
                } else {
                    owner.fetchFriends(context, callback);
                }
            }
        }

        // Espera a que el perfil este disponible antes de pedir los amigos
        class ProfileWaiter extends ProfileTracker {

            final LoginCallback loginCallback;

            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                // The first profile change stops tracking so the fetch runs once, then fetches
                // with the saved context and callback; it stops owner.profileTracker, which
                // LoginCallback set to this waiter.
                owner.profileTracker.stopTracking();
                loginCallback.owner.fetchFriends(loginCallback.context, loginCallback.callback);
            }

            ProfileWaiter(LoginCallback loginCallback) {
                this.loginCallback = loginCallback;
            }
        }

        @Override
        public void onCancel() {
            Log.d("Login onCancel","");
            // Cancel and error both end the flow with only a log line and an alert; the
            // FriendsCallback is not called.
            ToastHelper.showAlert(
                    context.getApplicationContext(),
                    context.getResources().getString(R.string.face_cancel_insesperado_login));
        }

        @Override
        public void onError(FacebookException exception) {
            Log.d("Login onError",exception.toString());
            ToastHelper.showAlert(
                    context.getApplicationContext(),
                    context.getResources().getString(R.string.face_problema_login));
        }

        LoginCallback(FacebookConfig owner, Context context, FriendsCallback callback) {
            this.owner = owner;
            this.context = context;
            this.callback = callback;
        }
    }

    final void fetchFriends(final Context context, final FriendsCallback callback) {
        // The path is built by putting the current Profile id into the template, for example id
        // 123 gives "/123/friends"; the Profile must be non-null here.
        String url = "/{user-id}/friends";
        url = url.replace("{user-id}",
                Profile.getCurrentProfile().getId());
        // Runs asynchronously with the current token; parseFriends runs later in the Graph
        // callback, not before fetchFriends returns.
        GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                url,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        parseFriends(context, response, callback);
                    }
                }
        ).executeAsync();
    }

    protected void parseFriends(
            Context context,
            GraphResponse response,
            FriendsCallback callback) {
        List<Player> amigos = new ArrayList<>();
        try {
            // Each entry of the reply's "data" array becomes a Player named by "name", with a
            // FacebookAccount of type TYPE_FACEBOOK built from "id" supplying the picture URL.
            int amigosCantidad = response.getJSONObject().getJSONArray("data").length();
            for (int i = 0; i < amigosCantidad; i++) {
                JSONObject amigoJSON = response.getJSONObject().getJSONArray("data").getJSONObject(i);
                FacebookAccount facebookAccount = new FacebookAccount(amigoJSON.getString("id"), FacebookAccount.TYPE_FACEBOOK);
                Player amigo = new Player(
                        amigoJSON.getString("name"),
                        facebookAccount,
                        facebookAccount.getPictureUrl()
                );
                amigos.add(amigo);
            }
            // The callback gets the list only after all entries parsed; an empty "data" array
            // yields an empty list.
            callback.onFriendsLoaded(amigos);
        } catch (Exception e) {
            // Any failure lands here: a reply with no JSON body, a missing "data", "id" or "name",
            // or an exception from the callback itself. It is logged, and the
            // R.string.amigos_face_no_obtenidos alert is shown instead of partial results.
            Log.d("AmigosFace",e.getMessage(), e);
            ToastHelper.showAlert(
                    context.getApplicationContext(),
                    context.getResources().getString(R.string.amigos_face_no_obtenidos));
        }
    }

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private FacebookConfig(){}

}
