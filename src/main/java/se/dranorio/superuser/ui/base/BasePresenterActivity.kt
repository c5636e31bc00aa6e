/*
 * Ties a presenter to an activity's lifecycle. The presenter is created once, kept across
 * configuration changes, attached to the UI on start and detached on stop.
 */
package se.dranorio.superuser.ui.base

import se.dranorio.superuser.ui.BaseTimeoutableActivity

abstract class BasePresenterActivity<P : BasePresenter<U>, U> : BaseTimeoutableActivity() {

    protected val presenter by lazy {
        // Reuses the presenter retained from the previous instance after a configuration change;
        // otherwise creates a new one.
        lastCustomNonConfigurationInstance as P? ?: createPresenter()
    }

    abstract fun createPresenter(): P

    override fun onDestroy() {
        super.onDestroy()
        // Skipped on rotation, because the same presenter is handed to the next activity instance.
        if (!isChangingConfigurations) {
            presenter.destroy()
        }
    }

    override fun onRetainCustomNonConfigurationInstance(): Any = presenter

    override fun onStart() {
        super.onStart()
        presenter.attach(ui())
    }

    override fun onStop() {
        super.onStop()
        presenter.detach()
    }

    abstract fun ui(): U
}
