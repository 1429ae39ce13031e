/*
 * Gathers the app's use cases, repositories and stores into one injected object, so a view model
 * takes a single dependency and reaches the rest through it. Dependencies wrapped in dagger.Lazy
 * are not built when UseCases is built; each is created on its first get() and kept by that Lazy.
 * Some fields are private and are reached only through accessor functions, which hand back the
 * injected instance unchanged.
 */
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
    val courseRepository: CourseRepository,
    val courseLoader: CourseLoader,
    val currentCourseSource: CurrentCourseSource,
    val progressStore: ProgressStore,
    val resourceStore: ResourceStore,
    val learn: LearnUseCase,
    val media: MediaUseCase,
    val listen: ListenUseCase,
    private val progress: ProgressUseCase,
    private val readingList: ReadingListUseCase,
    private val courses: CoursesUseCase,
    private val search: SearchUseCase,
    private val bookmarks: BookmarkUseCase,
    private val history: HistoryUseCase,
    private val filters: FilterUseCase,
    val bookUseCase: BookUseCase,
    val bookMigrationDisplayUseCase: Lazy<BookMigrationDisplayUseCase>,
    private val assessmentUseCase: AssessmentUseCase,
    val sourceUseCase: SourceUseCase,
) {
    /**
     * Each accessor below returns the same injected instance on every call and builds or caches
     * nothing of its own.
     */
    fun analytics(): AnalyticsUseCase = analyticsUseCase

    fun progressUseCase(): ProgressUseCase = progress

    fun readingListUseCase(): ReadingListUseCase = readingList

    fun coursesUseCase(): CoursesUseCase = courses

    fun searchUseCase(): SearchUseCase = search

    fun bookmarkUseCase(): BookmarkUseCase = bookmarks

    fun historyUseCase(): HistoryUseCase = history

    fun filterUseCase(): FilterUseCase = filters

    fun provideAssessmentUseCase(): AssessmentUseCase = assessmentUseCase
}
