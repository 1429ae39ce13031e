/*
 * Converts UserFeedbackResponseData to and from a JSON object with seven keys. questionId, client,
 * language and programFamilies are required, while rating, feedbackText and contactMe may be
 * absent or null. Each required key is checked twice: a JSON null throws while reading, and an
 * absent key throws after endObject. toJson writes all seven keys in declaration order and refuses
 * a null value.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class UserFeedbackResponseDataJsonAdapter(moshi: Moshi) : JsonAdapter<UserFeedbackResponseData>() {

	private val options: JsonReader.Options = JsonReader.Options.of(
		"questionId",
		"rating",
		"client",
		"feedbackText",
		"contactMe",
		"language",
		"programFamilies"
	)

	/**
	 * Reused for client and language, the other two required strings; feedbackText has its own
	 * String adapter.
	 */
	private val questionIdAdapter: JsonAdapter<String> = moshi.adapter(
		String::class.java,
		emptySet(), "questionId"
	)

	/**
	 * Uses the boxed Integer so a null or missing rating becomes null; a number that is not an
	 * exact int, such as 4.5, makes Moshi's int reading fail.
	 */
	private val ratingAdapter: JsonAdapter<Int> = moshi.adapter(
		Int::class.javaObjectType,
		emptySet(), "rating"
	)

	private val feedbackTextAdapter: JsonAdapter<String> = moshi.adapter(
		String::class.java,
		emptySet(), "feedbackText"
	)

	private val contactMeAdapter: JsonAdapter<Boolean> = moshi.adapter(
		Boolean::class.javaObjectType,
		emptySet(), "contactMe"
	)

	/**
	 * Reads a JSON array of strings; an empty array is accepted, because only an absent or null
	 * value is rejected.
	 */
	private val programFamiliesAdapter: JsonAdapter<List<String>> = moshi.adapter(
		Types.newParameterizedType(List::class.java, String::class.java),
		emptySet(), "programFamilies"
	)

	override fun fromJson(reader: JsonReader): UserFeedbackResponseData? {

		var tmpQuestionId: String? = null
		var tmpRating: Int? = null
		var tmpClient: String? = null
		var tmpFeedbackText: String? = null
		var tmpContactMe: Boolean? = null
		var tmpLanguage: String? = null
		var tmpProgramFamilies: List<String>? = null

		reader.beginObject()

		while (reader.hasNext()) {
			// The indices follow the Options.of order: 0 questionId, 1 rating, 2 client, 3
			// feedbackText, 4 contactMe, 5 language, 6 programFamilies.
			when (reader.selectName(options)) {

				0 -> {
					tmpQuestionId = questionIdAdapter.fromJson(reader)
							?: throw unexpectedNull("questionId", "questionId", reader)
				}

				1 -> {
					// There is no null check here, so "rating": null leaves tmpRating null, the
					// same as leaving the key out.
					tmpRating = ratingAdapter.fromJson(reader)
				}

				2 -> {
					tmpClient = questionIdAdapter.fromJson(reader)
							?: throw unexpectedNull("client", "client", reader)
				}

				3 -> {
					tmpFeedbackText = feedbackTextAdapter.fromJson(reader)
				}

				4 -> {
					tmpContactMe = contactMeAdapter.fromJson(reader)
				}

				5 -> {
					tmpLanguage = questionIdAdapter.fromJson(reader)
							?: throw unexpectedNull("language", "language", reader)
				}

				6 -> {
					tmpProgramFamilies = programFamiliesAdapter.fromJson(reader)
							?: throw unexpectedNull(
								"programFamilies", "programFamilies",
								reader
							)
				}

				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}

		reader.endObject()

		// These checks run only after the whole object is consumed, because a required key may
		// come last. For {"questionId":"q","client":"c","language":"en"}, the first three checks
		// pass and the one for programFamilies throws.
		if (tmpQuestionId == null) {
			throw missingProperty("questionId", "questionId", reader)
		}
		if (tmpClient == null) {
			throw missingProperty("client", "client", reader)
		}
		if (tmpLanguage == null) {
			throw missingProperty("language", "language", reader)
		}
		if (tmpProgramFamilies == null) {
			throw missingProperty("programFamilies", "programFamilies", reader)
		}

		return UserFeedbackResponseData(
			questionId = tmpQuestionId,
			rating = tmpRating,
			client = tmpClient,
			feedbackText = tmpFeedbackText,
			contactMe = tmpContactMe,
			language = tmpLanguage,
			programFamilies = tmpProgramFamilies
		)
	}

	override fun toJson(writer: JsonWriter, value: UserFeedbackResponseData?) {

		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		// Optional nulls are handed to their adapters unchanged; whether they show up in the
		// output depends on the writer's serializeNulls setting.
		writer.beginObject()

		writer.name("questionId")
		questionIdAdapter.toJson(writer, value.questionId)

		writer.name("rating")
		ratingAdapter.toJson(writer, value.rating)

		writer.name("client")
		questionIdAdapter.toJson(writer, value.client)

		writer.name("feedbackText")
		feedbackTextAdapter.toJson(writer, value.feedbackText)

		writer.name("contactMe")
		contactMeAdapter.toJson(writer, value.contactMe)

		writer.name("language")
		questionIdAdapter.toJson(writer, value.language)

		writer.name("programFamilies")
		programFamiliesAdapter.toJson(writer, value.programFamilies)

		writer.endObject()
	}

	override fun toString(): String {
		return buildString(46) {
			append("GeneratedJsonAdapter(").append("UserFeedbackResponseData").append(')')
		}
	}
}
