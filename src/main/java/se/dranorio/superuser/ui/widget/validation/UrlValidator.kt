/*
 * Accepts only http or https URLs that end in a colon and a port of 1 to 5 digits.
 */
package se.dranorio.superuser.ui.widget.validation

import android.content.Context
import android.widget.EditText
import java.util.regex.Pattern
import se.dranorio.superuser.R

class UrlValidator(context: Context,
                   input: EditText) : AbstractValidator(context, input) {

    companion object {
        private val PATTERN = Pattern.compile("^https?://.*:[0-9]{1,5}$")
        fun validate(value: String) =
                PATTERN.matcher(value).matches()
    }

    override fun validate(): Boolean {
        // Empty input is invalid.
        if (!isEmpty() && UrlValidator.validate(input.text.toString()))
            return true
        showError(R.string.error_invalid_url)
        return false
    }
}
