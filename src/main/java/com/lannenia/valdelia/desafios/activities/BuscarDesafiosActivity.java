/*
 * Lets the user search challenges by language, an official-only flag and proximity, and opens the
 * chosen challenge in DesafioRecibidoActivity. onStart builds the screen each time it becomes
 * visible: an optional ad banner, a Glide-loaded background and a ChallengeSearchView that reports
 * filter changes back through the listener methods. Those methods overwrite the shared filter
 * fields and call searchDesafios, which a loading flag keeps to one request at a time. In nearby
 * mode the coordinates come from periodic fused-location updates plus a one-shot last location,
 * both ending in updateLocation, which stops the updates and searches after the first usable fix.
 * Event-bus handlers are registered only while resumed; they show toasts and refresh the affected
 * challenge.
 */
package com.lannenia.valdelia.desafios.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.callback.HttpRequestTask;

import app.config.AppConfig;
import facebook.FacebookConfig;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.desafios.view.creacion.DesafioMundialView;
import com.lannenia.valdelia.view.commons.ToastHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.model.Game;
import app.model.GameSnapshot;
import app.model.Language;

import events.CorreccionPalabraEvent;
import events.DesafioCorregibleEvent;
import events.DesafioCreadoEvent;
import events.DesafioGanadoEvent;
import events.DesafioGuardadoEvent;
import events.DesafioInexistenteEvent;
import events.DesafioNoCorregibleEvent;
import events.DesafioSinFrutasEvent;
import events.DesafioTerminadoEvent;
import events.DesafioVencidoEvent;
import events.LevelUpEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.challenge.search.ChallengeSearchView;

import filter.DesafiosFilter;

import app.service.ChallengeService;
import app.service.LanguageService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BuscarDesafiosActivity extends Activity implements ChallengeSearchView.SearchListener, DesafioMundialView.ViewRegistrar {

    /**
     * Created in onStart, so every lifecycle method that uses it relies on onStart having run
     * first.
     */
    private ChallengeSearchView desafiosView;
    /**
     * Current filter state: each listener callback replaces all three fields together, and
     * searchDesafios reads them.
     */
    private boolean nearby;
    private boolean onlyOficiales;
    private Language language;

    /**
     * Static, so it is read from AppConfig once when the class loads and is shared by every
     * instance of this activity.
     */
    public static boolean adsEnabled = AppConfig.getInstance().isAdsEnabled();
    private AdView adView;
    /**
     * A latitude and longitude of both 0 means no fix yet; onGeoFilterChanged tests for exactly
     * that pair.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * False from each geo filter change until coordinates are accepted for it: set in
     * updateLocation after the first fix with both coordinates nonzero, or at once when no fix is
     * needed.
     */
    private boolean locationSettled;
    /**
     * Set before a search request and cleared in both callbacks; a search asked for while one is
     * running is dropped, not queued.
     */
    private boolean loading;
    /**
     * Update intervals in milliseconds: a fix about every 10 s, never faster than every 2 s.
     */
    private long intervalMs = 10000;
    private long fastestIntervalMs = 2000;
    private LocationRequest locationRequest;
    /**
     * Held in a field so updateLocation and onDestroy remove the same callback instance that was
     * registered.
     */
    private LocationCallback locationCallback;

    /**
     * Clears the app's current activity only if it is still this one, so a screen that registered
     * itself later keeps its entry.
     */
    private void clearCurrentActivity() {
        if (this.equals(ValdeLiaApp.getInstance().getCurrentActivity())) {
            ValdeLiaApp.getInstance().setCurrentActivity(null);
        }
    }

    /**
     * Maps null to an empty string and leaves every other value, including an empty one,
     * unchanged.
     */
    private String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * The snapshot's count is what the view receives as its challenge count.
     */
    private void applyResults(GameSnapshot gameSnapshot) {
        desafiosView.setDesafios(gameSnapshot.getGames());
        desafiosView.setCountDesafios(gameSnapshot.getCount());
        desafiosView.stopLoading();
    }

    /**
     * Partitions by isOfficial and keeps the input order. Example: [A official, B not, C official]
     * gives official [A, C] and free [B]; the filter also gets the full list.
     */
    private void splitLanguages(List<Language> languages, DesafiosFilter desaFiltros) {
        List<Language> idiomasOficiales = new ArrayList<>();
        List<Language> idiomasLibres = new ArrayList<>();

        for (Language language : languages) {
            if (language.isOfficial()) {
                idiomasOficiales.add(language);
            } else {
                idiomasLibres.add(language);
            }
        }

        desaFiltros.setIdiomas(languages);
        desaFiltros.setIdiomasLibres(idiomasLibres);
        desaFiltros.setIdiomasOficiales(idiomasOficiales);
    }

    private void requestLocationPermission() {
        String[] permissions =
                {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Request code 15 must match the check in onRequestPermissionsResult, or a grant will not
        // start location.
        ActivityCompat.requestPermissions(this, permissions, 15);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted, the location starts as the nearby toggle starts it.
        if (requestCode == 15 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
            fetchLastLocation();
        }
    }

    /**
     * Choosing a language and toggling the official filter both replace the whole filter state and
     * search at once, with whatever coordinates are stored.
     */
    @Override
    public void onLanguageSelected(Language language, boolean onlyOficiales, boolean cerca) {
        this.language = language;
        this.onlyOficiales = onlyOficiales;
        this.nearby = cerca;
        searchDesafios();
    }

    @Override
    public void onOficialFilterChanged(Language language, boolean onlyOficiales, boolean cerca) {
        this.language = language;
        this.onlyOficiales = onlyOficiales;
        this.nearby = cerca;
        searchDesafios();
    }

    /**
     * Resets locationSettled so the next accepted fix triggers a search. Example: turning nearby
     * on with lat = lon = 0 shows the geo spinner and leaves the search to updateLocation; turning
     * it off, or on after a fix exists, searches right away.
     */
    @Override
    public void onGeoFilterChanged(Language language, boolean onlyOficiales, boolean cerca) {
        this.language = language;
        this.onlyOficiales = onlyOficiales;
        this.nearby = cerca;
        this.locationSettled = false;

        if (nearby && latitude == 0 && longitude == 0) {
            desafiosView.showGeoLoading();
            startLocationUpdates();
            fetchLastLocation();
        } else {
            searchDesafios();
            locationSettled = true;
        }
    }

    /**
     * Each call builds a new request and a new callback and stores both in fields; later removals
     * act on the latest callback.
     */
    protected void startLocationUpdates() {
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(intervalMs);
        locationRequest.setFastestInterval(fastestIntervalMs);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        LocationServices.getSettingsClient(this)
                .checkLocationSettings(locationSettingsRequest);


        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result is ignored and the updates keep running.
                if (locationResult == null) {
                    return;
                }

                Location location = locationResult.getLastLocation();
                // An empty last fix falls back to the newest location in the batch
                if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                    List<Location> locations = locationResult.getLocations();

                    if (locations.size() > 0) {
                        location = locations.get(locations.size() - 1);
                    }
                }

                updateLocation(location);

            }
        };

        // Fixes arrive on the calling thread's looper. Without fine-location permission it asks
        // for it, and onRequestPermissionsResult restarts this method when the permission is
        // granted.
        if (ContextCompat.checkSelfPermission(BuscarDesafiosActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                ) {
            LocationServices.getFusedLocationProviderClient(BuscarDesafiosActivity.this)
                    .requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Returns silently while a request is running or before any language is chosen. Lat and lon
     * are always sent, even when nearby is false.
     */
    protected void searchDesafios() {
        if (loading || language == null) {
            return;
        }

        loading = true;
        desafiosView.startLoading();
        ChallengeService.getInstance().findChallenges(language.getId(), onlyOficiales, nearby, latitude, longitude, new HttpRequestTask.HttpCallback<GameSnapshot>() {

            @Override
            public void onFailure(String s, Exception e) {
                // Clearing loading on failure too lets the next filter change start a new search.
                desafiosView.stopLoading();
                ToastHelper.showAlert(getApplicationContext(), getResources().getString(R.string.desafios_no_encontrados));
                loading = false;
            }

            @Override
            public void onSuccess(GameSnapshot gameSnapshot) {
                applyResults(gameSnapshot);
                // The view is filled before loading is cleared.
                loading = false;
            }
        });
    }

    /**
     * Asks once for the cached location alongside the periodic updates, so a stored fix can settle
     * the search without waiting for a new one. A null location means none is cached, and the user
     * sees a hint instead.
     */
    public void fetchLastLocation() {
        final FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        if (ContextCompat.checkSelfPermission(BuscarDesafiosActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                ) {
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                updateLocation(location);
                            } else {
                                ToastHelper.showIcon(BuscarDesafiosActivity.this, getApplicationContext().getResources().getString(R.string.buscar_gps_activado), R.drawable.btn_mundol_287);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                        }
                    });
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Both location paths end here. The coordinates are stored first, so a later search uses them
     * even if geocoding fails.
     */
    public void updateLocation(Location location) {
        this.longitude = location.getLongitude();
        this.latitude = location.getLatitude();

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // Asks for one address; the geo spinner is hidden only when at least one comes back,
            // and an IOException is logged and leaves it showing.
            List<Address> direcciones = geocoder.getFromLocation(latitude, longitude, 1);
            if (direcciones.size() > 0) {
                Address direccion = direcciones.get(0);
                String city = orEmpty(direccion.getAdminArea());
                String countryCode = direccion.getAdminArea();
                String countryName = orEmpty(direccion.getCountryName());

                desafiosView.hideGeoLoading();
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        // Both coordinates must be nonzero. Example: a fix of (0.0, 12.5) fails this test, so
        // updates continue and no search runs; a fix after settling only updates the stored
        // values.
        if ((longitude != 0 && latitude != 0) && !locationSettled) {
            LocationServices.getFusedLocationProviderClient(BuscarDesafiosActivity.this)
                    .removeLocationUpdates(locationCallback);

            if (nearby) {
                searchDesafios();
            }

            locationSettled = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed to FacebookConfig.
        FacebookConfig.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * All event handlers run on the main thread and receive events only between onResume and
     * onPause, when this activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCorregibleEvent(DesafioCorregibleEvent desafioCorregibleEvent) {
        ToastHelper.showChallengeFix(getApplicationContext(), desafioCorregibleEvent);
        ChallengeService.getInstance().refreshChallenge(desafioCorregibleEvent.getChallengeId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioCreadoEvent(DesafioCreadoEvent desafioCreadoEvent) {
        ToastHelper.showChallengeSent(getApplicationContext(), desafioCreadoEvent.getPlayerName(), null);
        ChallengeService.getInstance().refreshChallenge(desafioCreadoEvent.getChallengeId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioGanadoEvent(DesafioGanadoEvent desafioGanado) {
        ToastHelper.showChallengeWon(getApplicationContext(), desafioGanado);
        ChallengeService.getInstance().refreshChallenge(desafioGanado.getChallengeId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioTerminadoEvent(DesafioTerminadoEvent desafioTerminado) {
        ToastHelper.showChallengeEnded(getApplicationContext(), desafioTerminado);
        ChallengeService.getInstance().refreshChallenge(desafioTerminado.getChallengeId());
    }

    @Override
    protected void onDestroy() {
        // Location updates are removed only if startLocationUpdates ever ran; the current activity
        // is cleared before super.onDestroy.
        if (locationCallback != null) {
            LocationServices.getFusedLocationProviderClient(BuscarDesafiosActivity.this)
                    .removeLocationUpdates(locationCallback);
        }
        clearCurrentActivity();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault()
                .unregister(this);
        // Refresh mode 2 becomes 3 when leaving; any other value is left unchanged.
        if (ValdeLiaApp.getInstance().getRefreshMode() == 2) {
            ValdeLiaApp.getInstance().setRefreshMode(3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner exists only when ads are enabled and onStart has run.
        if (adView != null && adsEnabled) {
            adView.resume();
        }
        ValdeLiaApp.getInstance().setCurrentActivity(this);
        EventBus.getDefault()
                .register(this);
        desafiosView.showFilters();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the layout, banner and search view
        // are rebuilt and set as content each time.
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        if (adsEnabled) {
            adView = new AdView(getApplicationContext());
            adView.setAdUnitId(AppConfig.getInstance().getBannerAdUnitId());
            adView.setAdSize(AdSize.SMART_BANNER);

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.addView(adView, params);

            ((LinearLayout.LayoutParams) adView.getLayoutParams())
                    .setMargins(0, 0, 0, getResources().getDisplayMetrics().heightPixels / 100);

            adView.loadAd(new AdRequest.Builder().build());
        }

        // The background is loaded asynchronously and applied when ready; onLoadCleared does
        // nothing, so the last drawable stays set.
        com.bumptech.glide.Glide.with(getApplicationContext())
                .load(R.drawable.madera_media)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        layout.setBackground(drawable);
                    }
                });

        // The activity is passed for all three constructor arguments.
        desafiosView = new ChallengeSearchView(this, this, this);
        layout.addView(desafiosView);
        setContentView(layout);

        // Starts the app singleton here if nothing has initialized it yet.
        if (!ValdeLiaApp.getInstance().isInitialized()) {
            ValdeLiaApp.getInstance().initialize();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onStart, which creates a new search view on the next start.
        desafiosView.releaseChallengeViews();
    }

    @Override
    public void onChallengeSelected(final Game desafio) {
        desafiosView.animateOutAndFinish(new ChallengeSearchView.ExitCallback() {
            @Override
            public void onAnimationDone() {
                Intent intent = new Intent(BuscarDesafiosActivity.this, DesafioRecibidoActivity.class);
                intent.putExtra("desafio", desafio);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void registerView(final DesafiosFilter desaFiltros) {
        LanguageService.getInstance().loadLanguages(this, Locale.getDefault().getLanguage(),
                new HttpRequestTask.HttpCallback<List<Language>>() {
                    @Override
                    public void onFailure(String s, Exception e) {
                        ToastHelper.showAlert(getApplicationContext(), "Ups, no ´pudimos obtener los idiomas :(");
                    }

                    @Override
                    public void onSuccess(List<Language> languages) {
                        splitLanguages(languages, desaFiltros);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        desafiosView.animateOutAndFinish(new ChallengeSearchView.ExitCallback() {
            @Override
            public void onAnimationDone() {
                BuscarDesafiosActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCorreccionPalabraEvent(CorreccionPalabraEvent correccionPalabra) {
        ToastHelper.showCorrectionNotice(getApplicationContext(), correccionPalabra);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioGuardadoEvent(DesafioGuardadoEvent desafioGuardadoEvent) {
        // A saved challenge is only refreshed, with no toast.
        ChallengeService.getInstance().refreshChallenge(desafioGuardadoEvent.getChallengeId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioInexistenteEvent(DesafioInexistenteEvent desafioInexistente) {
        // The message template is filled with the challenge's id.
        ToastHelper.showAlert(getApplicationContext(), String.format(getApplicationContext().getResources().getString(R.string.desafio_no_existe), desafioInexistente.getChallenge().getId()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioNoCorregibleEvent(DesafioNoCorregibleEvent desafioNoCorregible) {
        ToastHelper.showAlert(getApplicationContext(), String.format(getApplicationContext().getResources().getString(R.string.desafio_cerro_correcciones), desafioNoCorregible.getChallenge().getId()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioSinFrutasEvent(DesafioSinFrutasEvent desafioSinFrutas) {
        // The event builds its own message from the context.
        ToastHelper.showIcon(getApplicationContext(), desafioSinFrutas.getMessage(getApplicationContext()), R.drawable.fruta_128);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDesafioVencidoEvent(DesafioVencidoEvent desafioVencido) {
        ToastHelper.showIcon(getApplicationContext(), String.format(getApplicationContext().getResources().getString(R.string.desafio_expiro),
                desafioVencido.getChallenge().getId()), R.drawable.timer_256);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNuevoNivelEvent(LevelUpEvent levelUpEvent) {
        ToastHelper.showLevelUp(getApplicationContext(), levelUpEvent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
