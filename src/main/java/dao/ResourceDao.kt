/*
 * Room DAO for two stores. One holds each course's videos, sorted for display, replaced per course
 * and given the bytes their download takes. The other holds a user's audio positions per book,
 * where one cycle is flagged as the last one played. setVideoSize updates every row with that
 * video id, whatever the course.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.iu.learn.data.local.model.CourseVideoLocalData
import org.iu.learn.data.local.model.UserAudioLocalData

/** The videos of courses (table course_video_local_data) and where users stopped in a book's audio (user_audio). Writes block, as CourseDao tells why. */
@Dao
interface ResourceDao {
    /** In the order of the playlists, then of the videos within each. */
    @Query("SELECT * FROM course_video_local_data WHERE course_code = :courseCode ORDER BY playlist_index, video_index")
    fun observeVideos(courseCode: String): Flow<List<CourseVideoLocalData>>

    @Query("SELECT * FROM course_video_local_data WHERE course_code = :courseCode")
    fun videos(courseCode: String): List<CourseVideoLocalData>

    @Query("DELETE FROM course_video_local_data WHERE course_code = :courseCode")
    fun deleteVideos(courseCode: String)

    /**
     * Uses the default ABORT strategy, so one duplicate key fails the whole list.
     */
    @Insert
    fun insertVideos(videos: List<CourseVideoLocalData>)

    /** The bytes a video's download takes on the device, 0 when it is not downloaded; [videoId] is its Kaltura id. */
    @Query("UPDATE course_video_local_data SET video_space_in_bytes = :size WHERE video_kaltura_id = :videoId")
    fun setVideoSize(videoId: String, size: Long)

    /** Where [userId] stopped in each audio cycle of the book [sourceId]. */
    @Query("SELECT * FROM user_audio WHERE user_id = :userId AND source_id = :sourceId")
    fun userAudios(userId: String, sourceId: String): List<UserAudioLocalData>

    /** No cycle of the book [sourceId] is the one [userId] last played. */
    @Query("UPDATE user_audio SET is_last_playing_cycle = 0 WHERE user_id = :userId AND source_id = :sourceId")
    fun clearLastPlayingCycle(userId: String, sourceId: String)

    /**
     * REPLACE overwrites the stored row with the same key; after clearLastPlayingCycle, a row
     * saved with is_last_playing_cycle set is the book's only flagged cycle.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveUserAudio(audio: UserAudioLocalData)
}
