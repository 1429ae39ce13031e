/*
 * Converts {"questions": [...]} to UserFeedbackQuestionsData and back. The array goes to a list
 * adapter, which decodes each element with the adapter Moshi holds for UserFeedbackQuestionData.
 * No key is required: an absent "questions" gives questions = null, and unknown keys are skipped.
 */
package org.iu.learn.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class UserFeedbackQuestionsDataJsonAdapter(moshi: Moshi) : JsonAdapter<UserFeedbackQuestionsData>() {

	private val options: JsonReader.Options = JsonReader.Options.of("questions")

	private val questionsAdapter: JsonAdapter<List<UserFeedbackQuestionsData.UserFeedbackQuestionData>> =
		moshi.adapter(
			Types.newParameterizedType(
				List::class.java,
				UserFeedbackQuestionsData.UserFeedbackQuestionData::class.java
			), emptySet(), "questions"
		)

	override fun fromJson(reader: JsonReader): UserFeedbackQuestionsData? {

		var tmpQuestions: List<UserFeedbackQuestionsData.UserFeedbackQuestionData>? = null

		reader.beginObject()

		while (reader.hasNext()) {
			when (reader.selectName(options)) {

				0 -> {
					// The result goes into a nullable local with no check, matching the nullable
					// questions property, so a JSON null here also yields questions = null.
					tmpQuestions = questionsAdapter.fromJson(reader)
				}

				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}

		reader.endObject()

		return UserFeedbackQuestionsData(questions = tmpQuestions)
	}

	override fun toJson(writer: JsonWriter, value: UserFeedbackQuestionsData?) {

		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		writer.beginObject()

		writer.name("questions")
		questionsAdapter.toJson(writer, value.questions)

		writer.endObject()
	}

	override fun toString(): String {
		return buildString(47) {
			append("GeneratedJsonAdapter(").append("UserFeedbackQuestionsData").append(')')
		}
	}
}
