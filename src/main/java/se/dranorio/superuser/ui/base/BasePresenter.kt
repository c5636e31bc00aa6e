package se.dranorio.superuser.ui.base

abstract class BasePresenter<T> {
    protected var attached = true

    /**
     * Null between detach and the next attach.
     */
    protected var view: T? = null

    open fun attach(ui: T) {
        this.view = ui
    }

    abstract fun destroy()

    fun detach() {
        this.view = null
        this.attached = false
    }
}
