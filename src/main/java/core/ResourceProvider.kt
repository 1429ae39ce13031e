package core

import javax.inject.Inject

/** The app's resources for view models; none of its callers reads any yet. */
class ResourceProvider @Inject constructor()
