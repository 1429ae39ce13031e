package xl

/** The type of the flashcards view model's session state, which nothing reads; its members are unknown. */
class w1_2
