/*
 * Fails a field whose text is empty and shows the required-field message.
 */
package se.dranorio.superuser.ui.widget.validation

import android.content.Context
import android.widget.EditText
import se.dranorio.superuser.R

class RequiredValidator(context: Context,
                        input: EditText) : AbstractValidator(context, input) {

    override fun validate(): Boolean {
        // A null or zero-length text fails and shows the message.
        return if (isEmpty()) {
            showError(R.string.error_field_required)
            false
        } else {
            true
        }
    }
}
