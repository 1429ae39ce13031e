package content

import javax.inject.Inject

/** Discovery's content; the view model reaches it through its use cases, so this holds nothing. */
class ContentRepository @Inject constructor()
