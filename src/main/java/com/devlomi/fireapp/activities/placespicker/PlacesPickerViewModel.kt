/*
 * A view model for a place picker: it asks the fused location client for one high-accuracy fix and
 * posts it as currentLocation, and turns positions passed to onLatLngPicked into a list of nearby
 * venues in places. Picked positions go through a BehaviorSubject, are debounced for two seconds
 * and deduplicated, then looked up in a coroutine whose result is written to places. The view
 * model observes the given lifecycle: ON_CREATE builds the job and the location request, so
 * lookups and requests depend on it having run, and ON_DESTROY cancels the job and removes the
 * location callback.
 */
package com.devlomi.fireapp.activities.placespicker

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.location.LocationManager
import android.util.Log
import com.devlomi.fireapp.common.tasks.TaskExtensionsKt.toLatLng
import com.devlomi.fireapp.common.tasks.TaskExtensionsKt.toLatLngString
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

class PlacesPickerViewModel(context: Context, lifeCycleOwner: LifecycleOwner) : ViewModel(), LifecycleObserver, CoroutineScope {

    private val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val locationClient: FusedLocationProviderClient


    val gpsDisabledEvent = MutableLiveData<Unit>()
    val currentLocation = MutableLiveData<LatLng>()

    val places = MutableLiveData<List<Place>>()

    /**
     * The context is rebuilt from the current job on each read, so coroutines run on the main
     * thread, where LiveData values can be set directly, and are cancelled with the job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private lateinit var job: Job

    private var locationRequest: LocationRequest? = null
    private val locationCallback: LocationCallback

    private val latLngSubject = BehaviorSubject.create<LatLng>()
    private val placesService: PlacesWebService

    init {

        locationClient = LocationServices.getFusedLocationProviderClient(context)

        locationCallback = object : LocationCallback() {


            override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
                super.onLocationAvailability(locationAvailability)
                Log.d("appdev","onLocationAvailabillty $locationAvailability")
            }

            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)
                Log.d("appdev","posting last location")

                // Only the newest fix in the result is posted; since the request sets numUpdates
                // to 1, this fires once per requestCurrentLocation call.
                locationResult?.lastLocation?.let { currentLocation.value = toLatLng(it) }
            }
        }



        placesService = PlacesWebService.Companion.create()

        lifeCycleOwner.lifecycle.addObserver(this)

        // picked positions are debounced before nearby places are looked up
        latLngSubject
                .debounce(2, TimeUnit.SECONDS)
                .distinctUntilChanged()
                .subscribe { latLng ->
                    getCurrentPlace(latLng)
                }
    }


    @SuppressLint("MissingPermission")
    private fun getCurrentPlace(latLng: LatLng) {

        launch(job) {
            try {

                val resp = placesService.searchPlaces(toLatLngString(latLng)).await()
                // Each venue becomes a Place, with an empty string for a missing address, and an
                // icon URL built as prefix + "bg_64" + suffix from the first category, or null
                // when there are no categories.
                places.value = resp.response.venues.map {
                    val icon = it.categories.firstOrNull()?.icon
                    Place(it.name, it.location.address ?: "", icon?.let { i -> i.prefix + "bg_64" + i.suffix }, LatLng(it.location.lat, it.location.lng))
                }

            } catch (ex: Exception) {
                // Failures, such as network errors, are only printed, so places keeps its previous
                // list.
                ex.printStackTrace()
            }

        }
    }

    private fun createLocationRequest() {
        // The null check builds the request once, even if ON_CREATE is delivered again.
        if (locationRequest == null) {
            locationRequest = LocationRequest.create()
            locationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            locationRequest!!.numUpdates = 1
        }
    }


    @SuppressLint("MissingPermission")
    fun requestCurrentLocation() {

        Log.d("appdev", "getCurrent Location")
        // Only the GPS provider is checked; when it is off, no request is made and observers of
        // gpsDisabledEvent are told instead.
        if (!isGpsEnabled())
            notifyGpsDisabled()
        else {

            locationClient.requestLocationUpdates(locationRequest, locationCallback, null)

        }
    }


    private fun isGpsEnabled(): Boolean {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun notifyGpsDisabled() {
        gpsDisabledEvent.value = Unit
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun onCreate() {
        job = Job()
        createLocationRequest()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {


    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        // Cancelling the job stops lookups still in flight from writing to places after destroy.
        job.cancel()
        locationClient.removeLocationUpdates(locationCallback)
    }




    fun onLatLngPicked(latLng: LatLng) {
        // While GPS is off, picked positions are dropped rather than queued, so nothing is looked
        // up for them later.
        if (isGpsEnabled())
            latLngSubject.onNext(latLng)
        else
            notifyGpsDisabled()
    }
}
