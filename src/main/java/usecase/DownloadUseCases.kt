package usecase

import javax.inject.Inject

/** The use cases of the downloads screen. */
class DownloadUseCases @Inject constructor(
    val downloadStore: DownloadStore,
    val progressUseCase: ProgressUseCase,
    val userProfileUseCase: UserProfileUseCase,
)
