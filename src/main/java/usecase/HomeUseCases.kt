package usecase

import javax.inject.Inject

/** The use cases of the home screen. */
class HomeUseCases @Inject constructor(
    val userStateProvider: UserProfileUseCase,
    val courseProgressUseCase: CourseProgressUseCase,
    val homeContextUseCase: HomeContextUseCase,
    val contextActionHandler: SessionUseCase,
    val courseSectionsUseCase: CourseSectionsUseCase,
    val bookUpdatesUseCase: BookUpdatesUseCase,
    val progressUseCase: ProgressUseCase,
)
