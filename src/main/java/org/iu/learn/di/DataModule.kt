package org.iu.learn.di

import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import org.iu.learn.util.RawJsonStringAdapter

@Module
@InstallIn(SingletonComponent::class)
object DataModule {
    /** The app's one Moshi: the generated adapters are found by name, raw JSON strings by [RawJsonStringAdapter]. */
    @Provides
    @Singleton
    fun provideMoshi(): Moshi = Moshi.Builder().add(RawJsonStringAdapter).build()
}
