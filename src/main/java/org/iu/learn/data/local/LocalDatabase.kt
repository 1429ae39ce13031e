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
import migration.AutoMigrationSpec
import room.RoomDatabase

/**
 * Room supplies the implementation of each abstract DAO getter.
 */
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
	 * This class declares no overrides, so it keeps the interface defaults and adds no extra
	 * migration steps.
	 */
	class OpenHelperFactory : AutoMigrationSpec
}
