/*
 * Reads wristband data out of flat lists of VirtualParam key/value pairs and keeps no state.
 * Top-level keys of the form "/" plus a VirtualParam constant describe the wristband tied to one
 * beacon. Keys under "children" describe per-child entries, grouped by the id segment after
 * "children".
 */
package se.dranorio.superuser.domain.wristbands

import se.dranorio.superuser.backend.VirtualParam

object VirtualParamService {

    /**
     * Matches keys such as "children/3/x" or "/children/3/x", capturing the child id and then the
     * field key.
     */
    private const val pattern = "/?children/(\\w+)/(\\w+)"
    private val regex = pattern.toRegex()

    fun extractName(virtualParams: List<VirtualParam>): String? {
        val nameParam = virtualParams.find { it.key == "/${VirtualParam.name}" }
        return nameParam?.value
    }

    fun activeWristband(beaconId: String, virtualParams: List<VirtualParam>) : Wristband? {
        val name = virtualParams.find { it.key == "/${VirtualParam.name}" }?.value
        // A missing or non-numeric age becomes 0 rather than failing the lookup.
        val age = virtualParams.find { it.key == "/${VirtualParam.age}" }?.value?.toIntOrNull() ?: 0
        val childId = virtualParams.find { it.key == "/${VirtualParam.childId}" }?.value
        // Both name and child id are required; without either, no active wristband is reported.
        if (name != null && childId != null) {
            return Wristband(id = childId, name = name, age = age, beaconId = beaconId)
        }
        return null
    }

    /**
     * Only keys whose field equals VirtualParam.name count, and ids that are not integers are
     * dropped; for example, children 0 and 2 give "3".
     */
    fun getNextId(virtualParams: List<VirtualParam>) : String {
        val ids = virtualParams
                .map { param ->
                    val result = regex.matchEntire(param.key)
                    if (result != null && result.groupValues.size >= 3) {
                        if (result.groupValues[2] == VirtualParam.name) {
                            result.groupValues[1].toIntOrNull()
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }

        val maxId = ids.filterNotNull().maxOrNull()
        if (maxId != null) {
            return (maxId + 1).toString()
        } else {
            // With no numeric child ids at all, numbering starts at "0".
            return "0"
        }
    }

    fun inactiveWristbands(virtualParams: List<VirtualParam>) : List<Wristband> {
        val paramsWithIds = virtualParams
                .map { param ->
                    val result = regex.matchEntire(param.key)
                    if (result != null && result.groupValues.size >= 3) {
                        ParamWithId(result.groupValues[1], result.groupValues[2], param.value)
                    } else {
                        null
                    }
                }
                .filterNotNull()

        // Each id group becomes one unassigned wristband, since beaconId is left null.
        return paramsWithIds
                .groupBy { it.id }
                .map { group ->
                    val name = group.value.firstOrNull { it.key == VirtualParam.name }?.value
                    val age = group.value.firstOrNull { it.key == VirtualParam.age }?.value?.toIntOrNull() ?: 0
                    // A child with an age but no name is skipped.
                    if (name != null) {
                        val id = group.key
                        Wristband(id = id, name = name, age = age)
                    } else {
                        null
                    }
                }
                .filterNotNull()
    }

    private data class ParamWithId(val id: String, val key: String, val value: String)
}
