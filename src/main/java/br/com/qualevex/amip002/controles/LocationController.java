/*
 * Keeps one process-wide location source built on Google Play Services' fused location provider,
 * with fixed default coordinates until a real fix arrives. start() binds an activity, builds a
 * GoogleApiClient, and either connects or asks for location permission. When connected,
 * onConnected checks the device's location settings and then asks the user to fix them or starts
 * updates (10 s interval, 5 s fastest, high accuracy). onLocationChanged keeps a fix only if
 * MapUtil judges it better, then notifies LocationChangeListener. The host activity must pass
 * activity results and permission results back to onActivityResult and onRequestPermissionsResult;
 * stop() and onDestroy() end the connection.
 */
package br.com.qualevex.amip002.controles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.listerners.LocationChangeListener;
import br.com.qualevex.amip002.util.Constantes;
import br.com.qualevex.amip002.util.MapUtil;
import br.com.qualevex.amip002.util.PermissoesUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class LocationController implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final int REQUEST_CODE_ERRO = 1001;
    /**
     * Public so the host activity can recognise the settings-resolution result and route it here.
     */
    public static final int REQUEST_VERIFICAR_GPS = 1000;
    /**
     * Shared instance from getInstance(); it also holds the activity it was last bound to.
     */
    private static LocationController locationController;
    private Activity activity;
    private GoogleApiClient mGoogleApiClient;
    private Dialog dialogPlayServices;
    /**
     * Empty-provider Location; getInstance() fills in the default coordinates.
     */
    private Location location = new Location("");
    public AlertDialog alertDialogLocalizacao;
    private LocationRequest locationRequest;
    /**
     * True while location holds the fixed fallback coordinates. It becomes false on the first
     * accepted fix or on start(activity, false).
     */
    private boolean locationDefault;

    /**
     * Offers to open the system location settings; the negative button does nothing. The guard
     * below keeps only one of these dialogs on screen at a time.
     */
    public void dialogGpsdesativado() {
        if (this.activity != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity);
            alertDialog.setTitle(this.activity.getResources().getString(R.string.atencao));
            alertDialog.setMessage(this.activity.getResources().getString(R.string.aviso_sem_servico_localizacao));
            alertDialog.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The result comes back as SERVICO_LOCALIZACAO, which onActivityResult here does not
                // handle.
                this.activity.startActivityForResult(intent, Constantes.SERVICO_LOCALIZACAO);
            });
            alertDialog.setNegativeButton(android.R.string.no, (dialog, which) -> {

            });
            if (alertDialogLocalizacao == null || !alertDialogLocalizacao.isShowing()) {
                alertDialogLocalizacao = alertDialog.create();
                alertDialogLocalizacao.show();
            }
        }
    }

    public static LocationController getInstance() {
        if (locationController == null) {
            // The first call creates the instance and seeds the default coordinates with
            // locationDefault true; later calls return that same object.
            locationController = new LocationController();
            locationController.location.setLatitude(-16.6821357);
            locationController.location.setLongitude(-49.2598071);
            locationController.locationDefault = true;
        }
        return locationController;
    }

    /**
     * Direct construction skips the seeding done in getInstance(), so location keeps an
     * empty-provider Location with no coordinates set and locationDefault stays false.
     */
    public LocationController() {
        locationRequest = LocationRequest.create()
                .setInterval(10000)
                .setFastestInterval(5000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * If the client exists but is not connected, it only connects, and onConnected later checks
     * settings and requests updates. If it is connected and permission is held, updates are
     * requested directly. With no client nothing happens.
     */
    private void verifyGpsActive() throws SecurityException {
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        } else if (mGoogleApiClient != null && PermissoesUtil.isPossuiPermissaoLocalizacao(activity)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
        }
    }

    public void start(Activity activity, boolean usarPadrao) {
        // With usarPadrao false, getLocation() returns null until a fix is accepted. With true,
        // the defaults are restored only if location was null, so an earlier real fix is kept.
        if (!usarPadrao) {
            location = null;
            locationDefault = false;
        } else if (location == null) {
            locationDefault = true;
            location = new Location("");
            location.setLatitude(-16.6821357);
            location.setLongitude(-49.2598071);
        }
        // The activity is rebound only when a new client is built; a later start() with another
        // activity keeps the first one until onDestroy() clears the client.
        if (mGoogleApiClient == null) {
            stop();
            this.activity = activity;
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        if (PermissoesUtil.isPossuiPermissaoLocalizacao(activity)) {
            verifyGpsActive();
        } else {
            PermissoesUtil.solicitaPermissoesLocalizacao(activity);
        }
    }

    /**
     * Disconnects but keeps the client, so a later start() reconnects it through
     * verifyGpsActive().
     */
    public void stop() {
        if (mGoogleApiClient != null && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            mGoogleApiClient.disconnect();
        }
    }

    public void onDestroy() {
        stop();
        // Clearing the client makes the next start() build a fresh one and bind the new activity.
        this.mGoogleApiClient = null;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // Asks Play Services to always show the resolution dialog when settings are not
            // satisfied.
            builder.setAlwaysShow(true);
            if (mGoogleApiClient != null) {
                // The check is asynchronous; the callback below runs after this method returns.
                PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                if (result != null) {
                    result.setResultCallback(locationSettingsResult -> {
                        final Status status = locationSettingsResult.getStatus();
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                // Location settings are not satisfied. But could be fixed by showing the user
                                // a dialog.
                                try {
                                    if (status.hasResolution()
                                            && !status.isCanceled()) {
                                        if (activity != null) {
                                            // Show the dialog by calling startResolutionForResult(),
                                            // and check the result in onActivityResult().
                                            status.startResolutionForResult(activity, REQUEST_VERIFICAR_GPS);
                                        }
                                    }
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case LocationSettingsStatusCodes.SUCCESS:
                                //neste ponto o serviço esta disponivel, iniciaremos o update das coordenadas
                                if (mGoogleApiClient != null && PermissoesUtil.isPossuiPermissaoLocalizacao(activity) && mGoogleApiClient.isConnected()) {
                                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
                                }
                                break;
                            // Nothing can be resolved here, so no updates are requested and the
                            // default or last location stays.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                                // Location settings are not satisfied. However, we have no way
                                // to fix the settings so we won't show the dialog.
                                break;
                        }
                    });
                }
            }
        } catch (final Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Nothing is done on suspension; GoogleApiClient manages reconnection itself.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A resolvable failure reports back as REQUEST_CODE_ERRO. Otherwise Play Services' own error
     * dialog is shown, only one at a time; a code with no dialog (null) shows nothing.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Se não possuir correção do problema, informamos o usuário sobre o status da API
        if (connectionResult.hasResolution()) {
            try {
                //Caso tenhamos a possibilidade do Google Play Service tentar corrigir o problema
                if (activity != null) {
                    connectionResult.startResolutionForResult(activity, REQUEST_CODE_ERRO);
                }
            } catch (IntentSender.SendIntentException e) {
                //Tentaremos conectar novamente
                mGoogleApiClient.connect();
            }
        } else {
            if (dialogPlayServices == null || !dialogPlayServices.isShowing()) {
                if (activity != null) {
                    // Request code 0 is passed to the error dialog, so any result it produces does
                    // not match a code handled by onActivityResult.
                    dialogPlayServices = GoogleApiAvailability.getInstance().getErrorDialog(activity, connectionResult.getErrorCode(), 0);
                    if (dialogPlayServices != null) dialogPlayServices.show();
                }
            }
        }
    }

    /**
     * @param requestCode Codigo da requisição
     * @param resultCode  Resultado da requisição
     */
    public void onActivityResult(int requestCode, int resultCode) {
        switch (requestCode) {
            case REQUEST_VERIFICAR_GPS:
                if (resultCode == Activity.RESULT_OK) {
                    // devemos realizar a verificação novamente
                    verifyGpsActive();
                }
                break;
            case REQUEST_CODE_ERRO:
                // Reconnects only when the client is idle, so a connection already in progress is
                // not restarted.
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    // Tentaremos conectar novamente
                    mGoogleApiClient.connect();
                }
                break;
        }
    }

    public boolean isLocationDefault() {
        return locationDefault;
    }

    /**
     * May be null after start(activity, false) until the first accepted fix; otherwise it is
     * either the default or the best fix so far.
     */
    public Location getLocation() {
        return location;
    }

    public void onRequestPermissionsResult(int requestCode) {
        try {
            // Only the location request code is handled, and only while the activity is alive.
            if (activity != null && !activity.isFinishing() && requestCode == PermissoesUtil.REQUEST_LOCALIZACAO) {
                if (activity != null && PermissoesUtil.isPossuiPermissaoLocalizacao(activity)) {
                    verifyGpsActive();
                } else {
                    // Called when the permission is still missing after the user answers the
                    // prompt.
                    PermissoesUtil.falhaAutorizarPermissao();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update is compared with the current location, whether that is the default or an
        // earlier fix; a worse one is dropped without notifying anyone.
        if (MapUtil.isBetterLocation(location, this.location)) {
            this.location = location;
            // Listeners are notified before locationDefault is cleared, so a listener that reads
            // isLocationDefault() during this call still sees true for the first real fix.
            LocationChangeListener.getInstance().notifyChangeLocation();
            locationDefault = false;
        }
    }
}
