package presentation

import androidx.lifecycle.ViewModel
import common.ExceptionHandlerProvider
import usecase.UseCases

/** A view model that reaches the app's use cases. */
open class BaseViewModel(
    protected val useCases: UseCases,
    protected val exceptionHandlerProvider: ExceptionHandlerProvider,
) : ViewModel()
