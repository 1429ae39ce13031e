/*
 * Download service whose downloader and notifier are injected by Hilt; reading either before
 * injection throws.
 */
package org.iu.learn.ui.media

import dagger.hilt.android.AndroidEntryPoint

import downloads.MediaDownloader

import javax.inject.Inject

import notifications.DownloadNotifier

import service.BaseDownloadService

@AndroidEntryPoint
class MediaDownloadService : BaseDownloadService() {
    @Inject
    lateinit var downloader: MediaDownloader

    @Inject
    lateinit var notifier: DownloadNotifier
}
