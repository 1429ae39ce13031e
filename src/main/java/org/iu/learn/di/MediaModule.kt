package org.iu.learn.di

import android.content.Context
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import common.CommandQueue
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import ip.MediaResponse
import java.io.File
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import media.MediaCommand
import media.MediaPlayerState

@Module
@InstallIn(SingletonComponent::class)
object MediaModule {
    /** The database of the media cache's index and of the downloads; one helper for the one file. */
    @Provides
    @Singleton
    fun provideDatabaseProvider(@ApplicationContext context: Context): DatabaseProvider =
        StandaloneDatabaseProvider(context)

    /**
     * The media cache that downloads are stored in and cached playback reads from. Downloads must
     * stay until removed, so nothing is evicted. One instance only: SimpleCache locks its folder.
     */
    @Provides
    @Singleton
    fun provideCache(@ApplicationContext context: Context, databaseProvider: DatabaseProvider): Cache =
        SimpleCache(File(context.filesDir, "media"), NoOpCacheEvictor(), databaseProvider)

    /** What the screens ask of the player and the media downloads; playback.MediaController takes them. */
    @Provides
    @Singleton
    fun provideMediaCommandQueue(): CommandQueue<MediaCommand> = CommandQueue()

    /** What the player is doing; it starts on no media. */
    @Provides
    @Singleton
    fun provideMutablePlayerState(): MutableStateFlow<MediaPlayerState> =
        MutableStateFlow(MediaPlayerState(null, isPlaying = false, positionMs = 0L, durationMs = 0L, isBuffering = false, isEnded = false))

    @Provides
    fun providePlayerState(state: MutableStateFlow<MediaPlayerState>): SharedFlow<MediaPlayerState> = state

    /** What the media downloads report. */
    @Provides
    @Singleton
    fun provideMutableMediaResponses(): MutableSharedFlow<MediaResponse> = MutableSharedFlow(extraBufferCapacity = 64)

    @Provides
    fun provideMediaResponses(responses: MutableSharedFlow<MediaResponse>): SharedFlow<MediaResponse> = responses
}
