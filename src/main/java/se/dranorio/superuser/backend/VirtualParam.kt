package se.dranorio.superuser.backend

data class VirtualParam(val Key: String, val Value: String) {
    companion object {
        val name = "name"
        val age = "age"
        val childId = "childId"

        /**
         * Nested keys: childrenName("7") gives "children/7/name".
         */
        fun childrenName(id: String) = "children/$id/name"

        fun childrenAge(id: String) = "children/$id/age"
    }
}
