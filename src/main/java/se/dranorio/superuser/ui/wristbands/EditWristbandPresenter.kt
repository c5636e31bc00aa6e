/*
 * Runs update and delete requests for one wristband on the io scheduler and reports each outcome
 * to the attached EditWristbandUi on the main thread. The disposable field marks work in progress:
 * it is set when a request starts and cleared in every callback. This lets attach show progress to
 * a UI that reattaches mid-request, and lets destroy cancel the request. Results that arrive while
 * ui is null are not shown.
 */
package se.dranorio.superuser.ui.wristbands

import android.util.Log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import se.dranorio.superuser.domain.AuthToken
import se.dranorio.superuser.domain.wristbands.Wristband
import se.dranorio.superuser.domain.wristbands.WristbandsServiceImpl
import se.dranorio.superuser.ui.base.BasePresenter

class EditWristbandPresenter(
        authToken: AuthToken,
        serverUrl: String,
        val wristband: Wristband) : BasePresenter<EditWristbandUi>() {

    companion object {
        private val LOG_TAG = EditWristbandPresenter::class.java.simpleName
    }

    private val service = WristbandsServiceImpl(authToken, serverUrl)

    private var disposable: Disposable? = null

    override fun attach(ui: EditWristbandUi) = super.attach(ui).also {
        if (disposable != null) {
            // There is work in progress when we have to attach the ui
            ui.showProgress()
        }
    }

    /**
     * Disposing stops the pending callback, so no UI method runs after destroy.
     */
    override fun destroy() {
        disposable?.dispose()
    }

    fun editWristband(name: String, age: Int) {
        // copy keeps the id and other fields and changes only name and age; the held wristband is
        // left unchanged.
        disposable = service.updateWristband(wristband.copy(name = name, age = age))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    ui?.showEditWristbandSuccess()
                    disposable = null
                }) {
                    Log.e(LOG_TAG, "Failed to update wristband", it)
                    ui?.showEditWristbandError(it.message)
                    disposable = null
                }
    }

    fun deleteWristband() {
        // Only the id is sent to the service.
        disposable = service.deleteWristband(wristband.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    ui?.showDeleteWristbandSuccess()
                    disposable = null
                }) {
                    Log.e(LOG_TAG, "Failed to update wristband", it)
                    ui?.showDeleteWristbandError(it.message)
                    disposable = null
                }
    }
}
