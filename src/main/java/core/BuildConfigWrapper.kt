/*
 * Reads the generated BuildConfig constants once, when it is constructed, and exposes them as
 * plain properties.
 */
package core

import com.sydero.BuildConfig
import javax.inject.Inject

/** Stands for com.sydero.BuildConfig in view models: the build's flavor and version. */
class BuildConfigWrapper @Inject constructor() {
    val flavor: String = BuildConfig.FLAVOR
    val versionName: String = BuildConfig.VERSION_NAME
    val versionCode: Int = BuildConfig.VERSION_CODE
}
