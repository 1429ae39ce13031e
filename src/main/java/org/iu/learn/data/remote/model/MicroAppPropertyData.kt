/*
 * Describes a micro app's optional offline package, given as a hash and zip path.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MicroAppPropertyData(
    val offline: Offline?
) {
  @JsonClass(generateAdapter = true)
  data class Offline(
      val hash: String?,
      val zipPath: String?
  )
}
