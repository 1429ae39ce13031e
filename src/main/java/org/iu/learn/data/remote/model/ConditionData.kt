package org.iu.learn.data.remote.model

import kd.Json
import kd.JsonClass

@JsonClass(generateAdapter = true)
data class ConditionData(
  @Json(name = "DateLessThan")
    val dateLessThan: DateLessThanData?
)
