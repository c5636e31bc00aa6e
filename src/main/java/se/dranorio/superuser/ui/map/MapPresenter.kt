/*
 * Drives a map screen for one beacon. On first attach it sends a notification with the push
 * message and loads the beacon's object list. Once that list arrives, it polls the list's
 * positions once a second and hands each result to the attached MapUi. The four Disposable fields
 * track the in-flight requests and the polling timer so destroy can cancel them. The last position
 * list is cached so a re-attached UI is redrawn without waiting.
 */
package se.dranorio.superuser.ui.map

import android.annotation.SuppressLint
import android.util.Log

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import se.dranorio.superuser.services.notification.NotificationServices
import se.dranorio.superuser.services.position.ObjectData
import se.dranorio.superuser.services.position.PositionService
import se.dranorio.superuser.ui.base.BasePresenter

@SuppressLint("CheckResult")
class MapPresenter(authToken: String, serverUrl: String, beaconId: String, pushMessage: String) : BasePresenter<MapUi>() {

    private val notificationService = NotificationServices(serverUrl, authToken)
    private val positionService = PositionService(serverUrl, authToken)
    private val mBeaconId: String = beaconId
    private var mPushMessage: String = pushMessage
    /**
     * Latest positions from getPositions; null until the first successful poll, and read by attach
     * to redraw a new UI.
     */
    private var objectWithPosition: List<ObjectData>? = null
    /**
     * Object list loaded by getObjects and passed unchanged to every position request; null until
     * that load succeeds.
     */
    private var objectWithoutPosition: List<ObjectData>? = null
    private var notificationDisposable: Disposable? = null
    private var objectsDisposable: Disposable? = null
    private var positionsDisposable: Disposable? = null
    private var refreshPositionsDisposable: Disposable? = null
    /**
     * Period of the polling timer; each tick tries one position request, so at most one new
     * request starts per second.
     */
    private val LOCATIONS_UPDATE_INTERVAL_MILLIS: Long = 1000

    /**
     * An HTTP 403 is treated as an expired token: the UI is told, and true tells the caller to
     * skip its own error display; any other error returns false.
     */
    private fun checkIfTokenExpire(error: Throwable): Boolean {
        if (error is HttpException && error.code() == 403) {
            ui?.onTokenExpire()
            return true
        }
        return false
    }

    private fun getObjects() {
        objectsDisposable = positionService
                .getObjects(mBeaconId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<ObjectData>>() {
                    override fun onError(e: Throwable) {
                        if (!checkIfTokenExpire(e)) {
                            // A 404 on the object lookup is reported through beaconNotExist; every
                            // other error that is not a 403 goes to showPositionsError.
                            if (e is HttpException && e.code() == 404) {

                                ui?.beaconNotExist()
                            } else {

                                ui?.showPositionsError(e.message)
                            }
                        }
                    }

                    override fun onSuccess(positions: List<ObjectData>) {
                        objectWithoutPosition = positions
                        // Polling starts only after the object list arrives, because each position
                        // request needs that list.
                        startPositionsFetchWithRefresh()
                    }

                })
    }

    private fun getPositions() {
        // One position request at a time: a tick that comes while one is in flight is skipped.
        if (positionsDisposable != null) return
        positionsDisposable = positionService
                .getObjectPosition(objectWithoutPosition)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ positions ->
                    ui?.showPositions(positions)
                    objectWithPosition = positions
                    // Clearing the field reopens the gate at the top, so the next timer tick can
                    // start a new request; the error path does the same.
                    positionsDisposable = null
                }, { error ->
                    Log.e(LOG_TAG, "Failed to get positions", error)
                    positionsDisposable = null
                    if (!checkIfTokenExpire(error)) {
                        ui?.showPositionsError(error.message)
                    }
                })
    }

    private fun sendParentNotification() {
        notificationDisposable = notificationService
                .sendNotification(mPushMessage, mBeaconId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ str ->
                    if (str != null && str == "success") {
                        ui?.showParentNotificationSuccess()
                    } else {
                        ui?.showParentNotificationFailure("")
                    }
                }, { error ->
                    if (!checkIfTokenExpire(error)) {
                        ui?.showParentNotificationFailure(error.message)
                    }
                })
    }

    private fun startPositionsFetchWithRefresh() {
        // The interval emits on a computation thread and is moved to the main thread, so
        // getPositions reads and writes the disposable fields on one thread; the tick values are
        // ignored.
        refreshPositionsDisposable = Observable
                .interval(LOCATIONS_UPDATE_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
                .timeInterval()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { getPositions() })
    }

    override fun attach(ui: MapUi) {
        super.attach(ui)
        // Copied to a local so the smart cast to non-null holds for the showPositions call.
        val currentPositions = objectWithPosition
        // The first attach starts the work. Later attaches only restore state: cached positions if
        // there are any, or else a progress view while the first poll is still running.
        if (isFirstAttach) {
            ui.showProgress()
            sendParentNotification()
            getObjects()
        } else if (currentPositions != null) {
            ui.showPositions(currentPositions)
        } else {
            if (positionsDisposable != null) {
                ui.showProgress()
            }
        }
    }

    /**
     * Cancels whatever is still running, including the polling timer; without the last call the
     * timer would keep firing getPositions after the screen is gone.
     */
    override fun destroy() {
        notificationDisposable?.dispose()
        objectsDisposable?.dispose()
        positionsDisposable?.dispose()
        refreshPositionsDisposable?.dispose()
    }

    companion object {
        private val LOG_TAG = MapPresenter::class.java.simpleName
    }
}
