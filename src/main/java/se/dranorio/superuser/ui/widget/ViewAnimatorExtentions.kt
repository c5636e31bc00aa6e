/*
 * Lets code pick a ViewAnimator child by its view ID instead of its index, by finding the first
 * child whose ID matches.
 */
package se.dranorio.superuser.ui.widget

import android.support.annotation.IdRes
import android.widget.ViewAnimator

/**
 * Gives a Java-callable setter under a separate JVM name, so it does not clash with the property
 * setter.
 */
@JvmName("showDisplayedChildId")
fun ViewAnimator.setDisplayedChildId(@IdRes id: Int) {
    displayedChildId = id
}

var ViewAnimator.displayedChildId: Int
    @IdRes get() = getChildAt(displayedChild).id
    set(@IdRes id) {
        // Leaves the view alone when the ID is already shown; an ID that matches no child throws
        // IllegalArgumentException.
        if (displayedChildId != id) {
            displayedChild = IntRange(0, childCount - 1)
                    .map { index -> Pair(index, getChildAt(index).id) }
                    .filter { (_, viewId) -> viewId == id }
                    .map { (index, _) -> index }
                    .firstOrNull() ?: throw IllegalArgumentException("No view with ID $id")
        }
    }
