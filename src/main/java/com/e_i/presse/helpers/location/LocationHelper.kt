package com.e_i.presse.helpers.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.core.view.Event

/**
 * Gives the device position through the Android LocationManager, asking for the location permission when needed.
 */
class LocationHelper(context: Context) {

    enum class State {
        RUNNING,
        PERMISSION_RATIONALE,
        LOCATION_DEACTIVATED
    }

    companion object {
        private const val LOCATION_PERMISSION_REQUEST_CODE = 4242
        private val LOCATION_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    private val applicationContext = context.applicationContext
    private val locationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

    private val lastLocationLiveData = MutableLiveData<Location>()
    private val locationStateLiveData = MutableLiveData<Event<State>>()

    val lastLocation: LiveData<Location>
        get() = lastLocationLiveData

    val locationState: LiveData<Event<State>>
        get() = locationStateLiveData

    private fun hasPermission(): Boolean = LOCATION_PERMISSIONS.any {
        ContextCompat.checkSelfPermission(applicationContext, it) == PackageManager.PERMISSION_GRANTED
    }

    private fun postState(state: State) {
        locationStateLiveData.postValue(Event(state))
    }

    fun requestPermissions(activity: Activity?) {
        activity?.let { ActivityCompat.requestPermissions(it, LOCATION_PERMISSIONS, LOCATION_PERMISSION_REQUEST_CODE) }
    }

    fun launchIntentForLocationSettings(activity: Activity?) {
        activity?.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /**
     * Asks for the last known position: the permission is requested first if needed,
     * and a new position is requested if none is known.
     */
    @SuppressLint("MissingPermission")
    fun requestLastKnownPosition(activity: Activity?) {
        if (!hasPermission()) {
            if (activity != null && LOCATION_PERMISSIONS.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
                postState(State.PERMISSION_RATIONALE)
            } else {
                requestPermissions(activity)
            }
            return
        }

        val manager = locationManager
        val providers = manager?.getProviders(true)?.filter { it != LocationManager.PASSIVE_PROVIDER }
        if (manager == null || providers.isNullOrEmpty()) {
            postState(State.LOCATION_DEACTIVATED)
            return
        }

        postState(State.RUNNING)

        val lastKnownLocation = providers
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
        if (lastKnownLocation != null) {
            lastLocationLiveData.postValue(lastKnownLocation)
        } else {
            val provider = if (providers.contains(LocationManager.NETWORK_PROVIDER)) LocationManager.NETWORK_PROVIDER else providers[0]
            manager.requestLocationUpdates(provider, 0L, 0f, object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    manager.removeUpdates(this)
                    lastLocationLiveData.postValue(location)
                }

                @Deprecated("Deprecated in Java")
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                }

                override fun onProviderEnabled(provider: String) {
                }

                override fun onProviderDisabled(provider: String) {
                    manager.removeUpdates(this)
                    postState(State.LOCATION_DEACTIVATED)
                }
            }, Looper.getMainLooper())
        }
    }

    /**
     * To be called from the activity's onRequestPermissionsResult: asks for the position once the permission is granted.
     */
    fun onRequestPermissionsResult(activity: Activity?, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return
        }
        if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            requestLastKnownPosition(activity)
        } else {
            // the user is told why the position is useful, and may be asked again
            postState(State.PERMISSION_RATIONALE)
        }
    }
}
