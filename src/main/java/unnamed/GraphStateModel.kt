/*
 * Graph view state: the view model, the selected glucose reading and note, and daysOfData, which
 * defaults to -1 when not given.
 */
package unnamed

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorGlucose
import com.torvodor.app.database.NoteEntity
import org.joda.time.DateTime

data class GraphStateModel @JvmOverloads constructor(
        val viewModel: GraphViewModel?,
        var selectedReading: SensorGlucose<DateTime>?,
        var selectedNote: NoteEntity? = null,
        var daysOfData: Int = -1
)
