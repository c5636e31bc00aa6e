/*
 * Represents an NFC wristband; create derives a beacon id from the tag UID and requires Ndef
 * support. Each operation connects, writes US-ASCII text/plain command records, then closes.
 * readToken also reads the reply back and parses it with TokenService. Any failure closes the
 * connection and reruns the whole callable every 100 ms until 5 s after the call built the chain.
 */
package se.dranorio.superuser.nfc

import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.util.Log
import io.reactivex.Single
import java.io.IOException
import java.nio.charset.Charset
import se.dranorio.superuser.domain.wristbands.WristbandNfcTag
import se.dranorio.superuser.utils.Hex

class WristbandNfcTagImpl private constructor(val beaconId: String,
                                              val ndef: Ndef) : WristbandNfcTag {

    companion object {

        val LOG_TAG = "WristbandNfcTag"

        val RETRY_TIMEOUT = 5000L
        val RETRY_DELAY = 100L

        private fun extractBeaconId(nfcTag: Tag): String? {
            val uid = nfcTag.id
            // At least 7 UID bytes are needed; the last 6 become 12 lower-case hex characters
            // after "1100", giving 16 in all.
            return if (uid.size < 7) {
                null
            } else {
                "1100" + Hex.encodeHex(uid.takeLast(6).toByteArray(), false).toLowerCase()
            }
        }

        fun create(nfcTag: Tag): WristbandNfcTag? {
            val beaconId = extractBeaconId(nfcTag)
            val ndef = Ndef.get(nfcTag)
            // This is null when the UID is too short or the tag has no NDEF support.
            return if (beaconId == null || ndef == null) null else {
                WristbandNfcTagImpl(
                    beaconId = beaconId,
                    ndef = ndef)
            }
        }
    }

    override fun beaconId() : String = beaconId

    /**
     * The callable runs on each subscription, so each retry reconnects and resends the request.
     */
    override fun readToken(): Single<String> = Single.fromCallable {
        ndef.connect()

        val requestMessage = ndefMessage("db get /cloud/token")
        ndef.writeNdefMessage(requestMessage)
        // TODO: Why Is a sleep necessary?
        Thread.sleep(50)
        val hardwareMessage = ndef.ndefMessage
        // The reply is taken from the first record of the tag's current message and decoded as
        // US-ASCII.
        val responsePayloadAscii = String(hardwareMessage.records[0].payload, Charset.forName("US-ASCII"))
        Log.d(LOG_TAG, "Read token response")

        ndef.close()

        // A malformed reply throws, so it is retried like an I/O error until the timeout.
        TokenService.extractToken(responsePayloadAscii) ?: throw IOException("Invalid token format")
    }.doOnError(OnErrorBehaviour(ndef))
        .retryWhen(RetryWithTimeoutAndDelay(RETRY_TIMEOUT, RETRY_DELAY))

    override fun storeToken(token: String): Single<Unit> = Single.fromCallable {
        ndef.connect()

        val tokenMessage = ndefMessage("db set /cloud/token $token")
        ndef.writeNdefMessage(tokenMessage)
        val dbStoreMessage = ndefMessage("db store")
        // The value is set first, then "db store" goes as a separate write.
        ndef.writeNdefMessage(dbStoreMessage)

        ndef.close()
    }.doOnError(OnErrorBehaviour(ndef))
        .retryWhen(RetryWithTimeoutAndDelay(RETRY_TIMEOUT, RETRY_DELAY))

    override fun removeTokenAndPowerOff(): Single<Unit> = Single.fromCallable {
        ndef.connect()


        // A set with no value clears the token before the power mode changes.
        val removeTokenMessage = ndefMessage("db set /cloud/token")
        ndef.writeNdefMessage(removeTokenMessage)

        val powerOffMessage = ndefMessage("db set /power/mode wake-on-nfc")
        ndef.writeNdefMessage(powerOffMessage)

        ndef.close()
    }.doOnError(OnErrorBehaviour(ndef))
        .retryWhen(RetryWithTimeoutAndDelay(RETRY_TIMEOUT, RETRY_DELAY))

    /**
     * Create singleton android ndef message from string
     */
    private fun ndefMessage(payload: String) = NdefMessage(
        NdefRecord.createMime("text/plain", payload.toByteArray(charset("US-ASCII")))
    )
}
