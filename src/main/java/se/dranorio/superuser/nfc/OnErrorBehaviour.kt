/*
 * Logs a tag operation's failure and closes its Ndef connection, so a retry can connect again.
 */
package se.dranorio.superuser.nfc

import android.nfc.tech.Ndef
import android.util.Log
import io.reactivex.functions.Consumer

/**
 * Always close ndef-connection on error
 */
class OnErrorBehaviour(val ndef: Ndef) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        Log.d(WristbandNfcTagImpl.LOG_TAG, "Error:$t")
        ndef.close()
    }
}
