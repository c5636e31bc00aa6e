/*
 * Contract: validate reports success and shows errors; clearErrors removes them.
 */
package se.dranorio.superuser.ui.widget.validation

interface Validator {
    fun clearErrors()
    fun validate(): Boolean
}
