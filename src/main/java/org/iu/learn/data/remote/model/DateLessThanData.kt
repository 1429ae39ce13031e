package org.iu.learn.data.remote.model

import kd.Json
import kd.JsonClass

/**
 * The colon in the JSON name needs this explicit mapping to awsEpochTime.
 */
@JsonClass(generateAdapter = true)

data class DateLessThanData(


	@Json(name="AWS:EpochTime")
	val awsEpochTime: Long?
)
