package xl

/** The flashcards view model's session state, which nothing reads. */
class FlashcardsSessionState
