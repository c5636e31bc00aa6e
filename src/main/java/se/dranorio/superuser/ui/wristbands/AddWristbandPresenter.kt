/*
 * Runs the add-wristband request off the main thread and reports the result to whichever
 * AddWristbandUi is attached. The disposable field also serves as an in-flight flag: it is set
 * when a request starts and cleared in both callbacks. This lets attach bring back the progress
 * view for a UI that arrives in the middle of a request. destroy cancels any request still
 * pending.
 */
package se.dranorio.superuser.ui.wristbands

import android.util.Log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import se.dranorio.superuser.domain.AuthToken
import se.dranorio.superuser.domain.wristbands.WristbandsServiceImpl
import se.dranorio.superuser.ui.base.BasePresenter

class AddWristbandPresenter(
        authToken: AuthToken,
        serverUrl: String
) : BasePresenter<AddWristbandUi>() {

    private val service: WristbandsServiceImpl
    private var disposable: Disposable? = null

    init {
        service = WristbandsServiceImpl(authToken, serverUrl)
    }

    override fun attach(ui: AddWristbandUi) {
        super.attach(ui)
        if(disposable != null) {
            ui.showProgress()
        }
    }

    override fun destroy() {
        disposable?.dispose()
    }

    /**
     * The age index is sent as its decimal string, so 3 becomes "3". Both callbacks run on the
     * main thread and skip the UI call when no UI is attached.
     */
    fun addInactiveWristband(name: String, age: Int) {
        disposable = service
                .addWristband(name, age.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            ui?.showAddWristbandSuccess(name)
                            disposable = null
                        },
                        { error ->
                            Log.e(LOG_TAG, "Failed to add wristband", error)
                            ui?.showAddWristbandError(error.message)
                            disposable = null
                        })
    }

    companion object {
        private val LOG_TAG = AddWristbandPresenter::class.java.simpleName
    }
}
