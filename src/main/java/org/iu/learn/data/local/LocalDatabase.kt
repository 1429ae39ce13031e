/*
 * Declares the Room database: each of the twelve listed entity classes becomes a table, and Room's
 * generated subclass implements the ten abstract DAO getters. All DAOs share this one database, so
 * their queries run on the same tables. Any change to an entity's columns requires a new version
 * number, and exportSchema = false means no schema file is written.
 */
package org.iu.learn.data.local

import dao.AssessmentDao
import dao.BookDao
import dao.ContextDao
import dao.CourseDao
import dao.CourseDetailsDao
import dao.NoteDao
import dao.ReadingListDao
import dao.ResourceDao
import dao.SyncDao
import dao.UserFeedbackDao
import androidx.room.Database
import androidx.room.migration.AutoMigrationSpec
import androidx.room.RoomDatabase
import org.iu.learn.data.local.model.AssessmentAnswerLocalData
import org.iu.learn.data.local.model.AssessmentLocalData
import org.iu.learn.data.local.model.BookAnchorLocalData
import org.iu.learn.data.local.model.BookLocalData
import org.iu.learn.data.local.model.BookMigrationDisplayLocalData
import org.iu.learn.data.local.model.ContextLocalData
import org.iu.learn.data.local.model.CourseDetailsLocalData
import org.iu.learn.data.local.model.CourseVideoLocalData
import org.iu.learn.data.local.model.ReadingListItemLocalData
import org.iu.learn.data.local.model.UserAudioLocalData
import org.iu.learn.data.local.model.UserFeedbackLocalData

@Database(
	entities = [
		AssessmentLocalData::class, AssessmentAnswerLocalData::class, BookLocalData::class,
		BookAnchorLocalData::class, ContextLocalData::class, ContextLocalData.CourseLocalData::class,
		CourseDetailsLocalData::class, UserFeedbackLocalData::class, UserAudioLocalData::class,
		ReadingListItemLocalData::class, CourseVideoLocalData::class, BookMigrationDisplayLocalData::class,
	],
	version = 7,
	exportSchema = false,
)
abstract class LocalDatabase : RoomDatabase() {
	abstract fun assessmentDao(): AssessmentDao
	abstract fun contextDao(): ContextDao
	abstract fun bookDao(): BookDao
	abstract fun userFeedbackDao(): UserFeedbackDao
	abstract fun readingListDao(): ReadingListDao
	abstract fun courseDao(): CourseDao
	abstract fun courseDetailsDao(): CourseDetailsDao
	abstract fun resourceDao(): ResourceDao
	abstract fun noteDao(): NoteDao
	abstract fun syncDao(): SyncDao

	/**
	 * It implements AutoMigrationSpec with no overrides, so its callback is the interface's empty
	 * default.
	 */
	class OpenHelperFactory : AutoMigrationSpec
}
