package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StreamingInformationFragment.getLatestSasException(): SasExceptionType.Record? {
    val f = Dispatchers.IO
    // The read runs on the IO dispatcher, off the caller's thread.
    return withContext(f) {
        return@withContext TokenProvider.getLastSasException(requireContext())
    }
}
