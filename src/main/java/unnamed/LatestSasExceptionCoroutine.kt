/*
 * Reads the last recorded SasException record for the fragment's context on the IO dispatcher;
 * requireContext throws if the fragment is detached.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StreamingInformationFragment.getLatestSasException(): SasExceptionType.Record? {
    return withContext(Dispatchers.IO) {
        return@withContext TokenProvider.getLastSasException(requireContext())
    }
}
