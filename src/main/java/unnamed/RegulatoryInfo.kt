package unnamed

import android.content.Context
import com.freestylelibre.app.es.R

/** The regulatory identifiers the about screen lists: reference number and version number. */
class RegulatoryInfo(val referenceNumber: String?, val versionNumber: String?) {
    companion object {
        /** Read from the app's resources (empty texts leave their rows hidden). */
        @JvmStatic
        fun fromResources(context: Context): RegulatoryInfo =
            RegulatoryInfo(context.getString(R.string.regulatoryReferenceNumber), context.getString(R.string.regulatoryVersionNumber))
    }
}
