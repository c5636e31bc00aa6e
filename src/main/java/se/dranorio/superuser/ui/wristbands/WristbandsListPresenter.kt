/*
 * Drives the wristbands list screen: it fetches the wristband list once, keeps it across UI
 * re-attaches, and runs NFC flows that assign a chosen wristband to a scanned tag or return the
 * wristband whose beacon the tag carries. The service turns each incoming tag into a
 * WristbandNfcTag, which goes to the single active WristbandNfcProcess. That process steps through
 * its own states and reports each one to the attached UI. A flow clears wristbandNfcProcess when
 * it ends, and on success it patches the cached list and renders it again. Network work runs on
 * the io scheduler, and results are handled on the main thread.
 */
package se.dranorio.superuser.ui.wristbands

import android.nfc.Tag
import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import se.dranorio.superuser.backend.Beacon
import se.dranorio.superuser.domain.AuthToken
import se.dranorio.superuser.domain.wristbands.AssignWristbandStatus
import se.dranorio.superuser.domain.wristbands.ReturnWristbandStatus
import se.dranorio.superuser.domain.wristbands.Wristband
import se.dranorio.superuser.domain.wristbands.WristbandNfcTag
import se.dranorio.superuser.domain.wristbands.WristbandsServiceImpl
import se.dranorio.superuser.ui.base.BasePresenter

class WristbandsListPresenter(authToken: AuthToken, serverUrl: String) : BasePresenter<WristbandsListUi>() {

    private val service = WristbandsServiceImpl(authToken, serverUrl)

    /**
     * Set on the first fetch and never cleared, so a non-null value also means fetching has begun.
     */
    private var fetchDisposable: Disposable? = null
    /**
     * Null while the first fetch is pending, empty after a first fetch that failed, otherwise the
     * last fetched list as patched by finished assign and return flows.
     */
    private var wristbands: List<Wristband>? = null

    /**
     * The one running assign or return flow, or null when no tag is expected; each flow sets this
     * to null when it ends.
     */
    private var wristbandNfcProcess: WristbandNfcProcess? = null

    /**
     * Only the first attach fetches; later ones show what that fetch brought.
     */
    private val needsFetch: Boolean
        get() = fetchDisposable == null

    fun fetchWristbandsList() {
        // The map step is used only for its side effects: caching the list and pushing it to the
        // UI.
        fetchDisposable = service.getWristbandsList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { wristbandsList ->
                    wristbands = wristbandsList
                    ui?.updateWristbandsList(wristbandsList)
                }
                .onErrorReturn { e ->
                    Log.e(LOG_TAG, "Failed to fetch wristbands", e)
                    // A failed refresh keeps and re-shows an earlier list; only a failed first
                    // fetch turns null into an empty list, so later attaches show an empty list
                    // instead of progress.
                    if (wristbands == null) {
                        wristbands = emptyList()
                    }
                    ui?.showWristbandsListError(e.message)
                    ui?.updateWristbandsList(wristbands ?: emptyList())
                }
                .subscribe()
    }

    override fun attach(ui: WristbandsListUi) {
        super.attach(ui)
        if (needsFetch) {
            fetchWristbandsList()
        } else {
            // A re-attached UI gets the cached list, or progress if the first fetch has not
            // answered yet, and then the screen for the current step of any running NFC flow.
            wristbands?.let { ui.updateWristbandsList(it) } ?: ui.showProgress()
            wristbandNfcProcess?.initUi()
        }
    }

    /**
     * Stops the running NFC flow and the list fetch, so their results no longer reach the UI.
     */
    override fun destroy() {
        wristbandNfcProcess?.dispose()
        fetchDisposable?.dispose()
    }

    fun assignWristband(wristband: Wristband) {
        // Replaces any current flow; the new flow waits for the first tag.
        wristbandNfcProcess = AssignWristbandProcess(wristband)
    }

    fun returnWristband() {
        wristbandNfcProcess = ReturnWristbandProcess()
    }

    fun handleNfcTag(tag: Tag) {
        // Tags the service can't turn into a WristbandNfcTag are ignored with no UI feedback; a
        // valid tag with no running flow shows the unhandled-tag message.
        service.wristbandNfcTag(tag)?.let { wristbandTag ->
            wristbandNfcProcess?.handleWristbandTag(wristbandTag) ?: ui?.showUnhandledNfcTag()
        }
    }

    fun cancelReturningWristband() {
        // Cancels only when the running flow is a return, so this call can't end an assign in
        // progress.
        if (wristbandNfcProcess is ReturnWristbandProcess) {
            wristbandNfcProcess?.cancel()
        }
    }

    fun cancelAssigningWristband() {
        if (wristbandNfcProcess is AssignWristbandProcess) {
            wristbandNfcProcess?.cancel()
        }
    }

    private fun updateWristbandsListInUi() {
        ui?.updateWristbandsList(wristbands ?: emptyList())
    }

    /**
     * A single NFC flow: initUi redraws the current step on a re-attached UI, handleWristbandTag
     * acts only in the first step, dispose stops pending work, and cancel also removes the flow
     * from the presenter.
     */
    interface WristbandNfcProcess {
        fun initUi()
        fun handleWristbandTag(wristbandNfcTag: WristbandNfcTag)
        fun dispose()
        fun cancel()
    }

    inner class AssignWristbandProcess(val wristband: Wristband) : WristbandNfcProcess {
        /**
         * Goes from AwaitingNfcTag to WritingNfc on the first tag, then to Assigning on
         * NfcTagUpdated; the Assigned status ends the flow.
         */
        private var step: AssignStep = AssignStep.AwaitingNfcTag
        private var beaconCall: Call<Beacon?>? = null
        private var disposable: Disposable? = null

        override fun initUi() {
            when (step) {
                // AwaitingNfcTag needs no redraw here.
                WristbandsListPresenter.AssignStep.WritingNfc -> ui?.showAssignConnectedToWristband(wristband)
                WristbandsListPresenter.AssignStep.Assigning -> ui?.showAssignAssigningToWristband(wristband)
                else -> {
                }
            }
        }

        /**
         * Drops the process and stops the beacon lookup or the running subscription, if a tag has
         * started one.
         */
        override fun cancel() {
            dispose()
            wristbandNfcProcess = null
        }

        /**
         * Unlike cancel, this leaves wristbandNfcProcess set; destroy calls it.
         */
        override fun dispose() {
            beaconCall?.cancel()
            disposable?.dispose()
        }

        override fun handleWristbandTag(wristbandNfcTag: WristbandNfcTag) {
            // Tags that arrive once a step is running are ignored, so one flow starts at most one
            // beacon lookup.
            if (step == AssignStep.AwaitingNfcTag) {
                step = AssignStep.WritingNfc
                ui?.showAssignConnectedToWristband(wristband)

                beaconCall = service.getBeaconCall(wristbandNfcTag.beaconId())
                beaconCall?.enqueue(object : Callback<Beacon?> {
                    override fun onResponse(call: Call<Beacon?>, response: Response<Beacon?>) {
                        // Both 200 and 404 go on to assignment, so an unknown beacon does not
                        // block it. Any other status, such as a 403, ends the flow with an error.
                        if (response.code() != 200 && response.code() != 404) {
                            ui?.showAssignWristbandError(wristband, response.message())
                            wristbandNfcProcess = null
                        } else {
                            // Statuses other than NfcTagUpdated and Assigned change nothing, so
                            // the flow stays in its current step.
                            disposable = service.assignWristband(wristband, wristbandNfcTag)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ assignWristbandStatus ->
                                        if (assignWristbandStatus == AssignWristbandStatus.NfcTagUpdated) {
                                            step = AssignStep.Assigning
                                            ui?.showAssignAssigningToWristband(wristband)
                                        } else if (assignWristbandStatus is AssignWristbandStatus.Assigned) {
                                            // Replaces the entry with the same name by the
                                            // selected wristband carrying the beacon id from the
                                            // server's answer; a null cache stays null.
                                            wristbands = wristbands?.map { w ->
                                                if (w.name == wristband.name) {
                                                    wristband.copy(beaconId = assignWristbandStatus.wristband.beaconId)
                                                } else {
                                                    w
                                                }
                                            }
                                            ui?.showAssignWristbandSuccess(assignWristbandStatus.wristband)
                                            updateWristbandsListInUi()
                                            wristbandNfcProcess = null
                                        }
                                    }, { e ->
                                        Log.e(LOG_TAG, "Failed to assign wristband", e)
                                        ui?.showAssignWristbandError(wristband, e.message)
                                        wristbandNfcProcess = null
                                    })
                        }
                    }

                    override fun onFailure(call: Call<Beacon?>, t: Throwable) {
                        // A lookup cancelled by cancel or destroy ends silently.
                        if (!call.isCanceled) {
                            ui?.showAssignWristbandError(wristband, t.toString())
                            wristbandNfcProcess = null
                        }
                    }
                })
            }
        }
    }

    /**
     * Assign step markers; being singleton objects, they are compared with ==.
     */
    sealed class AssignStep {
        object AwaitingNfcTag : AssignStep()
        object WritingNfc : AssignStep()
        object Assigning : AssignStep()
    }

    inner class ReturnWristbandProcess : WristbandNfcProcess {
        /**
         * Goes from AwaitingNfcTag to WritingNfc once the tag matches a cached wristband, then to
         * Returning on NfcTagUpdated; the Returned status ends the flow.
         */
        private var step: ReturnStep = ReturnStep.AwaitingNfcTag
        private var disposable: Disposable? = null

        override fun initUi() {
            when (step) {
                WristbandsListPresenter.ReturnStep.WritingNfc -> ui?.showReturnConnectedToWristband()
                WristbandsListPresenter.ReturnStep.Returning -> ui?.showReturnReturningWristband()
                else -> {
                }
            }
        }

        override fun cancel() {
            dispose()
            wristbandNfcProcess = null
        }

        override fun dispose() {
            disposable?.dispose()
        }

        override fun handleWristbandTag(wristbandNfcTag: WristbandNfcTag) {
            if (step == ReturnStep.AwaitingNfcTag) {
                // Matches the tag's beacon against cached beacon ids ignoring case, so "AB12" on
                // the tag finds an entry stored as "ab12"; entries without a beacon never match,
                // and a null cache gives no match.
                val wristband = wristbands?.firstOrNull { w -> w.beaconId?.toLowerCase() == wristbandNfcTag.beaconId().toLowerCase() }
                if (wristband != null) {
                    step = ReturnStep.WritingNfc
                    ui?.showReturnConnectedToWristband()
                    disposable = service.returnWristband(wristbandNfcTag)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ returnWristbandStatus ->
                                if (returnWristbandStatus == ReturnWristbandStatus.NfcTagUpdated) {
                                    step = ReturnStep.Returning
                                    ui?.showReturnReturningWristband()
                                } else if (returnWristbandStatus == ReturnWristbandStatus.Returned) {
                                    wristbands = wristbands?.map { w ->
                                        if (w.name == wristband.name) {
                                            // The returned entry keeps its name but loses its
                                            // beacon id in the list.
                                            wristband.copy(beaconId = null)
                                        } else {
                                            w
                                        }
                                    }
                                    ui?.showReturnWristbandSuccess(wristband)
                                    updateWristbandsListInUi()
                                    wristbandNfcProcess = null
                                }
                            }, { e ->
                                Log.e(LOG_TAG, "Failed to return wristband", e)
                                ui?.showReturnWristbandError(e.message)
                                wristbandNfcProcess = null
                            })
                } else {
                    // The step stays AwaitingNfcTag, so another tag can still be scanned.
                    ui?.showReturnWristbandDoesntBelongToUser()
                }
            }
        }
    }

    sealed class ReturnStep {
        object AwaitingNfcTag : ReturnStep()
        object WritingNfc : ReturnStep()
        object Returning : ReturnStep()
    }

    companion object {
        /**
         * Log lines from this presenter and its inner flows are tagged with the class's simple
         * name.
         */
        private val LOG_TAG = WristbandsListPresenter::class.java.simpleName
    }
}
