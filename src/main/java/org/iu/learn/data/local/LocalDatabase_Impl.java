/*
 * Defines a local SQL schema of twelve application tables, checks a database against it, and hands
 * out lazily created DAO objects. Method e wraps an anonymous callback in an s_2. Its a method
 * sends one CREATE TABLE IF NOT EXISTS per table, plus a master table and its row, to _db. Its b
 * method compares each table's expected description with the one d_2.a yields. Methods d, h, g and
 * f supply the table-name list, a DAO map, an empty set and six migration objects. The SQL in a,
 * the column maps in b and the names in d must change together.
 */
package org.iu.learn.data.local;

import android.content.Context;

import dao.AssessmentAnswerDao;
import dao.AssessmentAnswerDao_Impl;
import dao.AssessmentDao;
import dao.AssessmentDao_Impl;
import dao.BookAnchorDao;
import dao.BookAnchorDao_Impl;
import dao.BookDao;
import dao.BookDao_Impl;
import dao.ContextDao;
import dao.ContextDao_Impl;
import dao.CourseDetailsDao;
import dao.CourseDetailsDao_Impl;
import dao.CourseVideoDao;
import dao.CourseVideoDao_Impl;
import dao.FeedbackDao;
import dao.FeedbackDao_Impl;
import dao.ReadingListDao;
import dao.ReadingListDao_Impl;
import dao.UserAudioDao;
import dao.UserAudioDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import q4.f_2;
import q4.k_2;
import q4.s_2;

import s4.d_2;

import migration.FifthMigration;
import migration.FourthMigration;
import migration.SecondMigration;
import migration.SharedMigration;

/**
 * Final subclass of LocalDatabase that overrides e, d, h, g and f and implements the ten DAO
 * getters. Each DAO field below starts null and is assigned by its getter, which creates at most
 * one object for it.
 */
public final class LocalDatabase_Impl extends LocalDatabase {
  /**
   * Cached AssessmentDao_Impl for getAssessmentDao. It is volatile so that a thread seeing it
   * non-null without taking the lock also sees the fully constructed object, which the getter's
   * unsynchronized first check relies on.
   */
  public volatile AssessmentDao_Impl _assessmentDao;

  /**
   * Cached object returned by getAssessmentAnswerDao, set on first use under the lock on this
   * instance.
   */
  public volatile AssessmentAnswerDao_Impl _assessmentAnswerDao;

  /**
   * Cached object returned by getBookDao, set on first use under the lock on this instance.
   */
  public volatile BookDao_Impl _bookDao;

  /**
   * Cached object returned by getReadingListDao, set on first use under the lock on this instance.
   */
  public volatile ReadingListDao_Impl _readingListDao;

  /**
   * Cached object returned by getContextDao, set on first use under the lock on this instance.
   */
  public volatile ContextDao_Impl _contextDao;

  /**
   * Cached object returned by getUserAudioDao, set on first use under the lock on this instance.
   */
  public volatile UserAudioDao_Impl _userAudioDao;

  /**
   * Cached object returned by getFeedbackDao, set on first use under the lock on this instance.
   */
  public volatile FeedbackDao_Impl _feedbackDao;

  /**
   * Cached object returned by getBookAnchorDao, set on first use under the lock on this instance.
   */
  public volatile BookAnchorDao_Impl _bookAnchorDao;

  /**
   * Cached object returned by getCourseDetailsDao, set on first use under the lock on this
   * instance.
   */
  public volatile CourseDetailsDao_Impl _courseDetailsDao;

  /**
   * Cached object returned by getCourseVideoDao, set on first use under the lock on this instance.
   */
  public volatile CourseVideoDao_Impl _courseVideoDao;

  /**
   * Builds the schema callback and wraps it in an s_2, then returns a v4.b_2 made from the
   * configuration's context, configuration.c, that s_2 and false. If configuration.b is null it
   * throws IllegalArgumentException after the s_2 is built but before any v4.b_2 exists.
   */
  @Override
  public final u4.b_2 e(final f_2 configuration) {
    // The anonymous s_2.a_2 carries the two schema steps: a issues the table definitions and b
    // checks existing tables against the expected layout. Both must describe exactly the same
    // tables and columns.
    final s_2 _openHelperDelegate = new s_2(configuration, new s_2.a_2() {
      @Override
      public final void a(final v4.a_2 _db) {
        // One row per (user_id, id) pair. source_id, type and in_progress are required, while
        // latest_question, best_score and max_score may be null, matching the false flags given
        // for them in b.
        _db.t("CREATE TABLE IF NOT EXISTS `assessment` (`user_id` TEXT NOT NULL, `id` TEXT NOT NULL, `source_id` TEXT NOT NULL, `type` TEXT NOT NULL, `in_progress` INTEGER NOT NULL, `latest_question` INTEGER, `best_score` INTEGER, `max_score` INTEGER, PRIMARY KEY(`user_id`, `id`))");
        // started_at is part of the four-column key. The same question of the same assessment for
        // the same user can therefore be stored several times, as long as each row has a different
        // started_at value.
        _db.t("CREATE TABLE IF NOT EXISTS `assessment_answer` (`user_id` TEXT NOT NULL, `assessment_id` TEXT NOT NULL, `question_id` INTEGER NOT NULL, `question_type` TEXT NOT NULL, `started_at` TEXT NOT NULL, `finished_at` TEXT NOT NULL, `score` INTEGER NOT NULL, `max_score` INTEGER NOT NULL, `is_last_question` INTEGER NOT NULL, `raw_value` TEXT NOT NULL, `origin` TEXT NOT NULL, PRIMARY KEY(`user_id`, `assessment_id`, `question_id`, `started_at`))");
        // Keyed on content_id alone, so source_id may repeat across rows. The optional columns,
        // such as the download paths, sizes and audio_information_* fields, are exactly those
        // without NOT NULL, and b must mark exactly those as nullable.
        _db.t("CREATE TABLE IF NOT EXISTS `book` (`area_of_competence` TEXT, `assessment_zip_url` TEXT, `author` TEXT NOT NULL, `book_language` TEXT NOT NULL, `content_id` TEXT NOT NULL, `content_version` TEXT NOT NULL, `course_codes` TEXT NOT NULL, `cover_image_url` TEXT NOT NULL, `created_at` TEXT NOT NULL, `learning_objectives` TEXT, `lecture_name` TEXT NOT NULL, `mef_converter_version` TEXT, `module_director_description` TEXT, `module_director_image_url` TEXT, `module_director_name` TEXT, `number_of_quizzes` INTEGER, `number_of_units` INTEGER, `renderer_version` TEXT NOT NULL, `rendering_content_url` TEXT NOT NULL, `rendering_created_at` TEXT NOT NULL, `rendering_type` TEXT NOT NULL, `rendering_version` TEXT NOT NULL, `rendering_source_url` TEXT NOT NULL, `rendering_url` TEXT NOT NULL, `source_cover_image_path` TEXT NOT NULL, `source_id` TEXT NOT NULL, `subtitle` TEXT NOT NULL, `table_of_contents` TEXT NOT NULL, `title` TEXT NOT NULL, `updated_at` TEXT NOT NULL, `video_keywords` TEXT, `interactive_book_download_path` TEXT, `interactive_book_space_in_bytes` INTEGER, `quiz_download_path` TEXT, `quiz_space_in_bytes` INTEGER, `audio_information_source_id` TEXT, `audio_information_thumbnail_url` TEXT, `audio_information_thumbnail_path` TEXT, `audio_information_thumbnail_size` INTEGER, `audio_information_title` TEXT, `audio_information_audios` TEXT, PRIMARY KEY(`content_id`))");
        // Anchors are keyed by source_id, user_id and id together. book_location_percentage is the
        // only REAL column in the schema and is required, while the unit and cycle indexes may be
        // null.
        _db.t("CREATE TABLE IF NOT EXISTS `book_anchor` (`source_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `id` TEXT NOT NULL, `category` TEXT, `note` TEXT, `type` TEXT NOT NULL, `updated_at` TEXT NOT NULL, `sync_state` TEXT NOT NULL, `book_location_unit_index` INTEGER, `book_location_cycle_index` INTEGER, `book_location_percentage` REAL NOT NULL, `book_selection_content` TEXT NOT NULL, `book_selection_type` TEXT NOT NULL, `book_data_payload` TEXT NOT NULL, `book_data_rendering_version` TEXT NOT NULL, PRIMARY KEY(`source_id`, `user_id`, `id`))");
        // `index` is quoted with backticks because INDEX is an SQL keyword. It is part of the key,
        // so one user can have several rows for the same program_id that differ only in index.
        _db.t("CREATE TABLE IF NOT EXISTS `context` (`user_id` TEXT NOT NULL, `program_id` INTEGER NOT NULL, `index` INTEGER NOT NULL, `program_code` TEXT NOT NULL, `program_name` TEXT NOT NULL, `program_degree` TEXT NOT NULL, `program_type` TEXT NOT NULL, PRIMARY KEY(`user_id`, `program_id`, `index`))");
        // Course rows use a four-column key of user_id, id, program_id and index. The mixed-case
        // column thumbnailUrl must be spelled identically in b.
        _db.t("CREATE TABLE IF NOT EXISTS `course` (`user_id` TEXT NOT NULL, `id` INTEGER NOT NULL, `program_id` INTEGER NOT NULL, `index` INTEGER NOT NULL, `code` TEXT NOT NULL, `name` TEXT NOT NULL, `workload_unit` TEXT NOT NULL, `workload_value` TEXT NOT NULL, `progress` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, PRIMARY KEY(`user_id`, `id`, `program_id`, `index`))");
        // One row per course_code. The six *_count columns are required integers, so a writer must
        // supply 0 rather than null for a course with none of an item.
        _db.t("CREATE TABLE IF NOT EXISTS `course_details` (`course_code` TEXT NOT NULL, `source_id` TEXT NOT NULL, `title` TEXT NOT NULL, `image_Url` TEXT NOT NULL, `module_director_description` TEXT, `module_director_image_url` TEXT, `module_director_name` TEXT, `table_of_contents` TEXT NOT NULL, `area_of_competence` TEXT, `learning_objectives` TEXT, `video_count` INTEGER NOT NULL, `quiz_count` INTEGER NOT NULL, `unit_count` INTEGER NOT NULL, `book_count` INTEGER NOT NULL, `self_assessment_count` INTEGER NOT NULL, `audio_count` INTEGER NOT NULL, PRIMARY KEY(`course_code`))");
        // The key is user_id alone, so the table holds at most one feedback row per user, whatever
        // question_id that row carries.
        _db.t("CREATE TABLE IF NOT EXISTS `user_feedback` (`user_id` TEXT NOT NULL, `question_id` TEXT NOT NULL, `rating` INTEGER, `feedback_text` TEXT, `contact_me` INTEGER, `language` TEXT NOT NULL, PRIMARY KEY(`user_id`))");
        // Playback position is stored per user, source, unit and cycle. last_playback_in_seconds
        // is an INTEGER, so positions are kept at whole-second resolution.
        _db.t("CREATE TABLE IF NOT EXISTS `user_audio` (`user_id` TEXT NOT NULL, `source_id` TEXT NOT NULL, `unit_id` TEXT NOT NULL, `cycle_id` TEXT NOT NULL, `last_playback_in_seconds` INTEGER NOT NULL, `is_last_playing_cycle` INTEGER NOT NULL, PRIMARY KEY(`user_id`, `source_id`, `unit_id`, `cycle_id`))");
        // One reading-list row per (source_id, user_id), and sync_state is required on every row.
        _db.t("CREATE TABLE IF NOT EXISTS `reading_list` (`source_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `cover_image_url` TEXT NOT NULL, `title` TEXT NOT NULL, `sync_state` TEXT NOT NULL, PRIMARY KEY(`source_id`, `user_id`))");
        // Video rows are keyed by course_code, playlist id and video id, so one video id may
        // appear under several playlists or courses. The *_file columns may be null, but their
        // *_space_in_bytes companions are NOT NULL, so a number must always be written for them.
        _db.t("CREATE TABLE IF NOT EXISTS `course_video_local_data` (`course_code` TEXT NOT NULL, `artist_name` TEXT NOT NULL, `is_intro_cast_video` INTEGER NOT NULL, `playlist_kaltura_id` TEXT NOT NULL, `playlist_name` TEXT NOT NULL, `playlist_video_count` INTEGER NOT NULL, `playlist_index` INTEGER NOT NULL, `video_kaltura_id` TEXT NOT NULL, `video_name` TEXT NOT NULL, `video_description` TEXT, `video_duration_in_milliseconds` INTEGER NOT NULL, `video_splash_image_url` TEXT NOT NULL, `video_splash_image_file` TEXT, `video_splash_image_file_space_in_bytes` INTEGER NOT NULL, `video_thumbnail_url` TEXT NOT NULL, `video_thumbnail_file` TEXT, `video_thumbnail_file_space_in_bytes` INTEGER NOT NULL, `video_type` TEXT NOT NULL, `video_data_url` TEXT NOT NULL, `video_index` INTEGER NOT NULL, `video_space_in_bytes` INTEGER NOT NULL, PRIMARY KEY(`course_code`, `playlist_kaltura_id`, `video_kaltura_id`))");
        // Keyed on book_source_id and user_id, so only one book_render_version is kept per book
        // and user.
        _db.t("CREATE TABLE IF NOT EXISTS `book_migration_display` (`book_source_id` TEXT NOT NULL, `book_render_version` TEXT NOT NULL, `user_id` TEXT NOT NULL, PRIMARY KEY(`book_source_id`, `user_id`))");
        // Created after all application tables. It has an integer id primary key and a nullable
        // identity_hash text column.
        _db.t("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the primary-key id means that re-running this statement overwrites
        // the existing row instead of adding a second one or failing on the key.
        _db.t("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a46e68c85909976c8eabdd07664a64bf')");
      }

      // Checks each of the twelve tables in the order a creates them. For each table it builds the
      // expected description, gets the one d_2.a returns for _db and that table name, and returns
      // at the first inequality. That return carries false and a message naming the table, its
      // model class and both descriptions. Only when all twelve compare equal does it return null
      // with true. A difference in a later table is not reported while an earlier table also
      // differs.
      @Override
      public final s_2.b_2 b(final v4.a_2 _db) {
        // The map capacity matches the column count, here 8. In every d_2.a_2 below, the first
        // argument is the column's 1-based position in the table's PRIMARY KEY clause in a, or 0
        // for a non-key column. The type string repeats the declared SQL type, and the last flag
        // is true exactly for NOT NULL columns.
        final HashMap<String, d_2.a_2> _columnsAssessment = new HashMap<String, d_2.a_2>(8);
        // user_id is first in PRIMARY KEY(`user_id`, `id`), hence 1. id is second, hence 2 on the
        // next line.
        _columnsAssessment.put("user_id", new d_2.a_2(1, 1, "user_id", "TEXT", null, true));
        _columnsAssessment.put("id", new d_2.a_2(2, 1, "id", "TEXT", null, true));
        _columnsAssessment.put("source_id", new d_2.a_2(0, 1, "source_id", "TEXT", null, true));
        _columnsAssessment.put("type", new d_2.a_2(0, 1, "type", "TEXT", null, true));
        _columnsAssessment.put("in_progress", new d_2.a_2(0, 1, "in_progress", "INTEGER", null, true));
        // latest_question has no NOT NULL in a, so its flag is false. This flag and the SQL must
        // be changed together.
        _columnsAssessment.put("latest_question", new d_2.a_2(0, 1, "latest_question", "INTEGER", null, false));
        _columnsAssessment.put("best_score", new d_2.a_2(0, 1, "best_score", "INTEGER", null, false));
        _columnsAssessment.put("max_score", new d_2.a_2(0, 1, "max_score", "INTEGER", null, false));
        // No table in a declares foreign keys or indexes, so every table in this method passes two
        // empty sets.
        final HashSet _foreignKeysAssessment = new HashSet(0);
        final HashSet _indicesAssessment = new HashSet(0);
        // Groups the table name with its columns, foreign keys and indexes into the expected value
        // that the existing one is compared with.
        final d_2 _infoAssessment = new d_2("assessment", _columnsAssessment, _foreignKeysAssessment, _indicesAssessment);
        final d_2 _existingAssessment = d_2.a(_db, "assessment");
        // Inequality sends control to the early return below. The equal case falls through to the
        // next table's check.
        if (!_infoAssessment.equals(_existingAssessment)) {
          // The message joins the table name, the model class name in parentheses, and then the
          // expected and found descriptions under their labels. The second argument is false.
          return new s_2.b_2("assessment(org.iu.learn.data.local.model.AssessmentLocalData).\n"
                  + " Expected:\n" + _infoAssessment + "\n"
                  + " Found:\n" + _existingAssessment, false);
        }
        // Eleven columns. Key positions 1 to 4 follow the PRIMARY KEY order user_id,
        // assessment_id, question_id, started_at, even though started_at is not the fourth column
        // declared.
        final HashMap<String, d_2.a_2> _columnsAssessmentAnswer = new HashMap<String, d_2.a_2>(11);
        _columnsAssessmentAnswer.put("user_id", new d_2.a_2(1, 1, "user_id", "TEXT", null, true));
        _columnsAssessmentAnswer.put("assessment_id", new d_2.a_2(2, 1, "assessment_id", "TEXT", null, true));
        _columnsAssessmentAnswer.put("question_id", new d_2.a_2(3, 1, "question_id", "INTEGER", null, true));
        _columnsAssessmentAnswer.put("question_type", new d_2.a_2(0, 1, "question_type", "TEXT", null, true));
        // started_at gets 4 while finished_at after it gets 0, because only started_at is in the
        // key.
        _columnsAssessmentAnswer.put("started_at", new d_2.a_2(4, 1, "started_at", "TEXT", null, true));
        _columnsAssessmentAnswer.put("finished_at", new d_2.a_2(0, 1, "finished_at", "TEXT", null, true));
        _columnsAssessmentAnswer.put("score", new d_2.a_2(0, 1, "score", "INTEGER", null, true));
        _columnsAssessmentAnswer.put("max_score", new d_2.a_2(0, 1, "max_score", "INTEGER", null, true));
        _columnsAssessmentAnswer.put("is_last_question", new d_2.a_2(0, 1, "is_last_question", "INTEGER", null, true));
        _columnsAssessmentAnswer.put("raw_value", new d_2.a_2(0, 1, "raw_value", "TEXT", null, true));
        _columnsAssessmentAnswer.put("origin", new d_2.a_2(0, 1, "origin", "TEXT", null, true));
        final HashSet _foreignKeysAssessmentAnswer = new HashSet(0);
        final HashSet _indicesAssessmentAnswer = new HashSet(0);
        final d_2 _infoAssessmentAnswer = new d_2("assessment_answer", _columnsAssessmentAnswer, _foreignKeysAssessmentAnswer, _indicesAssessmentAnswer);
        final d_2 _existingAssessmentAnswer = d_2.a(_db, "assessment_answer");
        if (!_infoAssessmentAnswer.equals(_existingAssessmentAnswer)) {
          return new s_2.b_2("assessment_answer(org.iu.learn.data.local.model.AssessmentAnswerLocalData).\n"
                  + " Expected:\n" + _infoAssessmentAnswer + "\n"
                  + " Found:\n" + _existingAssessmentAnswer, false);
        }
        // Forty-one columns with a single key column, content_id at position 1. Nullable columns
        // such as area_of_competence and every audio_information_* entry carry false.
        final HashMap<String, d_2.a_2> _columnsBook = new HashMap<String, d_2.a_2>(41);
        _columnsBook.put("area_of_competence", new d_2.a_2(0, 1, "area_of_competence", "TEXT", null, false));
        _columnsBook.put("assessment_zip_url", new d_2.a_2(0, 1, "assessment_zip_url", "TEXT", null, false));
        _columnsBook.put("author", new d_2.a_2(0, 1, "author", "TEXT", null, true));
        _columnsBook.put("book_language", new d_2.a_2(0, 1, "book_language", "TEXT", null, true));
        _columnsBook.put("content_id", new d_2.a_2(1, 1, "content_id", "TEXT", null, true));
        _columnsBook.put("content_version", new d_2.a_2(0, 1, "content_version", "TEXT", null, true));
        _columnsBook.put("course_codes", new d_2.a_2(0, 1, "course_codes", "TEXT", null, true));
        _columnsBook.put("cover_image_url", new d_2.a_2(0, 1, "cover_image_url", "TEXT", null, true));
        _columnsBook.put("created_at", new d_2.a_2(0, 1, "created_at", "TEXT", null, true));
        _columnsBook.put("learning_objectives", new d_2.a_2(0, 1, "learning_objectives", "TEXT", null, false));
        _columnsBook.put("lecture_name", new d_2.a_2(0, 1, "lecture_name", "TEXT", null, true));
        _columnsBook.put("mef_converter_version", new d_2.a_2(0, 1, "mef_converter_version", "TEXT", null, false));
        _columnsBook.put("module_director_description", new d_2.a_2(0, 1, "module_director_description", "TEXT", null, false));
        _columnsBook.put("module_director_image_url", new d_2.a_2(0, 1, "module_director_image_url", "TEXT", null, false));
        _columnsBook.put("module_director_name", new d_2.a_2(0, 1, "module_director_name", "TEXT", null, false));
        _columnsBook.put("number_of_quizzes", new d_2.a_2(0, 1, "number_of_quizzes", "INTEGER", null, false));
        _columnsBook.put("number_of_units", new d_2.a_2(0, 1, "number_of_units", "INTEGER", null, false));
        _columnsBook.put("renderer_version", new d_2.a_2(0, 1, "renderer_version", "TEXT", null, true));
        _columnsBook.put("rendering_content_url", new d_2.a_2(0, 1, "rendering_content_url", "TEXT", null, true));
        _columnsBook.put("rendering_created_at", new d_2.a_2(0, 1, "rendering_created_at", "TEXT", null, true));
        _columnsBook.put("rendering_type", new d_2.a_2(0, 1, "rendering_type", "TEXT", null, true));
        _columnsBook.put("rendering_version", new d_2.a_2(0, 1, "rendering_version", "TEXT", null, true));
        _columnsBook.put("rendering_source_url", new d_2.a_2(0, 1, "rendering_source_url", "TEXT", null, true));
        _columnsBook.put("rendering_url", new d_2.a_2(0, 1, "rendering_url", "TEXT", null, true));
        _columnsBook.put("source_cover_image_path", new d_2.a_2(0, 1, "source_cover_image_path", "TEXT", null, true));
        // source_id is NOT NULL but not part of the key, so it gets 0 and true.
        _columnsBook.put("source_id", new d_2.a_2(0, 1, "source_id", "TEXT", null, true));
        _columnsBook.put("subtitle", new d_2.a_2(0, 1, "subtitle", "TEXT", null, true));
        _columnsBook.put("table_of_contents", new d_2.a_2(0, 1, "table_of_contents", "TEXT", null, true));
        _columnsBook.put("title", new d_2.a_2(0, 1, "title", "TEXT", null, true));
        _columnsBook.put("updated_at", new d_2.a_2(0, 1, "updated_at", "TEXT", null, true));
        _columnsBook.put("video_keywords", new d_2.a_2(0, 1, "video_keywords", "TEXT", null, false));
        _columnsBook.put("interactive_book_download_path", new d_2.a_2(0, 1, "interactive_book_download_path", "TEXT", null, false));
        _columnsBook.put("interactive_book_space_in_bytes", new d_2.a_2(0, 1, "interactive_book_space_in_bytes", "INTEGER", null, false));
        _columnsBook.put("quiz_download_path", new d_2.a_2(0, 1, "quiz_download_path", "TEXT", null, false));
        _columnsBook.put("quiz_space_in_bytes", new d_2.a_2(0, 1, "quiz_space_in_bytes", "INTEGER", null, false));
        _columnsBook.put("audio_information_source_id", new d_2.a_2(0, 1, "audio_information_source_id", "TEXT", null, false));
        _columnsBook.put("audio_information_thumbnail_url", new d_2.a_2(0, 1, "audio_information_thumbnail_url", "TEXT", null, false));
        _columnsBook.put("audio_information_thumbnail_path", new d_2.a_2(0, 1, "audio_information_thumbnail_path", "TEXT", null, false));
        _columnsBook.put("audio_information_thumbnail_size", new d_2.a_2(0, 1, "audio_information_thumbnail_size", "INTEGER", null, false));
        _columnsBook.put("audio_information_title", new d_2.a_2(0, 1, "audio_information_title", "TEXT", null, false));
        _columnsBook.put("audio_information_audios", new d_2.a_2(0, 1, "audio_information_audios", "TEXT", null, false));
        final HashSet _foreignKeysBook = new HashSet(0);
        final HashSet _indicesBook = new HashSet(0);
        final d_2 _infoBook = new d_2("book", _columnsBook, _foreignKeysBook, _indicesBook);
        final d_2 _existingBook = d_2.a(_db, "book");
        if (!_infoBook.equals(_existingBook)) {
          return new s_2.b_2("book(org.iu.learn.data.local.model.BookLocalData).\n"
                  + " Expected:\n" + _infoBook + "\n"
                  + " Found:\n" + _existingBook, false);
        }
        // Fifteen columns with key positions source_id 1, user_id 2 and id 3, in the order of
        // PRIMARY KEY(`source_id`, `user_id`, `id`).
        final HashMap<String, d_2.a_2> _columnsBookAnchor = new HashMap<String, d_2.a_2>(15);
        _columnsBookAnchor.put("source_id", new d_2.a_2(1, 1, "source_id", "TEXT", null, true));
        _columnsBookAnchor.put("user_id", new d_2.a_2(2, 1, "user_id", "TEXT", null, true));
        _columnsBookAnchor.put("id", new d_2.a_2(3, 1, "id", "TEXT", null, true));
        _columnsBookAnchor.put("category", new d_2.a_2(0, 1, "category", "TEXT", null, false));
        _columnsBookAnchor.put("note", new d_2.a_2(0, 1, "note", "TEXT", null, false));
        _columnsBookAnchor.put("type", new d_2.a_2(0, 1, "type", "TEXT", null, true));
        _columnsBookAnchor.put("updated_at", new d_2.a_2(0, 1, "updated_at", "TEXT", null, true));
        _columnsBookAnchor.put("sync_state", new d_2.a_2(0, 1, "sync_state", "TEXT", null, true));
        _columnsBookAnchor.put("book_location_unit_index", new d_2.a_2(0, 1, "book_location_unit_index", "INTEGER", null, false));
        _columnsBookAnchor.put("book_location_cycle_index", new d_2.a_2(0, 1, "book_location_cycle_index", "INTEGER", null, false));
        // This is the one REAL type string in b, and it must stay REAL to match the SQL in a.
        _columnsBookAnchor.put("book_location_percentage", new d_2.a_2(0, 1, "book_location_percentage", "REAL", null, true));
        _columnsBookAnchor.put("book_selection_content", new d_2.a_2(0, 1, "book_selection_content", "TEXT", null, true));
        _columnsBookAnchor.put("book_selection_type", new d_2.a_2(0, 1, "book_selection_type", "TEXT", null, true));
        _columnsBookAnchor.put("book_data_payload", new d_2.a_2(0, 1, "book_data_payload", "TEXT", null, true));
        _columnsBookAnchor.put("book_data_rendering_version", new d_2.a_2(0, 1, "book_data_rendering_version", "TEXT", null, true));
        final HashSet _foreignKeysBookAnchor = new HashSet(0);
        final HashSet _indicesBookAnchor = new HashSet(0);
        final d_2 _infoBookAnchor = new d_2("book_anchor", _columnsBookAnchor, _foreignKeysBookAnchor, _indicesBookAnchor);
        final d_2 _existingBookAnchor = d_2.a(_db, "book_anchor");
        if (!_infoBookAnchor.equals(_existingBookAnchor)) {
          return new s_2.b_2("book_anchor(org.iu.learn.data.local.model.BookAnchorLocalData).\n"
                  + " Expected:\n" + _infoBookAnchor + "\n"
                  + " Found:\n" + _existingBookAnchor, false);
        }
        // Seven columns. The word index appears here only as a plain map key and name string, so
        // it needs none of the backticks used in the SQL.
        final HashMap<String, d_2.a_2> _columnsContext = new HashMap<String, d_2.a_2>(7);
        _columnsContext.put("user_id", new d_2.a_2(1, 1, "user_id", "TEXT", null, true));
        _columnsContext.put("program_id", new d_2.a_2(2, 1, "program_id", "INTEGER", null, true));
        _columnsContext.put("index", new d_2.a_2(3, 1, "index", "INTEGER", null, true));
        _columnsContext.put("program_code", new d_2.a_2(0, 1, "program_code", "TEXT", null, true));
        _columnsContext.put("program_name", new d_2.a_2(0, 1, "program_name", "TEXT", null, true));
        _columnsContext.put("program_degree", new d_2.a_2(0, 1, "program_degree", "TEXT", null, true));
        _columnsContext.put("program_type", new d_2.a_2(0, 1, "program_type", "TEXT", null, true));
        final HashSet _foreignKeysContext = new HashSet(0);
        final HashSet _indicesContext = new HashSet(0);
        final d_2 _infoContext = new d_2("context", _columnsContext, _foreignKeysContext, _indicesContext);
        final d_2 _existingContext = d_2.a(_db, "context");
        if (!_infoContext.equals(_existingContext)) {
          return new s_2.b_2("context(org.iu.learn.data.local.model.ContextLocalData).\n"
                  + " Expected:\n" + _infoContext + "\n"
                  + " Found:\n" + _existingContext, false);
        }
        // Ten columns with four key positions, in the order user_id, id, program_id, index.
        final HashMap<String, d_2.a_2> _columnsCourse = new HashMap<String, d_2.a_2>(10);
        _columnsCourse.put("user_id", new d_2.a_2(1, 1, "user_id", "TEXT", null, true));
        _columnsCourse.put("id", new d_2.a_2(2, 1, "id", "INTEGER", null, true));
        _columnsCourse.put("program_id", new d_2.a_2(3, 1, "program_id", "INTEGER", null, true));
        _columnsCourse.put("index", new d_2.a_2(4, 1, "index", "INTEGER", null, true));
        _columnsCourse.put("code", new d_2.a_2(0, 1, "code", "TEXT", null, true));
        _columnsCourse.put("name", new d_2.a_2(0, 1, "name", "TEXT", null, true));
        _columnsCourse.put("workload_unit", new d_2.a_2(0, 1, "workload_unit", "TEXT", null, true));
        _columnsCourse.put("workload_value", new d_2.a_2(0, 1, "workload_value", "TEXT", null, true));
        _columnsCourse.put("progress", new d_2.a_2(0, 1, "progress", "TEXT", null, true));
        _columnsCourse.put("thumbnailUrl", new d_2.a_2(0, 1, "thumbnailUrl", "TEXT", null, true));
        final HashSet _foreignKeysCourse = new HashSet(0);
        final HashSet _indicesCourse = new HashSet(0);
        final d_2 _infoCourse = new d_2("course", _columnsCourse, _foreignKeysCourse, _indicesCourse);
        final d_2 _existingCourse = d_2.a(_db, "course");
        if (!_infoCourse.equals(_existingCourse)) {
          // The message names a nested model class, written with a dot between the outer and inner
          // class names.
          return new s_2.b_2("course(org.iu.learn.data.local.model.ContextLocalData.CourseLocalData).\n"
                  + " Expected:\n" + _infoCourse + "\n"
                  + " Found:\n" + _existingCourse, false);
        }
        // Sixteen columns with key course_code at 1. image_Url keeps its mixed case so that it
        // matches a.
        final HashMap<String, d_2.a_2> _columnsCourseDetails = new HashMap<String, d_2.a_2>(16);
        _columnsCourseDetails.put("course_code", new d_2.a_2(1, 1, "course_code", "TEXT", null, true));
        _columnsCourseDetails.put("source_id", new d_2.a_2(0, 1, "source_id", "TEXT", null, true));
        _columnsCourseDetails.put("title", new d_2.a_2(0, 1, "title", "TEXT", null, true));
        _columnsCourseDetails.put("image_Url", new d_2.a_2(0, 1, "image_Url", "TEXT", null, true));
        _columnsCourseDetails.put("module_director_description", new d_2.a_2(0, 1, "module_director_description", "TEXT", null, false));
        _columnsCourseDetails.put("module_director_image_url", new d_2.a_2(0, 1, "module_director_image_url", "TEXT", null, false));
        _columnsCourseDetails.put("module_director_name", new d_2.a_2(0, 1, "module_director_name", "TEXT", null, false));
        _columnsCourseDetails.put("table_of_contents", new d_2.a_2(0, 1, "table_of_contents", "TEXT", null, true));
        _columnsCourseDetails.put("area_of_competence", new d_2.a_2(0, 1, "area_of_competence", "TEXT", null, false));
        _columnsCourseDetails.put("learning_objectives", new d_2.a_2(0, 1, "learning_objectives", "TEXT", null, false));
        _columnsCourseDetails.put("video_count", new d_2.a_2(0, 1, "video_count", "INTEGER", null, true));
        _columnsCourseDetails.put("quiz_count", new d_2.a_2(0, 1, "quiz_count", "INTEGER", null, true));
        _columnsCourseDetails.put("unit_count", new d_2.a_2(0, 1, "unit_count", "INTEGER", null, true));
        _columnsCourseDetails.put("book_count", new d_2.a_2(0, 1, "book_count", "INTEGER", null, true));
        _columnsCourseDetails.put("self_assessment_count", new d_2.a_2(0, 1, "self_assessment_count", "INTEGER", null, true));
        _columnsCourseDetails.put("audio_count", new d_2.a_2(0, 1, "audio_count", "INTEGER", null, true));
        final HashSet _foreignKeysCourseDetails = new HashSet(0);
        final HashSet _indicesCourseDetails = new HashSet(0);
        final d_2 _infoCourseDetails = new d_2("course_details", _columnsCourseDetails, _foreignKeysCourseDetails, _indicesCourseDetails);
        final d_2 _existingCourseDetails = d_2.a(_db, "course_details");
        if (!_infoCourseDetails.equals(_existingCourseDetails)) {
          return new s_2.b_2("course_details(org.iu.learn.data.local.model.CourseDetailsLocalData).\n"
                  + " Expected:\n" + _infoCourseDetails + "\n"
                  + " Found:\n" + _existingCourseDetails, false);
        }
        // Six columns with the single key column user_id, matching the one-row-per-user key in a.
        final HashMap<String, d_2.a_2> _columnsUserFeedback = new HashMap<String, d_2.a_2>(6);
        _columnsUserFeedback.put("user_id", new d_2.a_2(1, 1, "user_id", "TEXT", null, true));
        _columnsUserFeedback.put("question_id", new d_2.a_2(0, 1, "question_id", "TEXT", null, true));
        _columnsUserFeedback.put("rating", new d_2.a_2(0, 1, "rating", "INTEGER", null, false));
        _columnsUserFeedback.put("feedback_text", new d_2.a_2(0, 1, "feedback_text", "TEXT", null, false));
        _columnsUserFeedback.put("contact_me", new d_2.a_2(0, 1, "contact_me", "INTEGER", null, false));
        _columnsUserFeedback.put("language", new d_2.a_2(0, 1, "language", "TEXT", null, true));
        final HashSet _foreignKeysUserFeedback = new HashSet(0);
        final HashSet _indicesUserFeedback = new HashSet(0);
        final d_2 _infoUserFeedback = new d_2("user_feedback", _columnsUserFeedback, _foreignKeysUserFeedback, _indicesUserFeedback);
        final d_2 _existingUserFeedback = d_2.a(_db, "user_feedback");
        if (!_infoUserFeedback.equals(_existingUserFeedback)) {
          return new s_2.b_2("user_feedback(org.iu.learn.data.local.model.UserFeedbackLocalData).\n"
                  + " Expected:\n" + _infoUserFeedback + "\n"
                  + " Found:\n" + _existingUserFeedback, false);
        }
        // Four key positions, user_id, source_id, unit_id and cycle_id. The two value columns
        // after them are both required.
        final HashMap<String, d_2.a_2> _columnsUserAudio = new HashMap<String, d_2.a_2>(6);
        _columnsUserAudio.put("user_id", new d_2.a_2(1, 1, "user_id", "TEXT", null, true));
        _columnsUserAudio.put("source_id", new d_2.a_2(2, 1, "source_id", "TEXT", null, true));
        _columnsUserAudio.put("unit_id", new d_2.a_2(3, 1, "unit_id", "TEXT", null, true));
        _columnsUserAudio.put("cycle_id", new d_2.a_2(4, 1, "cycle_id", "TEXT", null, true));
        _columnsUserAudio.put("last_playback_in_seconds", new d_2.a_2(0, 1, "last_playback_in_seconds", "INTEGER", null, true));
        _columnsUserAudio.put("is_last_playing_cycle", new d_2.a_2(0, 1, "is_last_playing_cycle", "INTEGER", null, true));
        final HashSet _foreignKeysUserAudio = new HashSet(0);
        final HashSet _indicesUserAudio = new HashSet(0);
        final d_2 _infoUserAudio = new d_2("user_audio", _columnsUserAudio, _foreignKeysUserAudio, _indicesUserAudio);
        final d_2 _existingUserAudio = d_2.a(_db, "user_audio");
        if (!_infoUserAudio.equals(_existingUserAudio)) {
          return new s_2.b_2("user_audio(org.iu.learn.data.local.model.UserAudioLocalData).\n"
                  + " Expected:\n" + _infoUserAudio + "\n"
                  + " Found:\n" + _existingUserAudio, false);
        }
        // Five columns. source_id is 1 and user_id is 2 because the PRIMARY KEY lists source_id
        // first.
        final HashMap<String, d_2.a_2> _columnsReadingList = new HashMap<String, d_2.a_2>(5);
        _columnsReadingList.put("source_id", new d_2.a_2(1, 1, "source_id", "TEXT", null, true));
        _columnsReadingList.put("user_id", new d_2.a_2(2, 1, "user_id", "TEXT", null, true));
        _columnsReadingList.put("cover_image_url", new d_2.a_2(0, 1, "cover_image_url", "TEXT", null, true));
        _columnsReadingList.put("title", new d_2.a_2(0, 1, "title", "TEXT", null, true));
        _columnsReadingList.put("sync_state", new d_2.a_2(0, 1, "sync_state", "TEXT", null, true));
        final HashSet _foreignKeysReadingList = new HashSet(0);
        final HashSet _indicesReadingList = new HashSet(0);
        final d_2 _infoReadingList = new d_2("reading_list", _columnsReadingList, _foreignKeysReadingList, _indicesReadingList);
        final d_2 _existingReadingList = d_2.a(_db, "reading_list");
        if (!_infoReadingList.equals(_existingReadingList)) {
          return new s_2.b_2("reading_list(org.iu.learn.data.local.model.ReadingListItemLocalData).\n"
                  + " Expected:\n" + _infoReadingList + "\n"
                  + " Found:\n" + _existingReadingList, false);
        }
        // Twenty-one columns with three key positions: course_code 1, playlist_kaltura_id 2 and
        // video_kaltura_id 3. The non-key columns between them all get 0.
        final HashMap<String, d_2.a_2> _columnsCourseVideo = new HashMap<String, d_2.a_2>(21);
        _columnsCourseVideo.put("course_code", new d_2.a_2(1, 1, "course_code", "TEXT", null, true));
        _columnsCourseVideo.put("artist_name", new d_2.a_2(0, 1, "artist_name", "TEXT", null, true));
        _columnsCourseVideo.put("is_intro_cast_video", new d_2.a_2(0, 1, "is_intro_cast_video", "INTEGER", null, true));
        _columnsCourseVideo.put("playlist_kaltura_id", new d_2.a_2(2, 1, "playlist_kaltura_id", "TEXT", null, true));
        _columnsCourseVideo.put("playlist_name", new d_2.a_2(0, 1, "playlist_name", "TEXT", null, true));
        _columnsCourseVideo.put("playlist_video_count", new d_2.a_2(0, 1, "playlist_video_count", "INTEGER", null, true));
        _columnsCourseVideo.put("playlist_index", new d_2.a_2(0, 1, "playlist_index", "INTEGER", null, true));
        _columnsCourseVideo.put("video_kaltura_id", new d_2.a_2(3, 1, "video_kaltura_id", "TEXT", null, true));
        _columnsCourseVideo.put("video_name", new d_2.a_2(0, 1, "video_name", "TEXT", null, true));
        _columnsCourseVideo.put("video_description", new d_2.a_2(0, 1, "video_description", "TEXT", null, false));
        _columnsCourseVideo.put("video_duration_in_milliseconds", new d_2.a_2(0, 1, "video_duration_in_milliseconds", "INTEGER", null, true));
        _columnsCourseVideo.put("video_splash_image_url", new d_2.a_2(0, 1, "video_splash_image_url", "TEXT", null, true));
        _columnsCourseVideo.put("video_splash_image_file", new d_2.a_2(0, 1, "video_splash_image_file", "TEXT", null, false));
        _columnsCourseVideo.put("video_splash_image_file_space_in_bytes", new d_2.a_2(0, 1, "video_splash_image_file_space_in_bytes", "INTEGER", null, true));
        _columnsCourseVideo.put("video_thumbnail_url", new d_2.a_2(0, 1, "video_thumbnail_url", "TEXT", null, true));
        _columnsCourseVideo.put("video_thumbnail_file", new d_2.a_2(0, 1, "video_thumbnail_file", "TEXT", null, false));
        _columnsCourseVideo.put("video_thumbnail_file_space_in_bytes", new d_2.a_2(0, 1, "video_thumbnail_file_space_in_bytes", "INTEGER", null, true));
        _columnsCourseVideo.put("video_type", new d_2.a_2(0, 1, "video_type", "TEXT", null, true));
        _columnsCourseVideo.put("video_data_url", new d_2.a_2(0, 1, "video_data_url", "TEXT", null, true));
        _columnsCourseVideo.put("video_index", new d_2.a_2(0, 1, "video_index", "INTEGER", null, true));
        _columnsCourseVideo.put("video_space_in_bytes", new d_2.a_2(0, 1, "video_space_in_bytes", "INTEGER", null, true));
        final HashSet _foreignKeysCourseVideo = new HashSet(0);
        final HashSet _indicesCourseVideo = new HashSet(0);
        // The table name is course_video_local_data, which must match both the SQL in a and the
        // name list in d.
        final d_2 _infoCourseVideo = new d_2("course_video_local_data", _columnsCourseVideo, _foreignKeysCourseVideo, _indicesCourseVideo);
        final d_2 _existingCourseVideo = d_2.a(_db, "course_video_local_data");
        if (!_infoCourseVideo.equals(_existingCourseVideo)) {
          return new s_2.b_2("course_video_local_data(org.iu.learn.data.local.model.CourseVideoLocalData).\n"
                  + " Expected:\n" + _infoCourseVideo + "\n"
                  + " Found:\n" + _existingCourseVideo, false);
        }
        // Three columns. user_id is declared last but is second in the key, so it gets 2, while
        // book_render_version between them gets 0.
        final HashMap<String, d_2.a_2> _columnsBookMigrationDisplay = new HashMap<String, d_2.a_2>(3);
        _columnsBookMigrationDisplay.put("book_source_id", new d_2.a_2(1, 1, "book_source_id", "TEXT", null, true));
        _columnsBookMigrationDisplay.put("book_render_version", new d_2.a_2(0, 1, "book_render_version", "TEXT", null, true));
        _columnsBookMigrationDisplay.put("user_id", new d_2.a_2(2, 1, "user_id", "TEXT", null, true));
        final HashSet _foreignKeysBookMigrationDisplay = new HashSet(0);
        final HashSet _indicesBookMigrationDisplay = new HashSet(0);
        final d_2 _infoBookMigrationDisplay = new d_2("book_migration_display", _columnsBookMigrationDisplay, _foreignKeysBookMigrationDisplay, _indicesBookMigrationDisplay);
        final d_2 _existingBookMigrationDisplay = d_2.a(_db, "book_migration_display");
        if (!_infoBookMigrationDisplay.equals(_existingBookMigrationDisplay)) {
          return new s_2.b_2("book_migration_display(org.iu.learn.data.local.model.BookMigrationDisplayLocalData).\n"
                  + " Expected:\n" + _infoBookMigrationDisplay + "\n"
                  + " Found:\n" + _existingBookMigrationDisplay, false);
        }
        // Reached only after all twelve tables compared equal; the message is null and the flag is
        // true.
        return new s_2.b_2(null, true);
      }
    });
    // The open helper needs the application context from the configuration
    final Context _context = configuration.b;
    // This check runs after the s_2 is already built. A missing context fails with
    // IllegalArgumentException, and no helper is returned.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // configuration.c and the trailing false are passed through unchanged; the context is the
    // value just checked.
    return new v4.b_2(_context, configuration.c, _openHelperDelegate, false);
  }

  /**
   * Returns a new k_2 built from this database, two empty maps and the twelve table names from a.
   * The names are listed in the order a creates them, and the master table is not among them.
   */
  @Override
  public final k_2 d() {
    // Both maps are empty because a defines no shadow tables or views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Adding or renaming a table in a requires the same change in this varargs list.
    return new k_2(this, _shadowTablesMap, _viewTables, "assessment","assessment_answer","book","book_anchor","context","course","course_details","user_feedback","user_audio","reading_list","course_video_local_data","book_migration_display");
  }

  /**
   * Builds a new map on each call, keyed by the ten DAO interfaces, each mapped to an empty list.
   * Because it is a HashMap, iteration order does not follow the insertion order below.
   */
  @Override
  public final Map<Class<?>, List<Class<?>>> h() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Collections.emptyList() returns an immutable list, so a caller cannot add entries to any of
    // these values.
    _typeConvertersMap.put(AssessmentDao.class, Collections.emptyList());
    _typeConvertersMap.put(AssessmentAnswerDao.class, Collections.emptyList());
    _typeConvertersMap.put(BookDao.class, Collections.emptyList());
    _typeConvertersMap.put(ReadingListDao.class, Collections.emptyList());
    _typeConvertersMap.put(ContextDao.class, Collections.emptyList());
    _typeConvertersMap.put(UserAudioDao.class, Collections.emptyList());
    _typeConvertersMap.put(FeedbackDao.class, Collections.emptyList());
    _typeConvertersMap.put(BookAnchorDao.class, Collections.emptyList());
    _typeConvertersMap.put(CourseDetailsDao.class, Collections.emptyList());
    _typeConvertersMap.put(CourseVideoDao.class, Collections.emptyList());
    // The map itself is mutable and not cached, so each caller gets its own new instance.
    return _typeConvertersMap;
  }

  /**
   * Returns a new, empty HashSet on every call; no r4.a_2 subclass is listed.
   */
  @Override
  public final Set<Class<? extends r4.a_2>> g() {
    final HashSet<Class<? extends r4.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends r4.a_2>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Returns a list of six r4.b_2 objects in this order: SharedMigration(0), SecondMigration,
   * ThirdMigration, FourthMigration, FifthMigration, SharedMigration(1). Arrays.asList gives a
   * fixed-size list backed by the array, so elements cannot be added or removed. New instances are
   * created on each call.
   */
  @Override
  public final List f() {
    // SharedMigration covers two steps, selected by its argument
    return Arrays.asList(new r4.b_2[]{new SharedMigration(0), new SecondMigration(), new ThirdMigration(),
        new FourthMigration(), new FifthMigration(), new SharedMigration(1)});
  }

  /**
   * Lazy, double-checked creation. Once the object exists, the first unsynchronized read returns
   * it without locking. Otherwise the lock on this is taken and the field is re-checked, so two
   * threads racing on first use still create only one AssessmentDao_Impl.
   */
  @Override
  public final AssessmentDao getAssessmentDao() {
    // Fast path: no lock is taken once the field is set.
    if (_assessmentDao != null) {
      return _assessmentDao;
    } else {
      // Locks on this instance, the same monitor every other getter here uses, so first-time
      // creation of different DAOs is also serialized.
      synchronized(this) {
        // Second check: another thread may have created the object while this one waited for the
        // lock.
        if(_assessmentDao == null) {
          // The new object receives this database and is written to the volatile field before
          // being returned.
          _assessmentDao = new AssessmentDao_Impl(this);
        }
        // Returns inside the lock, so it reads the field after any write made just above.
        return _assessmentDao;
      }
    }
  }

  /**
   * Same double-checked pattern as getAssessmentDao, caching an AssessmentAnswerDao_Impl in
   * _assessmentAnswerDao.
   */
  @Override
  public final AssessmentAnswerDao getAssessmentAnswerDao() {
    if (_assessmentAnswerDao != null) {
      return _assessmentAnswerDao;
    } else {
      synchronized(this) {
        if(_assessmentAnswerDao == null) {
          _assessmentAnswerDao = new AssessmentAnswerDao_Impl(this);
        }
        return _assessmentAnswerDao;
      }
    }
  }

  /**
   * Same double-checked pattern, creating at most one BookDao_Impl and caching it in _bookDao.
   */
  @Override
  public final BookDao getBookDao() {
    if (_bookDao != null) {
      return _bookDao;
    } else {
      synchronized(this) {
        if(_bookDao == null) {
          _bookDao = new BookDao_Impl(this);
        }
        return _bookDao;
      }
    }
  }

  /**
   * Same double-checked pattern, creating at most one ReadingListDao_Impl and caching it in
   * _readingListDao.
   */
  @Override
  public final ReadingListDao getReadingListDao() {
    if (_readingListDao != null) {
      return _readingListDao;
    } else {
      synchronized(this) {
        if(_readingListDao == null) {
          _readingListDao = new ReadingListDao_Impl(this);
        }
        return _readingListDao;
      }
    }
  }

  /**
   * Same double-checked pattern, creating at most one ContextDao_Impl and caching it in
   * _contextDao.
   */
  @Override
  public final ContextDao getContextDao() {
    if (_contextDao != null) {
      return _contextDao;
    } else {
      synchronized(this) {
        if(_contextDao == null) {
          _contextDao = new ContextDao_Impl(this);
        }
        return _contextDao;
      }
    }
  }

  /**
   * Same double-checked pattern, creating at most one UserAudioDao_Impl and caching it in
   * _userAudioDao.
   */
  @Override
  public final UserAudioDao getUserAudioDao() {
    if (_userAudioDao != null) {
      return _userAudioDao;
    } else {
      synchronized(this) {
        if(_userAudioDao == null) {
          _userAudioDao = new UserAudioDao_Impl(this);
        }
        return _userAudioDao;
      }
    }
  }

  /**
   * Same double-checked pattern, creating at most one FeedbackDao_Impl and caching it in
   * _feedbackDao.
   */
  @Override
  public final FeedbackDao getFeedbackDao() {
    if (_feedbackDao != null) {
      return _feedbackDao;
    } else {
      synchronized(this) {
        if(_feedbackDao == null) {
          _feedbackDao = new FeedbackDao_Impl(this);
        }
        return _feedbackDao;
      }
    }
  }

  /**
   * Same double-checked pattern, creating at most one BookAnchorDao_Impl and caching it in
   * _bookAnchorDao.
   */
  @Override
  public final BookAnchorDao getBookAnchorDao() {
    if (_bookAnchorDao != null) {
      return _bookAnchorDao;
    } else {
      synchronized(this) {
        if(_bookAnchorDao == null) {
          _bookAnchorDao = new BookAnchorDao_Impl(this);
        }
        return _bookAnchorDao;
      }
    }
  }

  /**
   * Same double-checked pattern, creating at most one CourseDetailsDao_Impl and caching it in
   * _courseDetailsDao.
   */
  @Override
  public final CourseDetailsDao getCourseDetailsDao() {
    if (_courseDetailsDao != null) {
      return _courseDetailsDao;
    } else {
      synchronized(this) {
        if(_courseDetailsDao == null) {
          _courseDetailsDao = new CourseDetailsDao_Impl(this);
        }
        return _courseDetailsDao;
      }
    }
  }

  /**
   * Same double-checked pattern, creating at most one CourseVideoDao_Impl and caching it in
   * _courseVideoDao; it locks on the same monitor as the other nine getters.
   */
  @Override
  public final CourseVideoDao getCourseVideoDao() {
    if (_courseVideoDao != null) {
      return _courseVideoDao;
    } else {
      synchronized(this) {
        if(_courseVideoDao == null) {
          _courseVideoDao = new CourseVideoDao_Impl(this);
        }
        return _courseVideoDao;
      }
    }
  }
}
