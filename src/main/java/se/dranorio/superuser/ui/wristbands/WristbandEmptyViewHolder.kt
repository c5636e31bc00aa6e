/*
 * Holds the placeholder row shown when there are no wristbands.
 */
package se.dranorio.superuser.ui.wristbands

import android.support.v7.widget.RecyclerView
import android.view.View

class WristbandEmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
