package org.iu.learn.data.remote.model

import kd.Json
import kd.JsonClass

@JsonClass(generateAdapter = true)
data class CloudFrontData(
  @Json(name = "Statement")
    val statement: List<StatementData>?
)
