package usecase

import javax.inject.Inject

/** The use cases of the book reader's panels. */
class ReaderUseCases @Inject constructor(val downloads: DownloadsUseCase)
