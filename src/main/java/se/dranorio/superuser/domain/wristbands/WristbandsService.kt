/*
 * Declares the wristband operations. Assigning and returning a wristband through its NFC tag give
 * status streams. Listing, adding, deleting and updating go to the server. A raw Android NFC tag
 * converts to a nullable WristbandNfcTag, and a beacon lookup is exposed as a Retrofit call.
 */
package se.dranorio.superuser.domain.wristbands

import android.nfc.Tag
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Call
import se.dranorio.superuser.backend.Beacon

interface WristbandsService {
    fun assignWristband(wristband: Wristband, wristbandNfcTag: WristbandNfcTag): Observable<AssignWristbandStatus>
    fun returnWristband(wristbandNfcTag: WristbandNfcTag): Observable<ReturnWristbandStatus>
    fun getWristbandsList(): Single<List<Wristband>>
    fun addWristband(name: String, age: String): Completable
    fun deleteWristband(childId: String): Completable
    fun updateWristband(wristband: Wristband): Completable
    fun wristbandNfcTag(nfcTag: Tag): WristbandNfcTag?
    fun getBeaconCall(beaconId: String): Call<Beacon?>
}
