package unnamed

import com.freestylelibre.penabstractionservice.constants.PenDoseErrors

/** Turns the errors a pen reported (constants or their names) into the first known dose error. */
object PenErrorMapper {
    @JvmStatic
    fun toPenDoseErrors(result: List<Any>): PenDoseErrors? =
        result.firstNotNullOfOrNull { error ->
            error as? PenDoseErrors ?: PenDoseErrors.values().firstOrNull { it.name == error.toString() }
        }
}
