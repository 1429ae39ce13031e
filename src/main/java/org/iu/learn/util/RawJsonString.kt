/*
 * Declares a Moshi JSON qualifier, kept at runtime so adapters can match it.
 */
package org.iu.learn.util

import com.squareup.moshi.JsonQualifier

@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class RawJsonString
