package core

import javax.inject.Inject

/** Stands for com.sydero.BuildConfig where it is injected. */
class BuildConfigWrapper @Inject constructor()
