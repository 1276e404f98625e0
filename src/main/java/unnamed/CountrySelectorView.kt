package unnamed

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.torvodor.app.core.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Shows the country the app is set up for (the configuration's country code, by its name from the
 * countryName_<code> strings; the code itself when there is no such string).
 */
class CountrySelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /** Reads the country off the main thread and shows it, in the given (screen's) coroutine context. */
    fun init(activity: Activity, coroutineContext: CoroutineContext) {
        CoroutineScope(coroutineContext).launch {
            val code = withContext(Dispatchers.IO) { App.configuration?.getString(ConfigKey.CountryCode) ?: "" }
            val id = activity.resources.getIdentifier("countryName_$code", "string", activity.packageName)
            text = if (id != 0) activity.getString(id) else code
        }
    }
}
