package unnamed

import io.reactivex.Observable
import io.reactivex.functions.Function

/** Kind 9: a first name is valid when it has a non-blank character. */
class FirstNameValidator(private val kind: Int) : Function<CharSequence, Boolean> {
    override fun apply(text: CharSequence): Boolean = text.isNotBlank()
}

/** Kind 7: a last name is valid when it has a non-blank character. */
class LastNameValidator(private val kind: Int) : Function<CharSequence, Boolean> {
    override fun apply(text: CharSequence): Boolean = text.isNotBlank()
}

/** Kind 9: the date-of-birth field is valid once a date was picked into it. */
class DateOfBirthValidator(private val kind: Int) : Function<CharSequence, Boolean> {
    override fun apply(text: CharSequence): Boolean = text.isNotBlank()
}

object ValidationUtils {
    /** True while the latest value of every source is true. */
    @JvmStatic
    fun allTrue(sources: Array<Observable<Boolean>>): Observable<Boolean> =
        Observable.combineLatest(sources.toList()) { values -> values.all { it == true } }
}
