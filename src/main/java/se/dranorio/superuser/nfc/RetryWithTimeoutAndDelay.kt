/*
 * Serves retryWhen by mapping each failure to either a delayed tick, which resubscribes, or the
 * same error, which ends retrying.
 */
package se.dranorio.superuser.nfc

import android.util.Log
import io.reactivex.Flowable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/**
 * Retries after [delay] ms until [timeout] ms have passed since creation, then passes the error on.
 */
class RetryWithTimeoutAndDelay(private val timeout: Long, private val delay: Long) : Function<Flowable<out Throwable>, Flowable<Any>> {

    /**
     * This is fixed at construction, so the timeout window counts from when the chain is built,
     * not from the first failure.
     */
    private val creationTime = System.currentTimeMillis()

    override fun apply(attempts: Flowable<out Throwable>): Flowable<Any> = attempts.flatMap<Any> { err ->
        if (System.currentTimeMillis() - creationTime > timeout) {
            Log.w(WristbandNfcTagImpl.LOG_TAG, "Timout $timeout exceeded")
            Flowable.error(err)
        } else {
            Log.d(WristbandNfcTagImpl.LOG_TAG, "Timout $timeout not exceeded, waiting $delay before retrying")
            Flowable.timer(delay, TimeUnit.MILLISECONDS)
        }
    }
}
