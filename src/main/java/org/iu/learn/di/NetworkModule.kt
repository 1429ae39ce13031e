/*
 * Provides the network singletons. One OkHttpClient serves both the Retrofit backend API and
 * Coil's image loader, so both share its connection pool and settings. Retrofit decodes responses
 * with the app's single Moshi from DataModule.
 */
package org.iu.learn.di

import android.content.Context
import coil.ImageLoader
import com.squareup.moshi.Moshi
import com.sydero.R
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import network.BackendApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder().build()

    /**
     * The base URL comes from a string resource. Retrofit rejects a base URL whose path does not
     * end in "/", so the resource must keep its trailing slash.
     */
    @Provides
    @Singleton
    fun provideBackendApi(@ApplicationContext context: Context, client: OkHttpClient, moshi: Moshi): BackendApi =
        Retrofit.Builder()
            .baseUrl(context.getString(R.string.backend_base_url))
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(BackendApi::class.java)

    @Provides
    @Singleton
    fun provideImageLoader(@ApplicationContext context: Context, client: OkHttpClient): ImageLoader =
        ImageLoader.Builder(context).okHttpClient(client).build()
}
