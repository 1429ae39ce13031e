package org.iu.learn.di

import android.content.Context
import androidx.room.Room
import com.squareup.moshi.Moshi
import command.UserCommand
import common.Command
import common.CommandQueue
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import org.iu.learn.data.local.LocalDatabase
import org.iu.learn.util.RawJsonStringAdapter

@Module
@InstallIn(SingletonComponent::class)
object DataModule {
    /** The app's one Moshi: the generated adapters are found by name, raw JSON strings by [RawJsonStringAdapter]. */
    @Provides
    @Singleton
    fun provideMoshi(): Moshi = Moshi.Builder().add(RawJsonStringAdapter).build()

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): LocalDatabase =
        Room.databaseBuilder(context, LocalDatabase::class.java, "iu-learn.db").build()

    /** The snackbars and dialogs that the main screen shows. */
    @Provides
    @Singleton
    fun provideUserCommandQueue(): CommandQueue<UserCommand> = CommandQueue()

    /** What the user asks the home screen for: the screen pushes, the home view model collects. */
    @Provides
    @Singleton
    fun provideHomeCommandQueue(): CommandQueue<Command> = CommandQueue()
}
