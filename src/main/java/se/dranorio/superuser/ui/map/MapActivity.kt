/*
 * Shows a map of wristband positions for the beacon id passed in the starting intent. Position
 * lists arrive from the presenter through the MapUi callbacks, while floor overlays and the map
 * centre are fetched directly from MapServices. onCreate must set authToken and serverProfile
 * before createPresenter runs, because it dereferences both. Each onResume requests the map, and
 * onMapReady either reapplies cached overlays or restores the camera and fetches them. Positions
 * that arrive before the map is ready are held in objectDatas and drawn once onMapReady creates
 * the LocationsManager.
 */
package se.dranorio.superuser.ui.map

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.Toast

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_map.*

import org.jetbrains.anko.toast

import se.dranorio.superuser.R
import se.dranorio.superuser.backend.ServerProfile
import se.dranorio.superuser.login.StaffUserPersistence
import se.dranorio.superuser.services.map.LocationResponse
import se.dranorio.superuser.services.map.MapServices
import se.dranorio.superuser.services.position.ObjectData
import se.dranorio.superuser.ui.MainActivity
import se.dranorio.superuser.ui.ServerProfileDelegate
import se.dranorio.superuser.ui.base.BasePresenterActivity
import se.dranorio.superuser.ui.widget.FloorButton

@Suppress("LateinitUsage")
class MapActivity : BasePresenterActivity<MapPresenter, MapUi>(), OnMapReadyCallback, MapUi {

    companion object {
        /**
         * createPresenter casts this extra to a non-null String, so creation fails if the intent
         * lacks it or carries another type.
         */
        val EXTRA_WRISTBAND_BEACON_ID = "EXTRA_WRISTBAND_BEACON_ID"
        private val KEY_CAMERA_VIEW = "CAMERA_VIEW"
        /**
         * Saved as true only while the not-assigned dialog is showing, so the dialog is shown
         * again after recreation.
         */
        private val KEY_WRISTBAND_NOT_ASSIGNED = "WRISTBAND_NOT_ASSIGNED"
    }

    private var serverProfile: ServerProfile? = null
    private var authToken: String? = null
    private var map: GoogleMap? = null
    /**
     * Overlay list cached by getMapLocation, so later onMapReady calls redraw it without fetching
     * again.
     */
    private var mLocationResponse: List<LocationResponse>? = null
    /**
     * Used only when no overlays are cached yet; otherwise updateMap positions the camera.
     */
    private var savedCameraView: CameraView? = null
    private var mMapServices: MapServices? = null
    /**
     * Once fetched, takes precedence over the first overlay's origin when updateMap moves the
     * camera.
     */
    private var mCenterLatLng: LatLng? = null
    private var alertDialog: AlertDialog? = null
    private var locationsManager: LocationsManager? = null
    /**
     * Last positions from the presenter, replayed in onMapReady if they arrived before the map
     * existed.
     */
    private var objectDatas: List<ObjectData>? = null

    override fun ui(): MapUi {
        return this
    }

    override fun createPresenter(): MapPresenter {
        val beaconId = intent.getSerializableExtra(EXTRA_WRISTBAND_BEACON_ID) as String
        return MapPresenter(
                this.authToken!!,
                this.serverProfile!!.serverUrl,
                beaconId,
                getString(R.string.activity_map_push_notification))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        initToolbar()

        savedCameraView = savedInstanceState?.getParcelable<CameraView>(KEY_CAMERA_VIEW)
        if (savedInstanceState?.getBoolean(KEY_WRISTBAND_NOT_ASSIGNED) == true) {
            beaconNotExist()
        }

        floorButton.setAlwaysHidden(true)

        authToken = StaffUserPersistence(this.applicationContext).getAuthenticationToken()
        // The delegated property is read once here and copied into the field that updateMap and
        // createPresenter use.
        val serverProfile by ServerProfileDelegate(PreferenceManager.getDefaultSharedPreferences(this))
        this.serverProfile = serverProfile

        // Both getMapLocation and getCenterLatLong go through this instance, so it must exist
        // before the first onMapReady.
        mMapServices = MapServices(serverProfile.serverUrl, authToken)

    }
    /**
     * getMapAsync runs on every resume, so onMapReady can run several times; each run clears the
     * map and builds a new LocationsManager.
     */
    override fun onResume() {
        super.onResume()
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun moveCamera(map: GoogleMap, latLng: LatLng) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.2f))
    }

    override fun onMapReady(googleMap: GoogleMap) {
        googleMap.uiSettings.isAllGesturesEnabled = true
        googleMap.uiSettings.isMapToolbarEnabled = true
        googleMap.uiSettings.isCompassEnabled = false

        // Clearing wipes earlier overlays and markers, which is why cached overlays and positions
        // are reapplied below.
        googleMap.clear()
        this.map = googleMap
        if (mLocationResponse != null) {
            updateMap(map!!, mLocationResponse!!)
        } else {
            if (savedCameraView != null)
                map?.moveCamera(savedCameraView!!.cameraUpdate())
            else
                map?.moveCamera(CameraView.STOCKHOLM.cameraUpdate())

            // Fetches overlays only while none are cached; a failure leaves the camera at the
            // saved or default view.
            getMapLocation()
        }
        locationsManager = LocationsManager(this, googleMap)

        floorButton.setOnFloorChangeListener(locationsManager)
        // Pushes the button's current floor into the new manager so it starts on the same floor
        // the button shows.
        locationsManager?.onFloorChange(floorButton.floor)

        if (objectDatas != null) {
            displayPositionsOnMap(objectDatas!!)
        }
    }

    /**
     * Camera target and zoom are stored only when a map exists; otherwise a recreated activity
     * falls back to the default view.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        map?.let { map ->
            with(map.cameraPosition) {
                val cameraView = CameraView(target, zoom)
                outState.putParcelable(KEY_CAMERA_VIEW, cameraView)
            }
        }
        if (alertDialog?.isShowing == true) {
            outState.putBoolean(KEY_WRISTBAND_NOT_ASSIGNED, true)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Camera choice: a known centre wins; otherwise the first overlay's origin is used; with no
     * centre and an empty list the camera stays put.
     */
    private fun updateMap(map: GoogleMap, locationResponseList: List<LocationResponse>) {
        if (mCenterLatLng != null) {
            moveCamera(map, mCenterLatLng!!)
        } else if (locationResponseList.size > 0) {
            val locationResponse = locationResponseList[0]
            moveCamera(map, LatLng(locationResponse.origoLatLong.latitude, locationResponse.origoLatLong.longitude))
        }

        val isUsingExploria = serverProfile!!.equals(ServerProfile.EXPLORIA)

        // Exploria shows every overlay except the hd-wireless one; other profiles show only that one
        var locationResponses = ArrayList<LocationResponse>()
        // With a non-EXPLORIA profile, a list such as [A, hd-wireless] becomes [hd-wireless]; with
        // EXPLORIA it becomes [A].
        for (response in locationResponseList) {
            val isHdNet = "hd-wireless" == response.name
            if (!isUsingExploria && isHdNet || isUsingExploria && !isHdNet) {
                locationResponses.add(response)
            }
        }
        floorButton.applyFloorOverlays(map, locationResponses)
        // Both floors are shown after new overlays are applied, whatever floor was selected
        // before.
        floorButton.floor = Floor.FLOOR_BOTH

        // Requested after every overlay update, so the camera can move twice: first to the origin,
        // then to the centre.
        getCenterLatLong()
    }

    private fun toWristbandLocation(objectData: ObjectData): Location {
        return LocationUtils.getLocation(
                objectData.name,
                objectData.objectId,
                objectData.objectPosition,
                LocationType.WRISTBAND,
                LocationType.WRISTBAND_LOST
        )
    }

    private fun getCenterLatLong() {
        // Runs on the io scheduler and delivers to the main thread, so the map and fields are
        // touched only there.
        mMapServices!!.centerLatLong
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableSingleObserver<LatLng>() {
                    override fun onSuccess(latLng: LatLng?) {
                        mCenterLatLng = latLng
                        // If the map is not ready yet, the centre is only stored, and updateMap
                        // uses it later.
                        if (latLng != null && map != null) {
                            moveCamera(map!!, latLng)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Errors are only logged, and the camera keeps its current view.
                        Log.i("onError", ": " + e.message)
                    }
                })
    }

    private fun getMapLocation() {

        mMapServices!!.mapLocation
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableSingleObserver<List<LocationResponse>>() {
                    override fun onSuccess(locationResponse: List<LocationResponse>) {
                        // Stored even when the map is null, so the next onMapReady can draw it.
                        mLocationResponse = locationResponse
                        map?.let {
                            updateMap(it, locationResponse)
                        }
                    }

                    override fun onError(e: Throwable) {
                        Log.i("onError", ": " + e.message)
                    }
                })
    }

    override fun onTokenExpire() {
        // Tells the caller the token expired before this activity closes.
        setResult(MainActivity.RESPONSE_TOKEN_EXPIRE)
        finish()
    }
    /**
     * The map layout stays hidden until an error, the dialog or displayed positions make it
     * visible again.
     */
    override fun showProgress() {
        progress.visibility = View.VISIBLE
        mapLayout.visibility = View.GONE
    }

    @SuppressLint("StringFormatMatches")
    override fun showPositionsError(message: String?) {
        mapLayout.visibility = View.VISIBLE
        progress.visibility = View.GONE
        // The server message fills the format argument of this string resource and may be null.
        val text = getString(R.string.activity_map_get_parent_position_failed_msg, message)
        Toast.makeText(this@MapActivity, text, Toast.LENGTH_LONG).show()
    }

    override fun beaconNotExist() {
        mapLayout.visibility = View.VISIBLE
        progress.visibility = View.GONE
        // Not cancelable, so pressing OK, which finishes the activity, is the only way to dismiss
        // it.
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle(getString(R.string.scanned_wristband))
        builder.setMessage(getString(R.string.wristband_not_assigned_msg))
        builder.setPositiveButton(getString(R.string.button_ok), DialogInterface.OnClickListener { _, _ -> finish() })

        // Kept so onSaveInstanceState can tell whether the dialog is still showing.
        alertDialog = builder.show()
    }

    override fun showParentNotificationFailure(message: String?) {
        val text = getString(R.string.activity_map_push_notification_failed_msg, message)
        Toast.makeText(this@MapActivity, text, Toast.LENGTH_LONG).show()
    }

    override fun showParentNotificationSuccess() {
        toast(R.string.activity_map_push_notification_success_msg)
    }

    /**
     * Always cached; drawn now only if a map exists, otherwise onMapReady draws it later.
     */
    override fun showPositions(objectDatas: List<ObjectData>) {
        this.objectDatas = objectDatas

        if (map != null) {
            displayPositionsOnMap(objectDatas)
        }
    }

    private fun displayPositionsOnMap(objectDatas: List<ObjectData>) {
        this.mapLayout.visibility = View.VISIBLE
        this.progress.visibility = View.GONE
        // Each ObjectData becomes a wristband Location, with WRISTBAND_LOST passed as the
        // alternate type.
        val wristbands = objectDatas.map { toWristbandLocation(it) }
        // The safe call skips drawing if no LocationsManager exists yet, but the list stays cached
        // in objectDatas.
        this.locationsManager?.updateAll(wristbands)
    }

}
