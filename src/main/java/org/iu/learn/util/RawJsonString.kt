package org.iu.learn.util

import com.squareup.moshi.JsonQualifier as Qualifier

/**
 * Runtime retention keeps this qualifier readable through reflection while the app runs.
 */
@Retention(AnnotationRetention.RUNTIME)
@Qualifier
annotation class RawJsonString
