package unnamed

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.Button
import com.freestylelibre.app.es.R
import com.torvodor.app.database.NoteEntity
import com.torvodor.app.database.pas.PenDoseEntity
import com.torvodor.app.ui.notes.NotesEntryActivity
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** A spinner adapter of enum values shown by their labels; the position is the ordinal. */
open class LabelledEnumAdapter<T : Enum<T>>(context: Context, values: Array<T>, label: (T) -> Int) :
    ArrayAdapter<T>(context, android.R.layout.simple_spinner_item, values.toList()) {
    private val labels = values.map { context.getString(label(it)) }

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun getView(position: Int, convertView: android.view.View?, parent: android.view.ViewGroup): android.view.View =
        super.getView(position, convertView, parent).also { (it as? android.widget.TextView)?.text = labels[position] }

    override fun getDropDownView(position: Int, convertView: android.view.View?, parent: android.view.ViewGroup): android.view.View =
        super.getDropDownView(position, convertView, parent).also { (it as? android.widget.TextView)?.text = labels[position] }
}

class FoodTypeAdapter(context: Context, activity: NotesEntryActivity) :
    LabelledEnumAdapter<FoodType>(context, FoodType.values(), { it.labelRes })

class ExerciseIntensityAdapter(context: Context, activity: NotesEntryActivity) :
    LabelledEnumAdapter<ExerciseIntensity>(context, ExerciseIntensity.values(), { it.labelRes })

class DoseTypeAdapter(context: Context, activity: NotesEntryActivity) :
    LabelledEnumAdapter<DoseType>(context, DoseType.values(), { it.labelRes })

/** Saves the note shown in the note entry screen, as its done button does. */
class SaveNoteAction(private val activity: NotesEntryActivity, private val note: NoteEntity) :
    (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        Observable.create<Any>(DelegatingCallback(activity, NoteResult(101, note)))
            .subscribe({ }, { error -> Logger2.error(error, "Error saving the note") })
    }
}

/** Closes the activity (action 4: leave without saving). */
class ActivityActions(private val activity: android.app.Activity, private val action: Int) :
    (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.finish()
    }
}

/**
 * Wires a shown dialog's two buttons (the app's dialog layout, else the dialog's own) to the
 * positive and negative actions.
 */
class DialogListeners(
    private val positive: ((DialogInterface, Int) -> Unit)?,
    private val negative: ((DialogInterface, Int) -> Unit)?
) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        val accept: Button? = dialog.findViewById(R.id.ll_alertDialog_accept) ?: dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        val decline: Button? = dialog.findViewById(R.id.ll_alertDialog_cancel) ?: dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        accept?.setOnClickListener { positive?.invoke(dialog, DialogInterface.BUTTON_POSITIVE) ?: dialog.dismiss() }
        decline?.setOnClickListener { negative?.invoke(dialog, DialogInterface.BUTTON_NEGATIVE) ?: dialog.dismiss() }
    }
}

object CommonUtils {
    @JvmStatic
    fun dispose(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) disposable.dispose()
    }

    /** A number typed with '.', ',' or the Arabic decimal separator; null when it isn't one. */
    @JvmStatic
    fun parseDouble(text: String?): Double? =
        text?.trim()?.replace(',', '.')?.replace('\u066b', '.')?.takeIf { it.isNotEmpty() }?.toDoubleOrNull()
}

object PenTypes {
    /** Name of a pen dose's insulin type. */
    @JvmStatic
    fun getName(context: Context, insulinType: Int): String = context.getString(
        when (insulinType) {
            PenDoseEntity.INSULIN_RAPID_ACTING -> R.string.rapidActingInsulin
            PenDoseEntity.INSULIN_LONG_ACTING -> R.string.longActingInsulin
            else -> R.string.insulin
        }
    )
}

object DoseTitles {
    /** Header of a pen dose note: the units, or "--" units when the pen reported an error. */
    @JvmStatic
    fun getTitle(units: Float, context: Context, hasError: Boolean): SpannableString = SpannableString(
        if (hasError) "-- " + context.getString(R.string.units_novo)
        else context.getString(R.string.insulinUnitsAmount, DoseFormatter.format(units.toDouble()))
    )
}

/** Keeps a number field to one decimal separator: a second one typed is removed. */
class NumberInputWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        var seen = false
        var i = 0
        while (i < s.length) {
            val c = s[i]
            if (c == '.' || c == ',' || c == '\u066b') {
                if (seen) {
                    s.delete(i, i + 1)
                    continue
                }
                seen = true
            }
            i++
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
