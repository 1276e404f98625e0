package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import com.freestylelibre.app.es.R
import androidx.fragment.app.Fragment
import com.torvodor.app.core.App
import com.torvodor.app.core.alarms.AlarmsManager

/**
 * A fragment that takes its dependencies from the app component when it is attached
 * (injectDependencies), with the fields its screens share.
 */
abstract class BaseFragment : Fragment() {
    var appPreferences: SharedPreferences? = null
    var baseGlucoseSource: GlucoseSource? = null
    var baseAlarmsManager: AlarmsManager? = null
    var glucoseUnits: GlucoseUnit? = null
    var screenGlucoseSource: GlucoseSource? = null
    var appDatabase: AppDatabase? = null
    var sensorRepository: SensorController? = null
    var screenAlarmsManager: AlarmsManager? = null
    var sessionManager: AgreementManager? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        injectDependencies(App.appComponent)
    }

    /** The logbook's note filter, as the logbook list sets it. */
    var baseNoteFilter: NoteFilter? = null

    /**
     * Called once attached, with the app component (null before the app made it). A screen may
     * fill its fields in inject instead, which runs when there is a component.
     */
    open fun injectDependencies(component: AppComponent?) {
        if (component != null) {
            inject(component)
        }
    }

    open fun inject(obj: AppComponent) {
    }

    /** The date the screen shows, as set by its last refresh. */
    var shownDate: org.joda.time.DateTime? = null
        private set

    fun setCurrentDate(date: org.joda.time.DateTime) {
        shownDate = date
    }

    /** The screen's tab of the home pager. */
    open fun getTabIndex(): Int = 0

    /** The screen's layout (0: none of its own). */
    open fun getLayoutResId(): Int = 0

    /** The view holding the screen's content, once created. */
    open fun getContentLayout(): ViewGroup? = null

    // Content with a progress state (LogbookListFragment): the default view is a progress
    // spinner over a content container and an empty view; the subclass puts its content view in
    // contentContainer and shows it with setLoadingState.
    var contentContainer: View? = null
    var contentView: View? = null
    var contentEmptyView: View? = null
    var progressContainer: View? = null
    var isContentEmpty = false
    var isContentShown = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_progress_content, container, false)

    /** Finds the progress, content and empty views of the default view. */
    fun ensureContentView() {
        if (contentContainer != null && progressContainer != null) return
        val root = view ?: throw IllegalStateException("Content view not yet created")
        progressContainer = root.findViewById(R.id.progress_container)
        contentContainer = root.findViewById(R.id.content_container)
        contentEmptyView = root.findViewById(R.id.content_empty)
        contentEmptyView?.visibility = View.GONE
        isContentShown = true
        if (contentView == null) setLoadingState(false, false)
    }

    /** Shows the content (true) or the progress spinner (false); animate fades between them. */
    fun setLoadingState(shown: Boolean, animate: Boolean) {
        ensureContentView()
        if (isContentShown == shown) return
        isContentShown = shown
        val (show, hide) = if (shown) contentContainer to progressContainer else progressContainer to contentContainer
        if (animate) {
            show?.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in))
            hide?.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out))
        }
        show?.visibility = View.VISIBLE
        hide?.visibility = View.GONE
    }
}
