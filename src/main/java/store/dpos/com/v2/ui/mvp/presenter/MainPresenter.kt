/*
 * attachView first fills GeofenceUtil from the stored StoreLocation records when it holds none. It
 * returns early if there are still no geofences or Play services is unavailable. Otherwise it
 * registers this presenter for the client's callbacks and starts a connection unless one is
 * already live. onConnected builds a broadcast PendingIntent for GEOFENCE_ACTION and adds the
 * geofencing request. detachView unregisters both callbacks and disconnects a live client, so the
 * next attach registers and connects again.
 */
package store.dpos.com.v2.ui.mvp.presenter

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.vicpin.krealmextensions.queryAll

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import store.dpos.com.v2.api.CustomerHttp
import store.dpos.com.v2.api.NotificationHttp
import store.dpos.com.v2.model.StoreLocation
import store.dpos.com.v2.ui.mvp.contract.MainContract
import store.dpos.com.v2.util.GeofenceUtil

/**
 * Registers the stores' geofences (GeofenceUtil) with location services through the given client: it
 * connects the client and adds them once connected. Without Play services nothing is added, only logged.
 */
class MainPresenter @Inject constructor(
        private val context: Context,
        private var view: MainContract.View?,
        private val preferences: SharedPreferences,
        private val customerHttp: CustomerHttp,
        private val notificationHttp: NotificationHttp,
        private val googleApiClient: GoogleApiClient
) : MainContract.Presenter, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    val TAG = "MainPresenter"

    override var disposables = CompositeDisposable()

    override fun attachView() {
        // isNullOrEmpty covers geofences that were never filled as well as an empty set, so stored
        // locations are read only while none are loaded.
        if (GeofenceUtil.geofences.isNullOrEmpty()) {
            GeofenceUtil.addGeofences(StoreLocation().queryAll())
        }
        if (GeofenceUtil.geofences.isNullOrEmpty() || !isPlayServicesAvailable()) return
        // A client that is already connected calls onConnected right away on registration.
        googleApiClient.registerConnectionCallbacks(this)
        googleApiClient.registerConnectionFailedListener(this)
        // Skipping connect while the client is connected or connecting avoids a second connect;
        // onConnected still arrives through the callback registered above.
        if (!googleApiClient.isConnected && !googleApiClient.isConnecting) googleApiClient.connect()
    }

    private fun isPlayServicesAvailable(): Boolean {
        // Any exception from the availability check counts as SERVICE_MISSING, so this returns
        // false instead of throwing.
        val status = try {
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        } catch (e: Exception) {
            ConnectionResult.SERVICE_MISSING
        }
        if (status != ConnectionResult.SUCCESS) Log.w(TAG, "Play services unavailable ($status), geofences not added")
        return status == ConnectionResult.SUCCESS
    }

    override fun onConnected(bundle: Bundle?) {
        // setPackage makes the broadcast explicit to this app, so only its own receivers get the
        // transitions.
        val intent = Intent(GEOFENCE_ACTION).setPackage(context.packageName)
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every
        // connection and updates it, instead of creating new ones.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        try {
            LocationServices.GeofencingApi.addGeofences(googleApiClient, GeofenceUtil.getGeofencingRequest(), pendingIntent)
        } catch (e: SecurityException) {
            Log.w(TAG, "No location permission, geofences not added")
        }
    }

    override fun onConnectionSuspended(cause: Int) {
        Log.w(TAG, "Play services connection suspended: $cause")
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        Log.w(TAG, "Play services connection failed: $result")
    }

    override fun detachView() {
        view = null
        disposables.clear()
        googleApiClient.unregisterConnectionCallbacks(this)
        googleApiClient.unregisterConnectionFailedListener(this)
        if (googleApiClient.isConnected || googleApiClient.isConnecting) googleApiClient.disconnect()
    }

    companion object {
        const val GEOFENCE_ACTION = "store.dpos.com.GEOFENCE_TRANSITION"
    }
}
