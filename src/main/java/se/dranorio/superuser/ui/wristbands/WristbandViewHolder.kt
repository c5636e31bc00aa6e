/*
 * Binds one wristband row and forwards clicks on the row and on its assign button to callbacks.
 * The adapter replaces these callbacks each time it binds the row.
 */
package se.dranorio.superuser.ui.wristbands

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import se.dranorio.superuser.R
import se.dranorio.superuser.domain.wristbands.Wristband

class WristbandViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var onButtonClickListener: (() -> Unit)? = null
    private var onClickListener: (() -> Unit)? = null

    /**
     * Handlers are attached once and call whatever lambda is stored when the click happens.
     * Rebinding a recycled holder only swaps the lambdas, and clicks do nothing until one is set.
     */
    init {
        with(itemView) {
            findViewById<Button>(R.id.assignButton).setOnClickListener {
                onButtonClickListener?.invoke()
            }
            setOnClickListener { onClickListener?.invoke() }
        }
    }

    fun setOnAssignButtonClickListener(onButtonClickListener: () -> Unit) {
        this.onButtonClickListener = onButtonClickListener
    }

    fun setOnClickListener(onClickListener: () -> Unit) {
        this.onClickListener = onClickListener
    }

    /**
     * Assigned wristbands get the active icon and no assign button. Unassigned ones show the
     * inactive icon and the button.
     */
    fun setWristband(wristband: Wristband) {
        with(itemView) {
            findViewById<TextView>(R.id.name).text = wristband.name
            findViewById<ImageView>(R.id.icon)
                    .setImageResource(if (wristband.assigned) R.drawable.ic_active_wristband else R.drawable.ic_inactive_wristband)
            findViewById<Button>(R.id.assignButton).visibility = if (wristband.assigned) View.GONE else View.VISIBLE
        }
    }


}
