/*
 * Combines several validators into one, and Builder collects them in the order they were added.
 */
package se.dranorio.superuser.ui.widget.validation

import java.util.LinkedList

class MultiValidator(private val validators: List<Validator>) : Validator {

    override fun clearErrors() {
        validators.forEach { it.clearErrors() }
    }

    override fun validate() =
        validators.map { it.validate() }
            .fold(true) { previous: Boolean, current: Boolean ->
                previous && current
            }

    class Builder {

        private val validators = LinkedList<Validator>()

        fun with(validator: Validator): Builder {
            validators.add(validator)
            return this
        }

        fun build() = MultiValidator(validators)
    }
}
