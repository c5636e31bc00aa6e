package se.dranorio.superuser.ui.wristbands

import android.content.Context
import android.support.v7.widget.AppCompatSpinner
import android.util.AttributeSet
import android.widget.ArrayAdapter

/**
 * Lists the ages 0 to MAX_AGE, so the selected position is the age.
 */
class AgeSpinner(context: Context, attrs: AttributeSet?) : AppCompatSpinner(context, attrs) {

    companion object {
        val MAX_AGE = 17
    }

    constructor(context: Context) : this(context, null)

    init {
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, (0..MAX_AGE).map { it.toString() })
    }
}
