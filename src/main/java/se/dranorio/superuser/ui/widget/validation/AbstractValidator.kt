/*
 * Base for validators bound to one EditText: showError puts a string-resource message on the field
 * and focuses it, and clearErrors removes it.
 */
package se.dranorio.superuser.ui.widget.validation

import android.content.Context
import android.support.annotation.StringRes
import android.widget.EditText

abstract class AbstractValidator(private val context: Context,
                                 protected val input: EditText) : Validator {

    protected fun showError(@StringRes message: Int) {
        input.error = context.getString(message)
        input.requestFocus()
    }

    /**
     * Counts both a null and a zero-length text as empty.
     */
    protected fun isEmpty() = input.text == null || input.text.isEmpty()

    override fun clearErrors() {
        input.error = null
    }
}
