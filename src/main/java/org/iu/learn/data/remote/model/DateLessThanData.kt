/*
 * Wraps one nullable Long read from a JSON key that contains a colon.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)

data class DateLessThanData(


	@Json(name="AWS:EpochTime")
	val awsEpochTime: Long?
)
