package unnamed

import androidx.fragment.app.Fragment
import com.torvodor.app.database.AppDatabaseImpl

/** A report screen's fragment. */
abstract class BaseReportFragment : Fragment() {
    companion object {
        /** A report that failed to load: the error is logged. */
        @JvmStatic
        fun handleLoadError(fragment: BaseReportFragment, error: Throwable) {
            Logger2.error(error, "Error loading report %s", fragment.javaClass.simpleName)
        }
    }
}

/** The history report: readings and notes over a time range. */
open class HistoryReportFragment : BaseReportFragment() {
    @JvmField
    var readingStore: SensorController? = null

    @JvmField
    var noteStore: AppDatabaseImpl? = null

    companion object {
        const val REQUEST_CODE = 3101
    }
}
