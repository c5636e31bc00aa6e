package se.dranorio.superuser.domain.wristbands

import io.reactivex.Single

/**
 * Only beaconId is synchronous. The token operations report completion or failure through a
 * Single.
 */
interface WristbandNfcTag {
    fun beaconId(): String
    // Returns auth token stored in NFC tag.
    fun readToken(): Single<String>
    // Stores auth token in the NFC tag.
    fun storeToken(token: String): Single<Unit>
    // Clears the auth token stored in the tag and powers the tag off.
    fun removeTokenAndPowerOff(): Single<Unit>
}
