/*
 * Runs ExoPlayer downloads in a foreground service. The download manager and the notification
 * builder come from Hilt bindings reached through an entry point. The service asks the notifier
 * for a fresh progress notification as downloads change.
 */
package service

import android.app.Notification
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler
import com.sydero.R
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import downloads.MediaDownloader
import notifications.DownloadNotifier

@EntryPoint
@InstallIn(SingletonComponent::class)
interface BaseDownloadServiceEntryPoint {
    fun mediaDownloader(): MediaDownloader

    fun downloadNotifier(): DownloadNotifier
}

/**
 * ExoPlayer's download service on the app's download manager, in the foreground with a progress
 * notification while downloads run.
 */
abstract class BaseDownloadService : DownloadService(
    FOREGROUND_NOTIFICATION_ID,
    DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
    DownloadNotifier.CHANNEL_ID,
    R.string.notification_channel_downloads,
    0,
) {
    /**
     * Lazy because the service has no application context until Android attaches it, which happens
     * after field initialisers run.
     */
    private val entryPoint by lazy {
        EntryPointAccessors.fromApplication(this, BaseDownloadServiceEntryPoint::class.java)
    }

    override fun getDownloadManager(): DownloadManager = entryPoint.mediaDownloader().downloadManager

    /** No scheduler: downloads waiting for the network resume when the service next runs. */
    override fun getScheduler(): Scheduler? = null

    /**
     * notMetRequirements is ExoPlayer's flag set of unmet download requirements, passed on
     * unchanged to the notifier.
     */
    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification =
        entryPoint.downloadNotifier().progress(downloads, notMetRequirements)

    private companion object {
        /** Differs from the media service's 1407. */
        const val FOREGROUND_NOTIFICATION_ID = 1408
    }
}
