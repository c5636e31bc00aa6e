/*
 * Feeds the wristband list: setWristbands sorts and stores the items, then the RecyclerView asks
 * for counts, view types and holders. An empty list yields a single placeholder row; otherwise
 * every row is a wristband row. At bind time the adapter-level listeners are wrapped for each row
 * with that row's wristband.
 */
package se.dranorio.superuser.ui.wristbands

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import se.dranorio.superuser.R
import se.dranorio.superuser.domain.wristbands.Wristband

class WristbandsListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val WRISTBAND_VIEW = 0
        private var EMPTY_VIEW = 1
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var wristbands: List<Wristband> = emptyList()
    private var onAssignButtonClickListener: ((Wristband) -> Unit)? = null
    private var onItemClickListener: ((Wristband) -> Unit)? = null

    // An empty list still shows one placeholder item
    override fun getItemCount(): Int =
            if (wristbands.isEmpty()) 1
            else wristbands.size

    /**
     * The type depends only on whether the list is empty, never on position.
     */
    override fun getItemViewType(position: Int): Int =
            if (wristbands.isEmpty()) EMPTY_VIEW
            else WRISTBAND_VIEW

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The placeholder needs no binding. Position indexes the sorted list directly, since a
        // non-empty list's count equals its size.
        if(holder is WristbandViewHolder) {
            val wristband = wristbands[position]
            holder.setWristband(wristband)
            // These lambdas read the adapter's listener fields when clicked, so a later setOn…
            // call also affects rows already bound.
            holder.setOnClickListener { onItemClickListener?.invoke(wristband) }
            holder.setOnAssignButtonClickListener { onAssignButtonClickListener?.invoke(wristband) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == WRISTBAND_VIEW) {
            val view = inflater.inflate(R.layout.wristbands_list_item, parent, false)
            WristbandViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.wristbands_empty_list_item, parent, false)
            WristbandEmptyViewHolder(view)
        }
    }

    fun setOnAssignButtonClickListener(listener: (Wristband) -> Unit) {
        onAssignButtonClickListener = listener
    }

    fun setOnItemClickListener(listener: (Wristband) -> Unit) {
        onItemClickListener = listener
    }

    fun setWristbands(wristbands: List<Wristband>) {
        this.wristbands = wristbands
                .sortedWith(compareBy({ it.assigned }, { it.name }))
        // A full refresh is needed because sorting can move any row.
        notifyDataSetChanged()
    }
}
