package core

import javax.inject.Inject

/** Stands for com.sydero.BuildConfig in view models; none of its callers reads a field yet. */
class BuildConfigWrapper @Inject constructor()
