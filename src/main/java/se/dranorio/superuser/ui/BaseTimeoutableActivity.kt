/*
 * Base activity that sends the user back to MainActivity, clearing the task, once five minutes
 * pass without interaction. A repeating interval subscription starts on resume and is disposed on
 * pause. Each touch or key event disposes it, checks the gap since the previous interaction, and
 * subscribes again so the count restarts from zero.
 */
package se.dranorio.superuser.ui

import android.content.Intent
import android.support.v7.app.AppCompatActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

open class BaseTimeoutableActivity : AppCompatActivity() {

    var timer: Disposable? = null
    private var lastUserInteraction: Long = System.currentTimeMillis()
    private val timeout: Long = TimeUnit.MINUTES.toMillis(5)

    /**
     * Each subscribe starts a fresh count that first emits after 300000 ms and then every 300000
     * ms, delivered on the main thread.
     */
    val obs: Observable<Long> = Observable.interval(timeout, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    private fun disposeTimer() {
        if (timer != null) timer!!.dispose()
    }

    private fun subscribeTimer() {
        timer = obs.subscribe { redirectToMainActivity() }
    }

    private fun redirectToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun updateLastUserInteraction() {
        disposeTimer()

        // put new value for lastInteraction
        val currentTime = System.currentTimeMillis()

        // Example: previous interaction at 0 ms and current time 300000 ms gives 300000 >= 300000,
        // so the redirect fires before the timer restarts.
        if (shouldBeTimedOut(currentTime)) {
            redirectToMainActivity()
        }

        lastUserInteraction = currentTime
        subscribeTimer()
    }

    // if time difference is greater or equal, then time is out
    private fun shouldBeTimedOut(currentTime: Long) =
            currentTime - lastUserInteraction >= timeout

    override fun onPause() {
        super.onPause()
        disposeTimer()
    }

    override fun onResume() {
        super.onResume()
        subscribeTimer()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        updateLastUserInteraction()
    }

}
