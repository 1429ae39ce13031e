/*
 * Reads and writes one feedback question, a JSON object whose id, title and question strings are
 * all required. A key that is present with a JSON null is rejected as soon as it is read. An
 * absent key can only be detected after endObject, when the missing-property checks run. Both
 * cases throw Moshi's JsonDataException, with a message that names the property and the reader's
 * path.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class UserFeedbackQuestionsData_UserFeedbackQuestionDataJsonAdapter(moshi: Moshi) :
	JsonAdapter<UserFeedbackQuestionsData.UserFeedbackQuestionData>() {

	private val options: JsonReader.Options = JsonReader.Options.of(
		"id",
		"title",
		"question"
	)

	/**
	 * One String adapter serves all three properties.
	 */
	private val stringAdapter: JsonAdapter<String> = moshi.adapter(
		String::class.java,
		emptySet(), "id"
	)

	override fun fromJson(reader: JsonReader): UserFeedbackQuestionsData.UserFeedbackQuestionData? {

		var tmpId: String? = null
		var tmpTitle: String? = null
		var tmpQuestion: String? = null

		reader.beginObject()

		while (reader.hasNext()) {
			when (reader.selectName(options)) {

				0 -> {
					// The elvis throw makes a null value fail here, so it never reaches the
					// missing-property check below, which would describe it as absent.
					tmpId = stringAdapter.fromJson(reader)
							?: throw unexpectedNull("id", "id", reader)
				}

				1 -> {
					tmpTitle = stringAdapter.fromJson(reader)
							?: throw unexpectedNull("title", "title", reader)
				}

				2 -> {
					tmpQuestion = stringAdapter.fromJson(reader)
							?: throw unexpectedNull("question", "question", reader)
				}

				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}

		reader.endObject()

		// The checks run in declaration order, so {"title":"t"} reports id as missing first, even
		// though question is absent too.
		if (tmpId == null) {
			throw missingProperty("id", "id", reader)
		}
		if (tmpTitle == null) {
			throw missingProperty("title", "title", reader)
		}
		if (tmpQuestion == null) {
			throw missingProperty("question", "question", reader)
		}

		return UserFeedbackQuestionsData.UserFeedbackQuestionData(
			id = tmpId,
			title = tmpTitle,
			question = tmpQuestion
		)
	}

	override fun toJson(writer: JsonWriter, value: UserFeedbackQuestionsData.UserFeedbackQuestionData?) {

		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		writer.beginObject()

		writer.name("id")
		stringAdapter.toJson(writer, value.id)

		writer.name("title")
		stringAdapter.toJson(writer, value.title)

		writer.name("question")
		stringAdapter.toJson(writer, value.question)

		writer.endObject()
	}

	override fun toString(): String {
		return buildString(72) {
			append("GeneratedJsonAdapter(").append("UserFeedbackQuestionsData.UserFeedbackQuestionData")
				.append(')')
		}
	}
}
