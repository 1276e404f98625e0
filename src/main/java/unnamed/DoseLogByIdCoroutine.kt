/*
 * Looks up one dose log by dose id and pen index on the IO dispatcher, with entry and exit log
 * lines around the query.
 */
package unnamed

import com.freestylelibre.penabstractionservice.nfc.results.PenDose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PenDatabaseSqlLiteImpl.getDoseLogByDoseId(doseId: Long, penIndex: Int): PenDose? {
    PenDatabaseSqlLiteImpl.logEnter("getDoseLogById()", "{id=${doseId}}")

    withContext(Dispatchers.IO) {
        val queryBuilder = doseDao.queryBuilder().where().eq("doseId", doseId)
        val entity = queryBuilder.and().eq("pen", penIndex).queryForFirst()
        // No matching row gives null, while a row that fails isValid throws PenDatabaseException
        // with code 1, which also skips the exit log.
        return@withContext if (entity != null) {
            if (entity.isValid()) {
                entity.toPenDose()
            } else {
                throw PenDatabaseException(ThemeColorHelper.formatKey("Invalid row for id ", doseId), 1)
            }
        } else {
            null
        }
    }.let { result ->
        PenDatabaseSqlLiteImpl.logExit("getDoseLogById()", "{echoPenDose=${result}}")
        return result
    }
}
