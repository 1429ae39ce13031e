package dialogs

/** A prompt the reader shows over the book. */
class ReaderPrompt
