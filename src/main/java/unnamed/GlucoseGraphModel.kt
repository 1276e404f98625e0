package unnamed

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.CurrentGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.HistoricGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.RealTimeGlucose
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.SensorGlucose
import com.torvodor.app.database.NoteEntity
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import java.util.EnumSet

/**
 * Builds the plotted data of a glucose graph ([GraphXYModel]) from sensor readings and notes.
 */
class GlucoseGraphModel(
    val graphType: Int,
    val readings: List<SensorGlucose<DateTime>>,
    val plottableReadings: List<SensorGlucose<DateTime>>,
    val currentReadings: List<CurrentGlucose<DateTime>>,
    val currentGlucose: CurrentGlucose<DateTime>?,
    val realTimeGlucose: RealTimeGlucose<DateTime>?,
    val notes: List<NoteEntity>,
    graphTime: DateTime,
    /** Graph lower bound  */
    val lowerBound: Double,
    /** Graph upper bound  */
    val upperBound: Double,
    /** Alarm threshold, kept inside the y range when the graph shows it  */
    val alarmThreshold: Int?,
    val highThreshold: Int?,
    /** Glucose unit  */
    val UOM: GlucoseUnit,
    /** Notes farther than this from the average time of the previous group start a new group  */
    val minimumTimeGap: Duration
) {

    /** Not used at the moment  */
    val pendingData: PendingData? = null

    /** Time the graph is built for; a time given in UTC is moved to the local time zone  */
    val currentTime: DateTime

    /** Options of the graph type  */
    val graphOptions: EnumSet<GraphOption>
    /** How many hours to model in the graph (8 or 24, see [GraphOption.RANGE_HOURS_8])  */
    val rangeHours: Int
    /** Whether readings are plotted by their local timestamps ([GraphOption.LOCAL_TIME])  */
    val localTime: Boolean

    /** Time zone the graph is plotted in  */
    val graphTimeZone: DateTimeZone

    /** Right edge of the graph  */
    val latestGraphTime: DateTime

    /** [ChartPoint] info wrapper  */
    class PointInfo(
        /** Unix timestamp to display the point at  */
        val timestamp: Long,
        /** Integer value (glucose required)  */
        val value: Int,
        /** The user visible text  */
        val text: kotlin.String,
        /** Graph type compatible color value  */
        val color: Int,
        /** Highlight color  */
        val highlightColor: Int
    )

    init {
        var graphingTime = graphTime

        // Normalize the time
        if (graphTime.zone == DateTimeZone.UTC) {
            graphingTime = graphTime.withZone(GraphConstants.localTimeZone)
        }

        currentTime = graphingTime

        graphOptions = HashUtils.optionsFor(graphType)
        Logger.info(HashUtils.nameOf(graphType) + ": initializing")
        rangeHours = if (graphOptions.contains(GraphOption.RANGE_HOURS_8)) 8 else 24
        var plotEndTime = currentTime

        // Plot up to the midnight that ends the current day
        if (graphOptions.contains(GraphOption.PLOT_TO_END_OF_DAY)) {
            // withTimeAtStartOfDay also handles days whose midnight is skipped by a clock change.
            plotEndTime = currentTime.withTimeAtStartOfDay().plusDays(1)
        }

        localTime = graphOptions.contains(GraphOption.LOCAL_TIME)
        if (localTime) {
            graphTimeZone = GraphConstants.plotTimeZone
            latestGraphTime = toZoneLocal(plotEndTime, currentTime.zone)
            Logger.debug(
                HashUtils.nameOf(graphType) + ": Resetting latestGraphTime (local) %s",
                latestGraphTime.toString()
            )
        } else {
            val currentTimeZone = currentTime.zone
            graphTimeZone = currentTimeZone
            latestGraphTime = plotEndTime.toDateTime(currentTimeZone)
            Logger.debug(
                HashUtils.nameOf(graphType) + ": Resetting latestGraphTime %s",
                latestGraphTime.toString()
            )
        }
    }

    /**
     * Converts a reading to a chart point
     */
    fun toChartPoint(reading: SensorGlucose<DateTime>, graphLowerBound: Int): ChartPoint {
        val pointInfo = buildPointInfo(
            reading,
            null /* no previous reading here */,
            graphLowerBound,
            true
        )
        return ChartPoint(
            pointInfo.timestamp,
            pointInfo.value,
            pointInfo.text,
            pointInfo.color,
            pointInfo.highlightColor,
            reading
        )
    }

    /**
     * Creates the point info of a reading. The color marks low readings (below 70); the
     * highlight color marks a sensor change or, with [inheritColor], the glucose range.
     *
     * @param reading                The one we are creating the point for
     * @param previousReading        The previous one, can be null
     * @param graphLowerBound        Lower bound for the graph (lower values are raised to it)
     * @param inheritColor           Whether the highlight color is taken from the glucose range
     */
    fun buildPointInfo(
        reading: SensorGlucose<DateTime>,
        previousReading: SensorGlucose<DateTime>?,
        graphLowerBound: Int,
        inheritColor: Boolean
    ): PointInfo {
        var highlightColor = 1
        // Compares the raw glucose value with 70 in whatever unit it has.
        val color = if (reading.glucoseValue < 70.0) 1 else 2
        val timestamp = toEpochMillis(timestampFor(reading, localTime))
        // Clamps to [graphLowerBound, maxPlottedGlucose]. If the bound is above the maximum, the
        // maximum wins, since min is applied last.
        val value = Math.min(
            GraphConstants.maxPlottedGlucose,
            Math.max(graphLowerBound, reading.glucoseValue.toDisplayInt())
        )
        val text = formatValue(reading, UOM)
        if (previousReading != null && reading.sensor != previousReading.sensor) {
            // A new sensor starts with this reading
            highlightColor = 2
        }
        // The range color replaces the sensor-change highlight. toChartPoint always takes this
        // branch.
        if (inheritColor) {
            highlightColor = GlucoseColorClassifier.classify(
                reading.glucoseValue,
                upperBound,
                lowerBound,
                UOM
            ).numericColor
        }
        return PointInfo(timestamp, value, text, color, highlightColor)
    }

    /**
     * Selects the readings inside the graph's time range, widened by [minutes] on both ends.
     */
    fun filterByTimeWindow(
        minutes: Int,
        readings: List<SensorGlucose<DateTime>>
    ): ArrayList<SensorGlucose<DateTime>> {
        val startTime: DateTime = latestGraphTime.minusHours(rangeHours).minusMinutes(minutes)
        val endTime: DateTime = latestGraphTime.plusMinutes(minutes)
        val windowedReadings = ArrayList<SensorGlucose<DateTime>>()

        // Local time includes the start and excludes the end, otherwise the other way round
        if (localTime) {
            for (each in readings) {
                if (timestampFor(each, localTime).compareTo(startTime) < 0) {
                    continue
                }
                if (timestampFor(each, localTime).compareTo(endTime) >= 0) {
                    continue
                }
                windowedReadings.add(each)
            }
        } else {
            for (each in readings) {
                if (timestampFor(each, localTime).compareTo(startTime) <= 0) {
                    continue
                }
                if (timestampFor(each, localTime).compareTo(endTime) > 0) {
                    continue
                }
                windowedReadings.add(each)
            }
        }
        return windowedReadings
    }

    companion object {

        /**
         * Reads the readings and notes around the graph's time range from the data manager
         * and builds the graph model from them.
         *
         * @param graphType                A graph type value
         * @param currentTime              The time the graph is built for
         * @param glucoseUnit              Glucose unit as displayed in the graph
         * @param minNotesGap              Notes farther apart than this are not grouped together
         * @param dataManager              Data manager reference
         * @param hideLatestReading        Hides the latest reading
         * @param sensorController         Used to resolve the current glucose of notes, can be null
         * @return the model, or null when there is nothing to show or modeling failed
         */
        fun buildModel(
            graphType: Int,
            currentTime: DateTime,
            lowerBound: Double,
            upperBound: Double,
            alarmThreshold: Int?,
            highThreshold: Int?,
            glucoseUnit: GlucoseUnit,
            minNotesGap: Duration,
            dataManager: DataManager,
            hideLatestReading: Boolean,
            sensorController: SensorController?
        ): GraphXYModel? {
            // Repeats the options, range and end time worked out in init. They have to stay in
            // step so the data read here covers the model's window.
            val graphOptions = HashUtils.optionsFor(graphType)
            Logger.debug(HashUtils.nameOf(graphType) + ": building GraphXYModel")
            val rangeHours = if (graphOptions.contains(GraphOption.RANGE_HOURS_8)) 8 else 24
            val localTime = graphOptions.contains(GraphOption.LOCAL_TIME)
            var plotEndTime = currentTime

            // Plot up to the midnight that ends the current day
            if (graphOptions.contains(GraphOption.PLOT_TO_END_OF_DAY)) {
                plotEndTime = (if (currentTime.zone == DateTimeZone.UTC) currentTime.withZone(GraphConstants.localTimeZone) else currentTime)
                    .withTimeAtStartOfDay().plusDays(1)
            }

            val realTimeGlucose: RealTimeGlucose<DateTime>? =
                if (graphOptions.contains(GraphOption.SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC)) {
                    dataManager.realTimeGlucose()
                } else {
                    null
                }

            val currentGlucose = dataManager.currentGlucose()

            val readings: List<HistoricGlucose<DateTime>>
            val realTimeReadings: List<RealTimeGlucose<DateTime>>
            // Real-time readings the notes are matched against
            val realTimeForNotes: List<RealTimeGlucose<DateTime>>
            val notes: List<NoteEntity>
            if (localTime) {

                // One hour more on both ends of the graph
                val startTime: DateTime = plotEndTime.minusHours(rangeHours + 1)
                val endTime: DateTime = plotEndTime.plusHours(1)

                readings = dataManager.historicReadings(startTime, endTime, false, false)
                realTimeReadings = dataManager.realTimeReadings(startTime, endTime, false, false)
                notes = dataManager.getNotesBetween(startTime, endTime, false).toList()
                Logger.verbose("-----> Readings from %s to %s", startTime.toString(), endTime.toString())
                realTimeForNotes = realTimeReadings
            } else {

                // Readings are looked up in UTC
                val zonedTime = plotEndTime.withZone(DateTimeZone.UTC)

                // One hour more on both ends of the graph
                val startTime: DateTime = zonedTime.minusHours(rangeHours + 1)
                val endTime: DateTime = zonedTime.plusHours(1)
                readings = dataManager.historicReadings(startTime, endTime, true, false)

                // Only the latest real-time reading is plotted here
                realTimeReadings = if (realTimeGlucose != null) {
                    mutableListOf(realTimeGlucose)
                } else {
                    ArrayList()
                }
                notes = dataManager.getNotesBetween(startTime, endTime, true).toList()
                realTimeForNotes = dataManager.realTimeReadings(startTime, endTime, true, false)
            }
            val sortedReadings = readings.sortedWith(HistoricTimeComparator())
            val sortedRealTimeReadings = realTimeReadings.sortedWith(RealTimeTimeComparator())

            // Current glucose readings attached to notes
            val currentGlucoses = ArrayList<CurrentGlucose<DateTime>>()
            if (graphOptions.contains(GraphOption.SHOWS_ALL_CURRENT_ASSOCIATED_WITH_NOTES) && sensorController != null) {
                for (each in notes) {

                    // The note has no current glucose attached
                    if (each.currentGlucoseTimestampUTC == 0L) {
                        continue
                    }

                    each.resolveCurrentGlucose(sensorController)

                    each.currentGlucose?.let { currentGlucoses.add(it) }
                }
            }

            // Order notes in time and attach the real-time reading taken at the note's time
            val sortedNotes = notes.sortedWith(NoteTimeComparator())
            // Sets the real-time reading on each note object itself. A match needs equal epoch
            // millis, and the first match wins.
            val matchedNotes = sortedNotes.map { eachNote: NoteEntity ->
                eachNote.realTimeGlucose =
                    realTimeForNotes.firstOrNull { r: RealTimeGlucose<DateTime> ->
                        toEpochMillis(r.timestampUTC) == eachNote.timestampUTC
                    }
                eachNote
            }

            val model = GlucoseGraphModel(
                graphType,
                sortedReadings,
                sortedRealTimeReadings,
                currentGlucoses,
                currentGlucose,
                realTimeGlucose,
                matchedNotes,
                currentTime,
                lowerBound,
                upperBound,
                alarmThreshold,
                highThreshold,
                glucoseUnit,
                minNotesGap
            )
            return model.buildGraph(hideLatestReading)
        }
    }

    /**
     * Creates the [GraphXYModel] from the data held by this model. Returns null when there
     * is nothing to show (except for the home screen's streaming graph) or modeling failed.
     */
    private fun buildGraph(hideLatestReading: Boolean): GraphXYModel? {
        Logger.debug(HashUtils.nameOf(graphType) + ": Building graph model")
        // Starts 20 minutes past the graph edge, matching the 20 minute widening of leadingSeries,
        // so the newest reading in that window is taken.
        val latestPlottedTime = latestGraphTime.plusMinutes(20)
        // Readings are walked from the newest one; this is the time of the last one taken
        var newerTime: DateTime = if (localTime) {
            toZoneLocal(latestPlottedTime, graphTimeZone)
        } else {
            currentTime.plusMinutes(20)
        }
        var samplingTimeZone: DateTimeZone = graphTimeZone
        var samplingTime: DateTime = currentTime
        val showRealTime = graphOptions.contains(GraphOption.SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC)
        val showEndOfDay = HashUtils.optionsFor(graphType).contains(GraphOption.PLOT_TO_END_OF_DAY)
        val leadingSeries = filterByTimeWindow(20, readings)

        val latestReadings: MutableList<SensorGlucose<DateTime>> = plottableReadings.toMutableList()

        if (graphOptions.contains(GraphOption.USE_CURRENT_AND_REALTIME)) {
            currentGlucose?.let {
                Logger.info(
                    HashUtils.nameOf(graphType) + ": Adding CurrentGlucose " + it.glucoseValue + " @ " +
                        timestampFor(it, localTime)
                )
                // Added at the front; the sort below puts it in time order.
                latestReadings.add(0, it)
            }
        }

        if (latestReadings.size > 1) {
            latestReadings.sortWith(SensorTimeComparator())
        }
        val latestSeries = filterByTimeWindow(0, latestReadings)

        // How old the latest reading may be to still be shown
        val tenMinuteAllowance = if (graphOptions.contains(GraphOption.USES_LONGER_DISPLAY_LIMIT)) 15 else 5

        var latestReloaded = latestSeries.lastOrNull()
        // Taken before latestReloaded may be cleared, so the model gets it even when the latest
        // reading is hidden.
        val recentReading = latestReloaded?.timestampUTC
        Logger.info(
            HashUtils.nameOf(graphType) + ": Latest graph time " + latestGraphTime + ", last reading " +
                latestReloaded?.let { timestampFor(it, localTime) } + " = " + latestReloaded?.glucoseValue
        )
        if (latestReloaded != null &&
            (showEndOfDay ||
                timestampFor(latestReloaded, localTime) >= latestGraphTime.minusMinutes(tenMinuteAllowance)) &&
            !hideLatestReading
        ) {
            Logger.info(HashUtils.nameOf(graphType) + ": Adding latest reading to appear with the green dot ")
        } else {
            latestReloaded = null
        }

        // Readings to plot; a reading older than the one before it in time order marks a clock change
        val clockChanges = LinkedHashMap<Long, ClockChangeMarker>()
        val plottedReadings = ArrayList<SensorGlucose<DateTime>>()
        // Walks from the newest reading back. A reading is plotted only when it is strictly older
        // than the last one plotted. Otherwise the clock went back between them: the reading is
        // skipped and a breaking marker is keyed to the newer reading's time. Only the first
        // marker for that time is kept.
        for (reading in leadingSeries.reversed()) {
            val readingTime = DateTime(timestampFor(reading, localTime))
            if (newerTime > readingTime) {
                Logger.info(
                    HashUtils.nameOf(graphType) + ": Add if " + showRealTime + " && " + (latestReloaded != null) +
                        " && " + (latestReloaded == realTimeGlucose || latestReloaded == currentGlucose)
                )
                // The latest reading goes in just before the first historic reading older than it,
                // and only if it falls in (readingTime, newerTime]. The list is reversed
                // afterwards, so it ends up in time order.
                if (showRealTime && latestReloaded != null &&
                    (latestReloaded == realTimeGlucose || latestReloaded == currentGlucose)
                ) {
                    val latestTime = DateTime(timestampFor(latestReloaded, localTime))
                    if (latestTime > readingTime && latestTime <= newerTime) {
                        plottedReadings.add(latestReloaded)
                        Logger.debug(
                            HashUtils.nameOf(graphType) + ": Adding last reading to the list " +
                                latestReloaded.glucoseValue
                        )
                    }
                }
                plottedReadings.add(reading)
                newerTime = DateTime(timestampFor(reading, localTime))
                samplingTimeZone = DateTimeZone.forTimeZone(reading.timeZone)
                samplingTime = DateTime(reading.timestampUTC)
                continue
            }
            // Compares the UTC offset of the skipped reading with that of the last plotted one, so
            // the marker can tell a zone change from a plain clock change.
            val offsetChanged = DateTimeZone.forTimeZone(reading.timeZone)
                .getOffset(reading.timestampUTC) != samplingTimeZone.getOffset(samplingTime)
            val newerMillis = dateMillis(newerTime.toDate())
            if (clockChanges[newerMillis] == null) {
                clockChanges[newerMillis] =
                    ClockChangeMarker(timestampFor(reading, localTime), newerTime, newerMillis, true, offsetChanged)
                Logger.debug("TC due to clock advance at %s > %s", newerTime, timestampFor(reading, localTime))
            }
        }
        plottedReadings.reverse()
        // With no historic reading plotted, the latest reading is plotted alone.
        if (latestReloaded != null && plottedReadings.isEmpty() && showRealTime) {
            plottedReadings.add(latestReloaded)
        }

        val notesFrom = latestGraphTime.minusHours(rangeHours)
        val notesUntil = latestGraphTime
        val visibleNotes = notes.filter {
            noteTimeFor(it, localTime) >= notesFrom && noteTimeFor(it, localTime) < notesUntil
        }
        var allReadings: List<SensorGlucose<DateTime>> = filterByTimeWindow(0, plottedReadings)
        if (allReadings.isEmpty() &&
            (!graphOptions.contains(GraphOption.SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC) || latestReloaded == null) &&
            (!graphOptions.contains(GraphOption.SHOWS_LAST_SCAN_TIME) || latestSeries.isEmpty()) &&
            (!graphOptions.contains(GraphOption.SHOWS_ALL_REALTIME) || latestSeries.isEmpty()) &&
            visibleNotes.isEmpty()
        ) {
            // Only graph type 2 (the home screen's streaming graph) is built without data
            if (graphType != GraphOption.HOME_GRAPH) {
                return null
            }
            Logger.info(HashUtils.nameOf(graphType) + ": There is nothing to show in the streaming graph of the home screen")
        } else {
            Logger.info(
                HashUtils.nameOf(graphType) + ": There is something to show in the graph, " + plottedReadings.size +
                    " elements to plot"
            )
        }
        if (graphOptions.contains(GraphOption.SHOWS_ALL_REALTIME)) {
            if (graphOptions.contains(GraphOption.SHOWS_ALL_CURRENT_ASSOCIATED_WITH_NOTES)) {
                Logger.debug(
                    HashUtils.nameOf(graphType) + ": allReadings = plottable " + allReadings.size + " + readings " +
                        latestSeries.size + " + current " + currentReadings.size + " "
                )
                // allReadings is only used below to size the y axis, so the order of the
                // concatenation has no effect.
                allReadings = currentReadings + (latestSeries + allReadings)
            } else {
                allReadings = latestSeries + allReadings
            }
        }

        // Group notes; a null separates two groups
        val noteGap = minimumTimeGap
        val groupedNotes = ArrayList<NoteEntity?>()
        // Each note is measured against the average time of the last group built so far. Notes
        // arrive in time order, so groups only grow at the end. With notes at 10:00 and 10:20
        // (average 10:10) and a 30 minute gap, a note at 10:45 is 35 minutes away and starts a new
        // group. A note exactly at the gap joins the group.
        for (note in visibleNotes) {
            val noteMillis = toEpochMillis(noteTimeFor(note, localTime))
            val groups = ArrayList<List<NoteEntity?>>()
            var group = ArrayList<NoteEntity?>()
            for (each in groupedNotes) {
                if (each == null) {
                    if (group.size > 0) {
                        groups.add(group)
                        group = ArrayList()
                    }
                } else {
                    group.add(each)
                }
            }
            if (group.size > 0) {
                groups.add(group)
            }
            val lastGroup = groups.map { it.filterNotNull() }.lastOrNull()
            if (lastGroup != null && !lastGroup.isEmpty()) {
                var totalMillis = 0L
                for (each in lastGroup) {
                    totalMillis = toEpochMillis(noteTimeFor(each, localTime)) + totalMillis
                }
                // Too far from the average time of the last group: start a new one
                if (Math.abs(noteMillis - totalMillis / lastGroup.size) > Math.abs(durationMillis(noteGap))) {
                    groupedNotes.add(null)
                }
            }
            groupedNotes.add(note)
        }
        val noteGroups = ArrayList<List<NoteEntity?>>()
        var noteGroup = ArrayList<NoteEntity?>()
        for (each in groupedNotes) {
            if (each == null) {
                if (noteGroup.size > 0) {
                    noteGroups.add(noteGroup)
                    noteGroup = ArrayList()
                }
                continue
            }
            noteGroup.add(each)
        }
        if (noteGroup.size > 0) {
            noteGroups.add(noteGroup)
        }
        val nonNullNoteGroups = noteGroups.map { it.filterNotNull() }
        val notesSeries = nonNullNoteGroups.map { group ->
            var totalMillis = 0.0
            for (each in group) {
                totalMillis += toEpochMillis(noteTimeFor(each, localTime)).toDouble()
            }
            // Each group is placed at the average time of its notes.
            NoteGroup(totalMillis / group.size, group)
        }

        // Y axis
        val unit = UOM
        val yStep = if (unit == GlucoseUnit.MG_PER_DECILITER) 50 else 54
        var maxValue = 0
        for (reading in allReadings) {
            // Truncates; the value is compared with 350 whatever the unit.
            maxValue = Math.max(maxValue, reading.glucoseValue.toInt())
        }
        if (graphOptions.contains(GraphOption.SHOWS_ALARM_THRESHOLD)) {
            maxValue = Math.max(alarmThreshold ?: 0, maxValue)
        }
        // With values up to 350, the axis ends at 351 for mg/dL (grid 0, 50, ..., 350) or 378
        // otherwise (grid 0, 54, ..., 378). Each gives eight lines.
        val yMax = if (maxValue > 350) {
            GraphConstants.maxYAxisValue
        } else if (unit == GlucoseUnit.MG_PER_DECILITER) {
            351
        } else {
            378
        }
        val yLines = ArrayList<GraphHeaderModel>()
        for (value in 0..yMax step yStep) {
            yLines.add(GraphHeaderModel(value.toLong(), true))
        }
        // The model gets 10 above the top grid line, plus whether notes are shown.
        val roundAxis = GraphYAxisModel(yMax + 10, values = yLines, addIconsHeader = !notesSeries.isEmpty())

        // X axis, one line per hour
        val xMin = latestGraphTime.minusHours(rangeHours)
        val hourFloor = latestGraphTime.hourOfDay().roundFloorCopy()
        val xLines = ArrayList<GraphHeaderModel>()
        // Gives rangeHours + 1 lines back from the hour at or before the right edge. Hours
        // divisible by 3 are flagged. With the edge at 14:37 and 8 hours, the lines run 06:00 to
        // 14:00, flagged at 06, 09 and 12. They are reversed into ascending time.
        xLines.addAll((0..rangeHours).map { hours ->
            val time = hourFloor.minusHours(hours).hourOfDay().roundFloorCopy()
            GraphHeaderModel(dateMillis(time.toDate()), time.hourOfDay % 3 == 0)
        })
        xLines.reverse()
        val xAxis = XAxisModel(dateMillis(latestGraphTime.toDate()), dateMillis(xMin.toDate()), xLines)

        val minPlotValue = roundAxis.min
        val breakForDaylightSaving = graphOptions.contains(GraphOption.BREAK_FOR_DAYLIGHT_SAVING)
        val points = ArrayList<ChartPoint>()
        var previous: SensorGlucose<DateTime>? = plottedReadings.firstOrNull()
        for (current in plottedReadings) {
            // Only the first reading is built without a previous one, so it can never show a
            // sensor change.
            if (current == plottedReadings.first()) {
                val pointInfo = buildPointInfo(current, null, minPlotValue, false)
                points.add(
                    ChartPoint(
                        pointInfo.timestamp,
                        pointInfo.value,
                        pointInfo.text,
                        pointInfo.color,
                        pointInfo.highlightColor,
                        current
                    )
                )
            } else {
                val last = previous ?: break
                // The UTC offset changed between two readings
                if (DateTimeZone.forTimeZone(last.timeZone).getOffset(last.timestampUTC) !=
                    DateTimeZone.forTimeZone(current.timeZone).getOffset(current.timestampUTC)
                ) {
                    val currentMillis = toEpochMillis(timestampFor(current, localTime))
                    clockChanges[currentMillis] = ClockChangeMarker(
                        last.timestampLocal,
                        current.timestampLocal,
                        currentMillis,
                        breakForDaylightSaving,
                        true
                    )
                }
                val pointInfo = buildPointInfo(current, last, minPlotValue, false)
                points.add(
                    ChartPoint(
                        pointInfo.timestamp,
                        pointInfo.value,
                        pointInfo.text,
                        pointInfo.color,
                        pointInfo.highlightColor,
                        current
                    )
                )
            }
            previous = current
        }
        val clockChangeMarkers = clockChanges.values.sortedWith(ClockChangeMarkerComparator())

        // Insert breaks (null) and the points where the line crosses 70
        val pointsChartSet = ArrayList<ChartPoint?>()
        for (point in points) {
            // 1,200,000 ms is 20 minutes and 2,100,000 ms is 35 minutes. A real-time or current
            // point may be up to 35 minutes after the previous one and stay connected; any other
            // point keeps the 20 minute limit set below. A gap exactly at the limit still
            // connects, since the test is strictly greater.
            val gapLimit = durationMillis(Duration(1200000L))
            var finalGapLimit = durationMillis(Duration(2100000L))
            val marker = clockChanges[point.timestamp]
            val last = pointsChartSet.lastOrNull()
            // Markers are keyed by epoch millis, so a marker made at this point's timestamp puts a
            // break before the point. It takes precedence over the sensor and gap checks.
            if (marker != null && marker.isBreak) {
                pointsChartSet.add(null)
            } else if (last != null) {
                // A sensor change always breaks the line.
                if (point.reading.sensor != last.reading.sensor) {
                    pointsChartSet.add(null)
                } else {
                    val timePassedMillis = point.timestamp - last.timestamp
                    val isRealTime = point.isRealTime
                    if (!isRealTime && !point.isCurrent) {
                        finalGapLimit = gapLimit
                    }
                    if (timePassedMillis > finalGapLimit) {
                        if (!isRealTime && !point.isCurrent) {
                            Logger.info("Create break in chart because gap exceeded 35 minutes")
                        } else {
                            Logger.info("Don't connect chart to final dot because we exceeded 35 minutes")
                        }
                        pointsChartSet.add(null)
                    } else {
                        val lastValue = last.value
                        // The line crosses 70 between the two points. The crossing time is
                        // interpolated linearly: with last 80 and point 60 taken 20 minutes apart,
                        // ratio = (80 - 70) / 20 = 0.5, so the crossing lands 10 minutes after
                        // last. Two points at 70 with a break between them end one segment and
                        // start the next at the same spot, each with its side's color.
                        if ((lastValue < 70) != (point.value < 70)) {
                            val difference = lastValue - point.value
                            // Guards the division when both values are equal.
                            val ratio = if (difference == 0) {
                                0.0
                            } else {
                                (lastValue - 70).toDouble() / difference
                            }
                            val crossingTime = (ratio * timePassedMillis).toLong() + last.timestamp
                            pointsChartSet.add(ChartPoint(crossingTime, 70, "--", last.color, 1, last.reading))
                            pointsChartSet.add(null)
                            pointsChartSet.add(ChartPoint(crossingTime, 70, "--", point.color, 1, last.reading))
                        }
                    }
                }
            }
            pointsChartSet.add(point)
        }

        // Split the points at the breaks
        val segments = ArrayList<List<ChartPoint?>>()
        var segment = ArrayList<ChartPoint?>()
        for (each in pointsChartSet) {
            if (each == null) {
                if (segment.size > 0) {
                    segments.add(segment)
                    segment = ArrayList()
                }
                continue
            }
            segment.add(each)
        }
        if (segment.size > 0) {
            segments.add(segment)
        }
        val chartBrokenSegments = segments.map { it.filterNotNull() }

        val chartPositionedSeries = ArrayList<ChartPoint>()
        if (graphOptions.contains(GraphOption.SHOWS_ALL_REALTIME)) {
            Logger.debug(HashUtils.nameOf(graphType) + ": Adding realtime readings " + latestSeries.size)
            chartPositionedSeries.addAll(latestSeries.map { point ->
                toChartPoint(
                    point,
                    minPlotValue
                )
            })
        } else if (graphOptions.contains(GraphOption.SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC) && latestReloaded != null) {
            Logger.debug(HashUtils.nameOf(graphType) + ": Adding last reading for highlighting")
            chartPositionedSeries.add(toChartPoint(latestReloaded, minPlotValue))
        }
        if (graphOptions.contains(GraphOption.SHOWS_ALL_CURRENT_ASSOCIATED_WITH_NOTES)) {
            Logger.debug(HashUtils.nameOf(graphType) + ": Adding current readings " + currentReadings.size)
            chartPositionedSeries.addAll(currentReadings.map { glucose ->
                toChartPoint(
                    glucose,
                    minPlotValue
                )
            })
        }
        if (chartPositionedSeries.size > 1) {
            chartPositionedSeries.sortWith(ChartPointComparator())
        }
        Logger.info(
            (HashUtils.nameOf(graphType)) + ": " + (chartPositionedSeries.size) + " total points to chart"
        )

        // Midnights inside the graph's time range
        val startDate: DateTime = latestGraphTime.minusHours(rangeHours)
        val roundedEndOfDaysTimestamps: ArrayList<Long> = ArrayList()
        var midnight: DateTime = startDate.withTimeAtStartOfDay()
        // Collects every midnight from the left edge to the right edge, both ends included. A 24
        // hour graph ending at midnight gets two.
        while (latestGraphTime >= midnight) {
            if (startDate <= midnight) {
                roundedEndOfDaysTimestamps.add(toEpochMillis(midnight))
            }
            midnight = midnight.plusDays(1)
        }
        var value: GraphXYModel?
        try {
            value = GraphXYModel(
                graphType,
                xAxis, roundAxis, UOM, latestGraphTime, rangeHours, lowerBound,
                upperBound, alarmThreshold, highThreshold, chartBrokenSegments, chartPositionedSeries,
                clockChangeMarkers, roundedEndOfDaysTimestamps, notesSeries, recentReading
            )
        } catch (caught: Throwable) {
            Logger.error(caught, HashUtils.nameOf(graphType) + ": Error while Modeling")
            value = null
        }
        return value
    }
}
