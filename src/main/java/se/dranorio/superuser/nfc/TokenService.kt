/*
 * Pulls the token from a whole tag reply such as "ok;0;/cloud/token;abc", and gives null when the
 * reply doesn't match.
 */
package se.dranorio.superuser.nfc

object TokenService {

    val pattern = """ok;0;\s*/cloud/token;(.*)"""
    val regex = Regex(pattern)

    fun extractToken(message: String): String? =
        regex.matchEntire(message)
            ?.takeIf { it.groupValues.size >= 2 }
                ?.groupValues?.get(1)
}
