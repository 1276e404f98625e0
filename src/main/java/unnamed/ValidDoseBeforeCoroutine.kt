/*
 * Finds, on the IO dispatcher, the latest dose before a given dose on the same pen, and falls back
 * to the given dose when none qualifies. The serial number comes from the pen entity, or else from
 * the dose's own pen. The inner query maps that serial to a pen id, filters all doses by pen,
 * drops the dose itself and keeps only earlier timestamps. It then sorts the rest by time and
 * keeps doses that have an allowed type or are invalid. Any exception is logged and rethrown.
 */
package unnamed

import com.torvodor.app.database.pas.PenDoseEntity
import com.torvodor.app.database.pas.PenEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ValidDoseBeforeCoroutine(
    private val penEntity: PenEntity?,
    private val doseEntity: PenDoseEntity,
    private val database: PenDatabaseSqlLiteImpl,
) {
    suspend fun fetch(): PenDoseEntity {
        // These are the dose types that DoseAllowedFilter accepts; invalid doses pass whatever
        // their type.
        val invalidBeforeAllowed = listOf(1, 3, 4)
        val serialNumber = penEntity?.serialNumber() ?: doseEntity.pen()?.serialNumber()
        database.log("fetchValidDoseBefore()", "{serial=$serialNumber}")

        return withContext(Dispatchers.IO) {
            DoseQueryCoroutine(
                database,
                doseEntity,
                serialNumber,
                invalidBeforeAllowed
            ).query()
        }
    }

    private class DoseQueryCoroutine(
        private val database: PenDatabaseSqlLiteImpl,
        private val doseEntity: PenDoseEntity,
        private val serial: String?,
        private val allowedTypes: List<Int>,
    ) {

        class PenIdMatchFilter(private val penId: Int?): Function1<PenDoseEntity, Boolean> {
            override fun invoke(dose: PenDoseEntity): Boolean = dose.pen()?.id() == penId
        }

        class DifferentDoseFilter(private val doseEntity: PenDoseEntity): Function1<PenDoseEntity, Boolean> {
            /**
             * Drops only doseEntity itself; doses of the same type are kept.
             */
            override fun invoke(dose: PenDoseEntity): Boolean = dose != doseEntity
        }

        class DoseBeforeFilter(private val doseEntity: PenDoseEntity): Function1<PenDoseEntity, Boolean> {
            override fun invoke(dose: PenDoseEntity): Boolean = dose.timestamp() < doseEntity.timestamp()
        }

        class DoseTimeComparator: Comparator<PenDoseEntity> {
            override fun compare(leftDose: PenDoseEntity, rightDose: PenDoseEntity): Int
                    = compareValues(leftDose.timestamp(), rightDose.timestamp())
        }

        class DoseAllowedFilter(private val allowedTypes: List<Int>): Function1<PenDoseEntity, Boolean> {
            override fun invoke(dose: PenDoseEntity): Boolean = dose.isOneOf(allowedTypes) || !dose.isValid
        }

        fun query(): PenDoseEntity {
            try {
                // When no pen has this serial, penId is null, so PenIdMatchFilter keeps only doses
                // whose pen is null or has a null id.
                val penId = database.penDao.queryForAll()
                    .firstOrNull { it.serialNumber() == serial }
                    ?.id()
                    ?.also { VariableTrace.trace(it, "penId") }

                // The sort is ascending by timestamp, so lastOrNull picks the latest qualifying
                // dose; for example, earlier doses at 100, 200 and 300 yield the one at 300. When
                // none remain, doseEntity itself is returned.
                return database.penDoseDao.queryForAll()
                    .asSequence()
                    .filter(PenIdMatchFilter(penId))
                    .filter(DifferentDoseFilter(doseEntity))
                    .filter(DoseBeforeFilter(doseEntity))
                    .sortedWith(DoseTimeComparator())
                    .filter(DoseAllowedFilter(allowedTypes))
                    .toList()
                    .lastOrNull()
                    ?: doseEntity
            } catch (e: Exception) {
                Logger2.error(e)
                throw e
            }
        }

    }
}
