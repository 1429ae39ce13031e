package usecase

import javax.inject.Inject

/** The use cases of the home screen. */
class HomeUseCases @Inject constructor(
    val userProfileUseCase: UserProfileUseCase,
    val courseProgressUseCase: CourseProgressUseCase,
    val homeContextUseCase: HomeContextUseCase,
    val sessionUseCase: SessionUseCase,
    val courseSectionsUseCase: CourseSectionsUseCase,
    val bookUpdatesUseCase: BookUpdatesUseCase,
    val progressUseCase: ProgressUseCase,
)
