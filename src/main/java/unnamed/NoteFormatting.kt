/*
 * Builds a note summary by adding one HTML-escaped part to a list for each field the note has, in
 * a fixed order from manual glucose to comment, then joining the parts with the escaped separator.
 * Fields the note lacks add nothing, so an empty note gives an empty string.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import com.freestylelibre.app.es.R
import com.torvodor.app.database.NoteEntity

/**
 * The note's content as HTML: food (with carbs), rapid- and long-acting insulin, pen dose,
 * exercise and comment, joined by the string [separatorRes]. Compact leaves out the labels.
 */
fun formatNoteHtml(separatorRes: Int, context: Context, note: NoteEntity, compact: Boolean): String {
    val parts = ArrayList<String>()
    // Label and value are both escaped, so characters such as < or & in a comment show as text.
    // Compact mode keeps only the value; otherwise the bold label comes before it.
    fun part(labelRes: Int, value: String) {
        val escaped = TextUtils.htmlEncode(value)
        parts.add(if (compact) escaped else "<b>${TextUtils.htmlEncode(context.getString(labelRes))}</b> $escaped")
    }
    note.manualBgEntity?.let { part(R.string.manualBg, context.getString(R.string.manualBgValue, it.value)) }
    if (note.hasFood()) {
        var food = context.getString(note.foodType.labelRes)
        note.foodCarbs?.let { carbs ->
            val unit = note.carbUnit ?: CarbUnit.GRAMS
            food += " " + context.getString(R.string.carbsAmount, DoseFormatter.format(carbs), context.getString(unit.labelRes))
        }
        part(R.string.food, food)
    }
    if (note.hasFastInsulin()) {
        part(R.string.rapidActingInsulin, context.getString(R.string.insulinUnitsAmount, DoseFormatter.format(note.fastInsulinDose)))
    }
    if (note.hasSlowInsulin()) {
        part(R.string.longActingInsulin, context.getString(R.string.insulinUnitsAmount, DoseFormatter.format(note.slowInsulinDose)))
    }
    note.penDoseEntity?.let { dose ->
        part(R.string.penDose, context.getString(R.string.insulinUnitsAmount, DoseFormatter.format(dose.units.toDouble())))
    }
    if (note.hasExercise()) {
        var exercise = context.getString(note.exerciseIntensity.labelRes)
        // The minutes are split into hours and the remainder: for example, 95 gives 1 and 35. Zero
        // minutes leaves only the intensity.
        if (note.exerciseMinutes > 0) {
            exercise += " " + context.getString(R.string.exerciseDuration, note.exerciseMinutes / 60, note.exerciseMinutes % 60)
        }
        part(R.string.exercise, exercise)
    }
    if (note.hasComment()) {
        part(R.string.comment, note.comment)
    }
    // The separator is escaped as well, and it appears only between parts.
    return parts.joinToString(TextUtils.htmlEncode(context.getString(separatorRes)))
}

/** A pen dose in units; an uncertain amount (certain false) is marked as approximate. */
fun Double.formatDose(context: Context, certain: Boolean): String =
    context.getString(if (certain) R.string.penDoseUnits else R.string.penDoseUnitsUncertain, DoseFormatter.format(this))
