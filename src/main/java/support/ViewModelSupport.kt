package support

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope

/** Ties work to a view model's life. */
object ViewModelSupport {
    /** The view model's own scope, cancelled when it is cleared. */
    fun bind(vm: ViewModel): CoroutineScope = vm.viewModelScope
}
