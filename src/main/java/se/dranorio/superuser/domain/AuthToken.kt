package se.dranorio.superuser.domain

import java.io.Serializable

/**
 * Auth token of the form "userName:number:signature"; the user name is taken from the first part.
 */
class AuthToken private constructor(val token: String, val userName: String) : Serializable {

    companion object {
        var pattern = "(.+):(\\d+):(.+)"
            private set
        val regex = pattern.toRegex()

        /**
         * Returns null unless the whole string matches. The first group is greedy, so extra colons
         * stay in the user name: "a:b:1:s" gives "a:b".
         */
        fun from(token: String): AuthToken? {
            val result = regex.matchEntire(token)
            if (result != null && result.groupValues.size >= 4) {
                return AuthToken(token, result.groupValues[1])
            } else {
                return null
            }
        }
    }
}
