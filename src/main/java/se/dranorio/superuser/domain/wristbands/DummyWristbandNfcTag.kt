package se.dranorio.superuser.domain.wristbands

import io.reactivex.Single

/**
 * Every call waits 200 ms. Writes and removal change nothing, so readToken always returns the same
 * fixed token.
 */
class DummyWristbandNfcTag(val beaconId: String) : WristbandNfcTag {
    override fun beaconId(): String {
        return beaconId
    }

    /**
     * The sleep blocks the subscribing thread, so subscribe on a background scheduler.
     */
    override fun readToken(): Single<String> = Single.fromCallable {
        // Simulate a delay.
        Thread.sleep(200)
        // Pretend the nfc tag contains this token.
        "jane.doe@example.com:20170714083906:TOKEN_SIGNATURE_PLACEHOLDER"
    }

    override fun storeToken(token: String): Single<Unit>
            = Single.fromCallable {
        // Simulate a delay.
        Thread.sleep(200)
    }

    override fun removeTokenAndPowerOff(): Single<Unit>
            = Single.fromCallable {
        // Simulate a delay.
        Thread.sleep(200)
    }
}
