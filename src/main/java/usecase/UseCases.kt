package usecase

import dagger.Lazy
import javax.inject.Inject

/** The app's use cases, as view models reach them. */
class UseCases @Inject constructor(
    val remoteConfigUseCase: Lazy<RemoteConfigUseCase>,
    val sessionUseCase: SessionUseCase,
    val downloadQueueUseCase: DownloadQueueUseCase,
    val userProfileUseCase: UserProfileUseCase,
    val networkStatusUseCase: NetworkStatusUseCase,
    val microAppUseCase: Lazy<MicroAppUseCase>,
    val userFeedbackUseCase: Lazy<UserFeedbackUseCase>,
    val settingsUseCase: SettingsUseCase,
    val downloadsUseCase: DownloadsUseCase,
    val forceAppUpdateUseCase: Lazy<ForceAppUpdateUseCase>,
    private val analyticsUseCase: AnalyticsUseCase,
) {
    fun analytics(): AnalyticsUseCase = analyticsUseCase
}
