package unnamed

/** Session checks on the stored user token. */
object SessionUtils {
    /** A user is signed in while a non-empty user token is stored. */
    @JvmStatic
    fun isLoggedIn(userToken: String?): Boolean = !userToken.isNullOrEmpty()
}
