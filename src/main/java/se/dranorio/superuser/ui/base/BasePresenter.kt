/*
 * Holds the view a presenter drives: attach sets it, detach clears it and ends the first-attach
 * phase, and subclasses define teardown in destroy.
 */
package se.dranorio.superuser.ui.base

abstract class BasePresenter<T> {
    /**
     * True until the first detach.
     */
    protected var isFirstAttach = true

    /**
     * Null whenever detached, so subclasses must check it before use.
     */
    protected var ui: T? = null

    open fun attach(ui: T) {
        this.ui = ui
    }

    abstract fun destroy()

    fun detach() {
        this.ui = null
        this.isFirstAttach = false
    }
}
