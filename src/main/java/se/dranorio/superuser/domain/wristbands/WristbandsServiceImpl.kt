/*
 * Implements WristbandsService on a Retrofit WristbandsClient built from the server URL and auth
 * token. Children are stored as user virtual params, a name and an age under each id. An assigned
 * wristband is a beacon that holds copies of the name, age and child id. Assign and return run NFC
 * tag writes and server calls strictly in sequence, emitting one status per finished step. An
 * error in any step ends the stream before the later steps start. Listing merges beacon-backed
 * active wristbands with inactive user entries.
 */
package se.dranorio.superuser.domain.wristbands

import android.nfc.Tag
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Call
import se.dranorio.superuser.backend.Beacon
import se.dranorio.superuser.backend.RetrofitConfig
import se.dranorio.superuser.backend.VirtualParam
import se.dranorio.superuser.backend.WristbandsClient
import se.dranorio.superuser.domain.AuthToken
import se.dranorio.superuser.domain.beacon.BeaconId
import se.dranorio.superuser.nfc.WristbandNfcTagImpl

class WristbandsServiceImpl(
        authToken: AuthToken,
        serverUrl: String): WristbandsService {

    /**
     * Built once per instance, so every request from this service uses the token given at
     * construction.
     */
    private val client: WristbandsClient = RetrofitConfig.wristbandsClient(serverUrl, authToken.token)
    val userName = authToken.userName
    val token = authToken.token

    /**
     * Fetches all beacon ids and keeps those that BeaconId reports as active wristbands. It then
     * loads each beacon's virtual params and maps each pair to a Wristband through
     * VirtualParamService, dropping null results. Because flatMap can interleave responses, the
     * list order need not follow the order of getBeacons.
     */
    private fun getActiveWristbands(): Single<List<Wristband>> =
            client.getBeacons()
                    .map { beacons: List<String> ->
                        beacons.filter { beaconId -> BeaconId.from(beaconId).isActiveWristband }
                    }
                    .flattenAsObservable { beacons -> beacons }
                    .flatMap { beaconId ->
                        client.getBeaconVirtualParams(beaconId)
                                .map { virtualParams -> Pair(beaconId, virtualParams) }
                                .toObservable()
                    }
                    .toList()
                    .map { idsAndVirtualParams ->
                        idsAndVirtualParams
                                .map { (id, virtualParams) ->
                                    VirtualParamService.activeWristband(id, virtualParams)
                                }
                                .filterNotNull()
                    }

    /**
     * Inactive entries come only from the user's own virtual params, with no per-beacon requests.
     */
    private fun getInactiveWristbands(): Single<List<Wristband>> =
            client.getUserVirtualParams(userName)
                    .map { virtualParams -> VirtualParamService.inactiveWristbands(virtualParams) }

    /**
     * andThen subscribes each write only after the previous one completes, so the beacon exists
     * before its params are set. Unit is emitted only if all four calls succeed.
     */
    private fun assignWristbandOnServer(wristband: Wristband, beaconId: String): Single<Unit> =
            client.createBeacon(beaconId)
                    .andThen(client.updateBeaconVirtualParam(beaconId, VirtualParam.name, wristband.name))
                    .andThen(client.updateBeaconVirtualParam(beaconId, VirtualParam.age, wristband.age.toString()))
                    .andThen(client.updateBeaconVirtualParam(beaconId, VirtualParam.childId, wristband.id))
                    .toSingleDefault(Unit)

    private fun returnWristbandOnServer(beaconId: String): Single<Unit> =
            client.deleteBeacon(beaconId)
                    .toSingleDefault(Unit)

    /**
     * Reads the user's params first so that VirtualParamService can choose the next free id. It
     * then writes the name and afterwards the age under that id.
     */
    override fun addWristband(name: String, age: String): Completable =
            client.getUserVirtualParams(userName)
                    .flatMapCompletable { virtualParams ->
                        val nextId = VirtualParamService.getNextId(virtualParams)
                        client.updateUserVirtualParam(
                                userName,
                                VirtualParam.childrenName(nextId),
                                name)
                                .andThen(client.updateUserVirtualParam(
                                        userName,
                                        VirtualParam.childrenAge(nextId),
                                        age))
                    }

    override fun assignWristband(
            wristband: Wristband,
            wristbandNfcTag: WristbandNfcTag): Observable<AssignWristbandStatus> {
        // Read once and used both for the server calls and for the wristband carried in the
        // Assigned status.
        val beaconId = wristbandNfcTag.beaconId()

        val nfcTagUpdatedObs = wristbandNfcTag
                .storeToken(token)
                .toObservable()
                .map { AssignWristbandStatus.NfcTagUpdated as AssignWristbandStatus }

        // The emitted wristband is a copy with beaconId set, and the caller's wristband object is
        // left unchanged.
        val wristbandAssignedObs = assignWristbandOnServer(wristband, beaconId)
                .toObservable()
                .map { AssignWristbandStatus.Assigned(wristband.copy(beaconId = beaconId)) }

        // The server step is subscribed only after the tag write completes, giving NfcTagUpdated
        // then Assigned. If storeToken fails, nothing is sent to the server.
        return nfcTagUpdatedObs.concatWith(wristbandAssignedObs)
    }

    /**
     * Removes the name param first and then the age param, and the age delete runs only if the
     * name delete succeeded.
     */
    override fun deleteWristband(childId: String): Completable =
            client.deleteUserVirtualParam(userName, VirtualParam.childrenName(childId))
                    .andThen(client.deleteUserVirtualParam(userName, VirtualParam.childrenAge(childId)))

    override fun returnWristband(wristbandNfcTag: WristbandNfcTag): Observable<ReturnWristbandStatus> {
        // If the beacon lookup errors, the stream stops here, before the tag is cleared or the
        // beacon deleted.
        val beaconIsAvailableObs = isBeaconAvailable(wristbandNfcTag.beaconId())
                .toObservable()
                .map { ReturnWristbandStatus.HasValidToken as ReturnWristbandStatus }

        val nfcTagUpdatedObs = wristbandNfcTag
                .removeTokenAndPowerOff()
                .toObservable()
                .map { ReturnWristbandStatus.NfcTagUpdated as ReturnWristbandStatus }

        val wristbandUpdatedObs = returnWristbandOnServer(wristbandNfcTag.beaconId())
                .toObservable()
                .map { ReturnWristbandStatus.Returned }

        // Emits in order HasValidToken, NfcTagUpdated and Returned, each only after the previous
        // step succeeded.
        return beaconIsAvailableObs.concatWith(nfcTagUpdatedObs.concatWith(wristbandUpdatedObs))
    }

    private fun isBeaconAvailable(beaconId: String) =
            client.getBeaconSingle(beaconId)

    /**
     * Active wristbands are fetched before inactive ones. The result lists inactive entries first
     * and active ones after. For example, inactive ids 1 and 2 with active id 2 give [inactive 1,
     * active 2].
     */
    override fun getWristbandsList(): Single<List<Wristband>> =
            getActiveWristbands()
                    .flatMap { activeWristbands ->
                        getInactiveWristbands()
                                .map { inactiveWristbands ->
                                    // Inactive entries that also have an active wristband are left out
                                    inactiveWristbands.filter { wristband ->
                                        activeWristbands.none { it.id == wristband.id }
                                    } + activeWristbands
                                }
                    }

    /**
     * Only a wristband with a beaconId has a beacon to update. Without one, the method completes
     * at once without any request.
     */
    private fun updateBeacon(wristband: Wristband): Completable {
        val beaconId = wristband.beaconId
        return if (beaconId != null) {
            client.updateBeaconVirtualParam(beaconId, VirtualParam.name, wristband.name)
                    .andThen(client.updateBeaconVirtualParam(beaconId, VirtualParam.age, wristband.age.toString()))
        } else {
            Completable.complete()
        }
    }

    /**
     * User params are written before the beacon copy, so a failed user write leaves the beacon
     * untouched.
     */
    override fun updateWristband(wristband: Wristband): Completable =
            client.updateUserVirtualParam(userName, VirtualParam.childrenName(wristband.id), wristband.name)
                    .andThen(client.updateUserVirtualParam(
                            userName,
                            VirtualParam.childrenAge(wristband.id),
                            wristband.age.toString()))
                    .andThen(updateBeacon(wristband))

    /**
     * Returns null whenever WristbandNfcTagImpl.create does, and callers must handle that case.
     */
    override fun wristbandNfcTag(nfcTag: Tag): WristbandNfcTag? = WristbandNfcTagImpl.create(nfcTag)

    override fun getBeaconCall(beaconId: String): Call<Beacon?> = client.getBeaconCall(beaconId)
}
