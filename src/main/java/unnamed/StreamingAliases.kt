package unnamed

import android.app.Activity
import com.torvodor.app.core.alarms.AlarmStateMachine
import com.torvodor.app.core.alarms.AlarmsManager
import kotlin.math.roundToInt

// The names the streaming information (StreamingInformationFragment, ShowErrorDialogCoroutine)
// gives to parts of the app.

typealias StreamingInformationBinding = FragmentStreamingInformationBinding

typealias AlarmAvailability = AlarmsAvailability

/** A dialog's "other" action where the dialog needs none. */
typealias DefaultOtherAction = NoOpAction

/** The alarm engine's part that presents alarms. */
val AlarmsManager.alarmPresenter: AlarmStateMachine
    get() = alarmStateMachine

/** What the alarm engine last worked out. */
fun AlarmsManager.currentState(): SensorStatus? = getSensorStatus()

/** The screen the streaming information's dialogs show on. */
fun StreamingInformationFragment.dialogHost(): Activity? = activity

/** A length in pixels, rounded to whole pixels. */
fun Float.roundToPx(): Int = roundToInt()
