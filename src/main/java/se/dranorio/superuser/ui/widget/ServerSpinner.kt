/*
 * Shows server profile names in a drop-down where each list position equals its ServerProfile
 * ordinal, so a selected position maps straight back to the enum. The list is built once, when the
 * spinner is constructed, from the stored preferences. If a custom server is already chosen, every
 * profile is listed; otherwise only the unhidden ones are. A custom entry can be added later with
 * addCustomServer, which appends the label and selects it, and containsCustomServer checks for
 * that label.
 */
package se.dranorio.superuser.ui.widget

import android.content.Context
import android.preference.PreferenceManager
import android.support.v7.widget.AppCompatSpinner
import android.util.AttributeSet
import android.widget.ArrayAdapter
import se.dranorio.superuser.backend.ServerProfile
import se.dranorio.superuser.ui.ServerProfileDelegate

class ServerSpinner : AppCompatSpinner {

    /**
     * Indexes values() by the selected position, which is correct only while list positions follow
     * ordinals.
     */
    fun getSelectedServerProfile(): ServerProfile = ServerProfile.values()[selectedItemPosition]

    fun setSelectedServerProfile(serverProfile: ServerProfile) {
        setSelection(serverProfile.ordinal)
    }

    private var serverProfile by ServerProfileDelegate(PreferenceManager.getDefaultSharedPreferences(context))

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, mode: Int) : super(context, mode) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, mode: Int) : super(context, attrs, defStyleAttr, mode) {
        init()
    }

    private fun init() {
        // Every constructor calls this, so getAdapter() always has an adapter for the methods
        // below.
        setAdapter(ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, serverValues()))
    }

    private fun select(adapter: ArrayAdapter<String>, item: String) {
        // getPosition finds the entry by its label text, and the second argument animates the
        // change of selection.
        setSelection(adapter.getPosition(item), true)
    }

    @Suppress("UNCHECKED_CAST")
    private fun serverValues() : List<String> {
        val serverDelegate = ServerProfileDelegate(PreferenceManager.getDefaultSharedPreferences(context))
        val profiles = if (serverDelegate.isCustomServerChosen()) {
            ServerProfile.values().asList()
        } else {
            ServerProfile.unhiddenProfiles
        }
        // Names are placed at their profile's ordinal so list positions match ServerProfile.values()
        val names = arrayOfNulls<String>(profiles.size)
        // Each label comes from the profile's nameId resource.
        profiles.forEach { names[it.ordinal] = resources.getString(it.nameId) }
        // Copying into an ArrayList makes the list growable, so the adapter can take the item
        // added by addCustomServer; the cast drops the nullability of the array slots.
        return ArrayList(names.asList()) as List<String>
    }

    fun addCustomServer() {
        val customServer = resources.getString(ServerProfile.CUSTOM.nameId)
        // The !! relies on init having set an adapter.
        val adapter = getAdapter()!!
        adapter.add(customServer)
        select(adapter, customServer)
    }

    fun containsCustomServer(): Boolean =
        getAdapter()!!.getPosition(resources.getString(ServerProfile.CUSTOM.nameId)) >= 0

    @Suppress("UNCHECKED_CAST")
    override fun getAdapter(): ArrayAdapter<String>? =
        super.getAdapter() as ArrayAdapter<String>?
}
