package filter

import javax.inject.Inject

/** Filters Discovery's content; the list's filter is the search, so this holds nothing. */
class ContentFilter @Inject constructor()
