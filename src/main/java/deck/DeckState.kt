package deck

/** A flashcard deck as the flashcards view model would hold it; the flashcards micro app keeps its decks itself. */
class DeckState
