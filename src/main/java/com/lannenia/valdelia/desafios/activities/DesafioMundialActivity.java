/*
 * Runs the screen for setting up a new challenge. A DesafioMundialView is built once in onStart
 * and calls back into this activity, which loads languages, Facebook friends and favourite players
 * for it, tracks the device location and finally starts the game. When location is switched on,
 * the fused provider and the last known location both feed updateLocation. That method stores the
 * coordinates, shows a reverse-geocoded place name and stops the updates, and onStartGame copies
 * the coordinates into the game. Challenge events are received only between onResume and onPause,
 * and location permission requests use code 15, which onRequestPermissionsResult matches.
 */
package com.lannenia.valdelia.desafios.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.callback.HttpRequestTask;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.desafios.view.creacion.DesafioMundialView;
import com.lannenia.valdelia.view.commons.ToastHelper;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.model.FacebookAccount;
import app.model.Game;
import app.model.Language;
import app.model.Player;

import events.CorreccionPalabraEvent;
import events.DesafioCorregibleEvent;
import events.DesafioCreadoEvent;
import events.DesafioGanadoEvent;
import events.DesafioTerminadoEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.service.ChallengeService;
import app.service.GameApi;
import app.service.LanguageService;

import filter.DesafiosFilter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import facebook.FacebookConfig;

public class DesafioMundialActivity extends Activity implements DesafioMundialView.ViewRegistrar, DesafioMundialView.Callbacks, DesafioMundialView.Provider {
    /**
     * Built in onStart only while still null, so updateLocation, onLocationToggled and
     * onBackPressed depend on onStart having run first.
     */
    private DesafioMundialView view;
    /**
     * Created in onCreate and registered with the shared Facebook callback manager; onCancel2
     * shows it.
     */
    GameRequestDialog gameRequestDialog;
    /**
     * Set by LoginCallback only when no Facebook profile is loaded yet; the tracker stops itself
     * after its first change notification.
     */
    ProfileTracker profileTracker;

    /**
     * Both stay null while there is no fix or location is switched off, and onStartGame copies
     * them into the game as they are. onResume treats both being null as "no fix yet" and requests
     * updates again.
     */
    private Double latitude;
    private Double longitude;
    private LocationRequest locationRequest;
    /**
     * Milliseconds for the fused location request: an update about every 10 s, but never more
     * often than every 2 s.
     */
    private long updateInterval = 10000;
    private long fastestInterval = 2000;
    /**
     * Created by startLocationUpdates, so it is null until location is first switched on.
     */
    private LocationCallback locationCallback;
    /**
     * Mirrors the view's location switch; updateLocation discards fixes that arrive while it is
     * false.
     */
    private boolean locationEnabled;


    /**
     * Builds the Graph path from the current profile id, so id "42" gives "/42/friends", and runs
     * the request off the caller's thread. Profile.getCurrentProfile() must be non-null here,
     * which is why LoginCallback waits for a profile before calling this. The response goes to
     * onFriendsLoaded together with the same view.
     */
    final void fetchFriends(DesafioMundialView view) {
        GraphRequest graphRequest =
                GraphRequest.newGraphPathRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/{user-id}/friends".replace("{user-id}", Profile.getCurrentProfile().getId()),
                        (GraphRequest.Callback) graphResponse -> onFriendsLoaded(graphResponse, view)
                );
        graphRequest.executeAsync();
    }

    /**
     * The app-wide current activity is cleared only if it is still this one, so a newer activity
     * that registered itself in its own onResume stays set.
     */
    private void clearCurrentActivity() {
        if (this.equals(ValdeLiaApp.getInstance().getCurrentActivity()))
            ValdeLiaApp.getInstance().setCurrentActivity(null);
    }

    /**
     * Sorts the languages by isOfficial into two lists that keep the input order, and also stores
     * the full list on the filter. An empty input leaves all three lists empty.
     */
    private void splitLanguages(List<Language> languages, DesafiosFilter filter) {

        List<Language> idiomasOficiales = new ArrayList<>();
        List<Language> idiomasLibres = new ArrayList<>();
        for (Language language : languages) {
            if (language.isOfficial())
                idiomasOficiales.add(language);
            else
                idiomasLibres.add(language);
        }
        filter.setIdiomas(languages);
        filter.setIdiomasLibres(idiomasLibres);
        filter.setIdiomasOficiales(idiomasOficiales);
    }

    /**
     * Request code 15 is the only code onRequestPermissionsResult acts on.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 15);
    }

    @Override
    public void onCancel2() {
        // The invitation uses only a message; the dialog's callback from onCreate ignores the
        // result.
        GameRequestContent gameRequestContent = new GameRequestContent.Builder().setMessage(getResources().getString(R.string.te_invito)).build();
        gameRequestDialog.show(gameRequestContent);
    }

    /**
     * A user who is not logged in, or has no access token, only gets an alert. When
     * FacebookConfig.requestFriendsPermission is set and the token lacks "user_friends", the user
     * is logged out and logged in again with that read permission, and LoginCallback continues
     * with the result. With the permission already granted, the friends are fetched directly. When
     * the flag is off, nothing happens.
     */
    @Override
    public void onAddFriendsRequested(DesafioMundialView view) {
        if (!FacebookConfig.getInstance().isLoggedIn() || AccessToken.getCurrentAccessToken() == null)
            ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.iniciar_sesion_con_facebook));
        else {
            if (FacebookConfig.requestFriendsPermission && !AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")) {
                List<String> permissionNeeds = new ArrayList<>();
                permissionNeeds.add("user_friends");

                // The callback must be registered before the login starts, because the result
                // comes back through onActivityResult and the shared callback manager.
                LoginManager.getInstance().registerCallback(FacebookConfig.getInstance().getCallbackManager(), new LoginCallback(this, view));
                LoginManager.getInstance().logOut();
                LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
            } else if (FacebookConfig.requestFriendsPermission) {
                fetchFriends(view);
            }

        }
    }

    @Override
    public void onLocationToggled(boolean status) {
        locationEnabled = status;

        // Both sources are started, continuous updates and the cached last location, and whichever
        // reaches updateLocation first fills the coordinates.
        if (status) {
            startLocationUpdates();
            requestLastLocation();
        } else {
            latitude = null;
            longitude = null;
            if (locationCallback != null)
                LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
            // Passing null makes placeOrDefault return the "mysterious place" string, so the view
            // shows that label instead of the old place.
            view.setUbicacion(placeOrDefault(null));
        }
    }

    @Override
    public void onStartGame(Game game) {
        // Checks run in this order, and the first one that fails shows its toast and returns: the
        // current player is already in the game, there is no other player, the player has fewer
        // than one fruit, or no category is chosen. The self-check must run before addPlayer
        // below, which adds the owner to the same player list.
        try {
            Player player = GameApi.getInstance().getCurrentPlayer(getApplicationContext());

            if (game.getPlayers().contains(player)) {
                ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.autodesafiado));
                return;
            }

            if (game.getPlayers().size() == 0) {
                ToastHelper.showIcon(this.getApplicationContext(), this.getResources().getString(R.string.faltan_jugadoes), R.drawable.user128);
                return;
            }

            if (player.getFruits() < 1) {
                ToastHelper.showIcon(getApplicationContext(), getResources().getString(R.string.faltan_frutas), R.drawable.fruta_128);
                return;
            }


            if (game.getCategories().size() == 0) {
                ToastHelper.showIcon(this.getApplicationContext(), this.getResources().getString(R.string.faltan_categorias), R.drawable.tag);
                return;
            }

            game.setOwner(player);
            game.addPlayer(player);
            game.updateMissingPlayers();

            // Coordinates are copied as they are, so a game started with location off carries null
            // latitude and longitude.
            game.setLatitude(this.latitude);
            game.setLongitude(this.longitude);

        } catch (Exception e) {
            // Any exception from the checks or preparation is logged, and the game is not started.
            Log.d("DsafioMundial", e.getMessage(), e);
            return;
        }

        // The game travels as the "desafio" extra. finish() removes this screen, so Back from the
        // game does not return to the setup.
        Intent intent = new Intent(DesafioMundialActivity.this, JuegoDesafioActivity.class);

        intent.putExtra("desafio", game);
        startActivity(intent);
        finish();
    }


    /**
     * Builds a high-accuracy request and a callback, then starts updates on the current looper
     * only if fine location is already granted; otherwise it asks for permission. A later grant
     * only triggers requestLastLocation, and continuous updates start again from onResume while no
     * coordinates are held.
     */
    protected void startLocationUpdates() {

        locationRequest = new LocationRequest();

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(updateInterval);
        locationRequest.setFastestInterval(fastestInterval);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        LocationSettingsRequest locationSettingsRequest = builder.build();

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        // The settings check is issued with setAlwaysShow, but its resulting task is not observed
        // here.
        settingsClient.checkLocationSettings(locationSettingsRequest);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                if (locationResult == null)
                    return;

                // getLastLocation is the newest location in the delivered batch.
                Location location = locationResult.getLastLocation();

                // a (0, 0) fix is not trusted; use the newest location of the batch instead
                if(location.getLatitude() == 0 && location.getLongitude() == 0) {
                    List<Location> locations = locationResult.getLocations();
                    if(locations.size() > 0 ) {
                        location = locations.get(locations.size() - 1);
                    }
                }

                updateLocation(location);
            }
        };

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        } else {
            requestLocationPermission();
        }
    }

    /**
     * A null cached location, for example when no fix has been taken yet, shows a long toast
     * asking to turn on GPS. A failure is only printed.
     */
    public void requestLastLocation() {
        FusedLocationProviderClient locationProvider = LocationServices.getFusedLocationProviderClient(this);
        // Permission is requested when it is missing, and getLastLocation waits for the grant,
        // which calls this method again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
            return;
        }

        locationProvider.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    updateLocation(location);
                } else {
                    ToastHelper.showIconLong(getApplicationContext(), getResources().getString(R.string.crear_activar_gps), R.drawable.btn_geo_azul);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
            }
        });

    }



    /**
     * Forwarding to FacebookConfig lets the login and game-request callbacks registered on its
     * callback manager receive their results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FacebookConfig.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // FacebookConfig must be initialised before its callback manager is used for the dialog
        // below.
        FacebookConfig.getInstance().init(this);

        gameRequestDialog = new GameRequestDialog(this);

        gameRequestDialog.registerCallback(
                FacebookConfig.getInstance().getCallbackManager(),
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onSuccess(GameRequestDialog.Result result) {
                        String id = result.getRequestId();
                    }
                    public void onCancel() { }
                    public void onError(FacebookException error) { }
                });
    }

    /**
     * Each challenge event shown here displays a toast and reloads that challenge through
     * challengeCallback, which does nothing on success and shows a toast on failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCorregibleEvent(DesafioCorregibleEvent event) {
        ToastHelper.showChallengeFix(getApplicationContext(), event);
        ChallengeService.getInstance().loadChallengeById(event.getChallengeId(), challengeCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCreadoEvent(DesafioCreadoEvent event) {
        ToastHelper.showChallengeSent(getApplicationContext(), event.getPlayerName(), null);
        ChallengeService.getInstance().loadChallengeById(event.getChallengeId(), challengeCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioGanadoEvent(DesafioGanadoEvent event) {
        ToastHelper.showChallengeWon(getApplicationContext(), event);
        ChallengeService.getInstance().loadChallengeById(event.getChallengeId(), challengeCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioTerminadoEvent(DesafioTerminadoEvent event) {
        ToastHelper.showChallengeEnded(getApplicationContext(), event);
        ChallengeService.getInstance().loadChallengeById(event.getChallengeId(), challengeCallback);
    }

    @Override
    protected void onDestroy() {
        clearCurrentActivity();
        super.onDestroy();
    }

    /**
     * Leaving the screen stops location updates and event delivery; onResume restores both.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Refresh mode 0 on every pause: the challenge list is not fetched again on return.
        ValdeLiaApp.getInstance().setRefreshMode(0);

        if (this.locationEnabled) {
            // Updates are only removed here while location is enabled. If location was toggled
            // off, onLocationToggled already removed them.
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        }

        // Paired with register in onResume, so events are delivered only while the screen is in
        // the foreground.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Acts only on request code 15 when the first result is granted. It then fetches the last
     * known location if fine or coarse access is held; it does not restart continuous updates.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != 15) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                requestLastLocation();
            }
        }
    }

    /**
     * Registers as the app's current activity and on the event bus. Location updates restart only
     * when location is on, fine permission is held and no fix has been stored yet; after
     * updateLocation has a fix, updates stay off.
     */
    @Override
    public void onResume() {
        super.onResume();

        ValdeLiaApp.getInstance().setCurrentActivity(this);
        EventBus.getDefault().register(this);

        if (this.locationEnabled && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && this.longitude == null && this.latitude == null) {
            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The view is built once, on the first start, so returning to this screen keeps its state,
        // such as the chosen rival.
        if (view != null) {
            return;
        }
        // The activity serves as all three view interfaces, and the view calls registerView, the
        // callbacks and the provider methods back on it.
        view = new DesafioMundialView(this, this, this);

        view.setProvider(this);
        // An optional rival passed as the serializable "jugDesafiado" extra is preselected in the
        // view.
        if (getIntent().hasExtra("jugDesafiado")) {
            Player aDesafiar = (Player) getIntent().getSerializableExtra("jugDesafiado");
            view.setDesafiado(aDesafiar);
        }

        setContentView(view);
        view.showContent();
    }

    /**
     * Reads the "data" array of the Graph response and turns each entry's "id" and "name" into a
     * Player with a Facebook account and picture. An empty array opens the picker with no players.
     * Any exception, such as a missing field or an error response without JSON, shows an alert
     * instead of the picker.
     */
    protected void onFriendsLoaded(GraphResponse response, DesafioMundialView view) {
        List<Player> players = new ArrayList<>();
        try {

            final int friendsCount = response.getJSONObject().getJSONArray("data").length();
            for (int i = 0; i < friendsCount; i++) {
                final JSONObject json = response.getJSONObject().getJSONArray("data").getJSONObject(i);
                final FacebookAccount facebookAccount = new FacebookAccount(json.getString("id"), FacebookAccount.TYPE_FACEBOOK);
                final Player player = new Player(json.getString("name"), facebookAccount, facebookAccount.getPictureUrl());
                players.add(player);
            }

            view.showFacebookPicker(players);
        } catch (Exception e) {
            Log.d("AmigosFace", e.getMessage(), e);
            ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.amigos_face_no_obtenidos));
        }
    }



    /**
     * Shared by the four challenge event handlers; loaded challenges are not used on success.
     */
    HttpRequestTask.HttpCallback<Game> challengeCallback = new HttpRequestTask.HttpCallback<Game>() {

        @Override
        public void onSuccess(Game result) {

        }

        @Override
        public void onFailure(String message, Exception cause) {
            Toast.makeText(DesafioMundialActivity.this, getResources().getString(R.string.desafio_no_obtenido), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * With location off it clears the coordinates and the label and ignores the fix. Otherwise it
     * stores the fix and reverse-geocodes one address into "admin area, country", for example
     * "Madrid, España". An empty address list or an IOException leaves the label unchanged but
     * still keeps the coordinates.
     */
    public void updateLocation(Location location) {
        if (!this.locationEnabled) {
            latitude = null;
            longitude = null;
            view.setUbicacion(null);
            return;
        }

        longitude = location.getLongitude();
        latitude = location.getLatitude();

        String country;
        String locality;

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        try {
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);

                locality = placeOrDefault(address.getAdminArea());
                country = placeOrDefault(address.getCountryName());

                String loc = locality + (address.getAdminArea() != null ? ", " : "") + country;
                view.setUbicacion(loc);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Both values were just set from primitive doubles, so updates are removed after the first
        // accepted fix.
        if (longitude != null && latitude != null)
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);

    }

    private String placeOrDefault(String place) {
        if (place == null)
            return getResources().getString(R.string.lugar_misterioso);
        else
            return place;
    }

    /**
     * On success the view's favourites picker opens with the returned list; on failure only a
     * toast is shown.
     */
    @Override
    public void onAddFavoritesRequested(DesafioMundialView view) {
        GameApi.getInstance().getFavorites(new HttpRequestTask.HttpCallback<List<Player>>() {
            @Override
            public void onSuccess(List<Player> result) {
                view.showFavoritesPicker(result);
            }

            @Override
            public void onFailure(String message, Exception cause) {
                Toast.makeText(DesafioMundialActivity.this, getResources().getString(R.string.favoritos_no_obtenidos), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Languages are requested for the device's language code (for example "es"), and on success
     * the filter is filled by splitLanguages.
     */
    @Override
    public void registerView(DesafiosFilter provider) {
        LanguageService.getInstance().loadLanguages(this, Locale.getDefault().getLanguage(), new HttpRequestTask.HttpCallback<List<Language>>() {

            @Override
            public void onSuccess(List<Language> languages) {
                splitLanguages(languages, provider);
            }

            @Override
            public void onFailure(String error, Exception exception) {
                ToastHelper.showAlert(getApplicationContext(), "Ups, no ´pudimos obtener los idiomas :(");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only after the view's exit transition ends, and the window
        // animation is turned off so it does not play over the view's own.
        view.hideWithTransition(() -> {
            super.finish();
            this.overridePendingTransition(0, 0);
        });
    }

    /**
     * Corrections only show a notice; unlike the other events, no challenge is reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCorreccionPalabraEvent(CorreccionPalabraEvent event) {
        ToastHelper.showCorrectionNotice(getApplicationContext(), event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    /**
     * A static class that holds the activity and view explicitly. onAddFriendsRequested registers
     * it right before the user is logged in again.
     */
    private static class LoginCallback implements FacebookCallback<LoginResult> {

        final DesafioMundialActivity activity;
        final DesafioMundialView view;

        LoginCallback(DesafioMundialActivity activity, DesafioMundialView view) {
            this.activity = activity;
            this.view = view;
        }

        @Override
        public void onSuccess(LoginResult result) {
            // Checks only the permissions granted by this login. When the Facebook profile has not
            // loaded yet, friends are fetched once a ProfileChangeTracker reports the profile
            // change.
            if (!result.getRecentlyGrantedPermissions().contains("user_friends"))
                ToastHelper.showAlert(activity.getApplicationContext(), activity.getResources().getString(R.string.face_permiso_amigos));
            else {
                if (Profile.getCurrentProfile() == null) {
                    activity.profileTracker = new ProfileChangeTracker(this);
                } else {
                    activity.fetchFriends(view);
                }

            }

        }

        @Override
        public void onCancel() {
            Log.d("Login onCancel", "");
            ToastHelper.showAlert(activity.getApplicationContext(), activity.getResources().getString(R.string.face_cancel_insesperado_login));

        }

        @Override
        public void onError(FacebookException exception) {
            Log.d("Login onError", exception.toString());
            ToastHelper.showAlert(activity.getApplicationContext(), activity.getResources().getString(R.string.face_problema_login));
        }

        /**
         * On the first profile change it stops the tracker stored in the activity and fetches
         * friends for the saved view, so later changes trigger nothing.
         */
        private static class ProfileChangeTracker extends ProfileTracker {
            final LoginCallback loginCallback;

            ProfileChangeTracker(LoginCallback loginCallback) {
                this.loginCallback = loginCallback;
            }

            @Override
            protected void onCurrentProfileChanged(Profile profile1, Profile profile2) {
                loginCallback.activity.profileTracker.stopTracking();
                loginCallback.activity.fetchFriends(loginCallback.view);
            }
        }

    }
}
