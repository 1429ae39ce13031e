/*
 * Holds the state of a thumbs-rating feedback card and submits the user's rating. On creation it
 * loads the question into the state. updateState merges changes into a new UserFeedbackViewData
 * that the UI observes through state. sendFeedback gathers the token, user id and language setting
 * before calling the feedback use case. All work runs in viewModelScope under the provided
 * exception handler.
 */
package org.iu.learn.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import viewdata.UserFeedbackViewData
import viewdata.UserFeedbackViewDataMapper
import domain.FeedbackRequest
import domain.ThumbsRating
import usecase.DownloadsUseCase
import usecase.UserFeedbackUseCase
import usecase.UserProfileUseCase
import usecase.UseCases
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import common.ExceptionHandlerProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class UserFeedbackViewModel @Inject constructor(
        val userFeedbackViewDataMapper: UserFeedbackViewDataMapper,
        useCases: UseCases,
        exceptionHandlerProvider: ExceptionHandlerProvider
) : ViewModel() {
    val userProfileUseCase:UserProfileUseCase = useCases.userProfileUseCase
    val downloadsUseCase:DownloadsUseCase = useCases.downloadsUseCase
    val userFeedbackUseCase:UserFeedbackUseCase = useCases.userFeedbackUseCase.get()
    /**
     * Starts with a non-null value, and updateState only ever replaces it with another non-null
     * one, so there is always a previous state to merge into.
     */
    private val stateLiveData = MutableLiveData(
        UserFeedbackViewData()
    )
    val state: LiveData<UserFeedbackViewData> = stateLiveData
    private val exceptionHandler = exceptionHandlerProvider.create(
        null
    )

    init {
        // The card asks the backend's thumbs-rating question.
        viewModelScope.launch(exceptionHandler) {
            userFeedbackUseCase.question()?.let { updateState(title = it.title, question = it.question) }
        }
    }

    /**
     * A null argument keeps the current value, so this method cannot reset a field back to null.
     * Example: updateState(rating = THUMBS_DOWN) on a state titled "A" gives title "A", rating
     * THUMBS_DOWN and every other field unchanged.
     */
    fun updateState(title:String?=null,question:String?=null,optionE:Boolean?=null,optionD:Boolean?=null, optionF:Boolean?=null, optionG: Boolean?=null, rating: ThumbsRating?=null, currentFeedbackText:String?=null){
        stateLiveData.value?.let {
            stateLiveData.value = UserFeedbackViewData(
                title=title ?: it.title,
                question = question ?: it.question,
                optionE=optionE ?: it.optionE,
                optionD=optionD ?: it.optionD,
                optionF=optionF ?: it.optionF,
                optionG=optionG ?: it.optionG,
                rating=rating ?: it.rating,
                currentFeedbackText = currentFeedbackText
                    ?: it.currentFeedbackText
            )
        }
    }

    /**
     * Sends again only a stored neutral or down rating, without the typed feedback text; any other
     * stored rating does nothing, and no stored rating sends a request with every optional field
     * null.
     */
    fun resendFeedback(){
        stateLiveData.value?.rating?.let {
            when (it) {
                ThumbsRating.THUMBS_NEUTRAL -> sendFeedback(ThumbsRating.THUMBS_NEUTRAL)
                ThumbsRating.THUMBS_DOWN -> sendFeedback(ThumbsRating.THUMBS_DOWN)
                else -> {}
            }
        } ?: kotlin.run {
            sendFeedback()
        }
    }

    /**
     * Takes the first value of the token, user and settings flows. If the token, profile or user
     * id is null, nothing is submitted and no error is raised. Each call launches its own
     * coroutine.
     */
    fun sendFeedback(rating:ThumbsRating?=null,feedbackText: String?=null,feedbackCard:Boolean?=null){
        viewModelScope.launch(exceptionHandler) {
            downloadsUseCase.repository.token
                    .first()?.let { token ->
                        userProfileUseCase.observeUser().first()?.let { userProfile ->
                            userProfile.id?.let { userId ->
                                downloadsUseCase.repository.observeSettings().first().let { settings ->
                                    userFeedbackUseCase.submit(
                                        userId,
                                        token,
                                        FeedbackRequest(
                                            "iu-thumbsrating",
                                            rating,
                                            feedbackText,
                                            feedbackCard,
                                            settings.language
                                        )
                                    )
                                }
                            }
                        }
                    }
        }
    }

}
