package unnamed

import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.constants.PenDoseErrors

/**
 * What a dialog built from resources shows: title, message parts (the second one emphasised),
 * button labels, an extra line and an error code line.
 */
data class DialogContents(
    val titleResId: Int,
    val messageResIds: List<Int>,
    val headerResId: Int,
    val positiveButtonResId: Int,
    val negativeButtonResId: Int,
    val extraResId: Int,
    val errorMessage: String?
) {
    companion object {
        /**
         * The dialog of a pen dose error with its code (shown as "[code]"); null when there is no
         * error.
         */
        @JvmStatic
        fun forPenError(errors: PenDoseErrors?, penErrorCode: String): DialogContents? {
            if (errors == null || errors == PenDoseErrors.DEFAULT) {
                return null
            }
            return DialogContents(
                titleResId = R.string.novo_error_scanFailed_title,
                messageResIds = listOf(R.string.novo_error_scanFailed_message),
                headerResId = R.string.novo_error_scanFailed_title,
                positiveButtonResId = R.string.ok,
                negativeButtonResId = 0,
                extraResId = 0,
                errorMessage = "[$penErrorCode]"
            )
        }
    }
}
