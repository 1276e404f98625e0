package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.torvodor.app.insulinpens.models.InsulinType
import com.torvodor.app.insulinpens.models.Pen
import com.torvodor.app.insulinpens.models.PenInfo
import kotlinx.coroutines.CoroutineScope

/** The pen models offered by the first step of the set-up wizard, and the insulin types. */
class PenSelectionViewModel(private val context: Context?) : ViewModel() {
    /** The pen models the app can set up. */
    fun listData(): List<Pen> {
        val context = context ?: return emptyList()
        return PenInfo.PenModel.entries.map { it.toPenInfo(context) }
    }

    fun loadInsulinTypes(): List<InsulinType> = InsulinType.Catalog.load(context).types
}

class PenSelectionViewModelFactory(private val context: Context?) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PenSelectionViewModel(context?.applicationContext) as T
}

/** The scan step: the pen to hold to the phone and what to do. */
class ScanViewModel : ViewModel() {
    val scope: CoroutineScope get() = viewModelScope
    val penImage = MutableLiveData<Drawable?>()
    val instructions = MutableLiveData<String>()

    class Factory(private val context: Context) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ScanViewModel() as T
    }
}

/** The scan result step: the pen read (serial number), its model name and picture. */
class ScanResultViewModel : ViewModel() {
    val scope: CoroutineScope get() = viewModelScope
    val penId = MutableLiveData<String?>()
    val penName = MutableLiveData<String?>()
    val penIcon = MutableLiveData<Drawable?>()

    class Factory(private val context: Context) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ScanResultViewModel() as T
    }
}

/** The last step of the wizard: the picture of the pen set up and what is said about it. */
class SetupCompleteViewModel : ViewModel() {
    val drawables = MutableLiveData<Drawable?>()
    val message = MutableLiveData<String?>()
}

class SetupCompleteViewModelFactory(private val context: Context?) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SetupCompleteViewModel() as T
}

/** The pen data-sharing consent screen's work runs in its scope. */
class IPAgreementViewModel : ViewModel() {
    val scope: CoroutineScope get() = viewModelScope
}

class IPAgreementViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = IPAgreementViewModel() as T
}
