/*
 * Carries out each player command from mediaController's command flow against the MediaService it
 * wraps. It builds or swaps players, edits the queue, updates the session's playback state and
 * metadata, posts or removes the foreground notification, starts activities and sends download
 * requests. emit handles one event and acknowledges it through onCommandHandled only after the
 * handler returns. failSafe wraps the collector so that a thrown error is reported and
 * acknowledged instead, and the flow keeps running. Commands share state kept on the service:
 * childrenByParent, playbackSpeed, playlistJob and isForeground.
 */
package org.iu.learn.ui.media

import android.app.Service
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.media.session.PlaybackStateCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.Util
import com.google.common.collect.ImmutableList
import com.sydero.R
import common.Event
import io.sentry.Sentry
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.iu.learn.ui.courseDetails.videos.player.VideoPlayerActivity
import playercommands.PlayerCommand
import video.VideoQuality

class PlayerCommandCollector(private val service: MediaService) : FlowCollector<Event<PlayerCommand>?> {
    override suspend fun emit(value: Event<PlayerCommand>?) {
        // Null events are skipped without any acknowledgement.
        if (value == null) return
        val command = value.content

        when (command) {
            is PlayerCommand.UpdateChildren -> {
                with(service) {
                    // The tree is stored before notifying, so onLoadChildren, which runs as a
                    // result, sees the new children.
                    childrenByParent = command.children

                    command.parentIds.forEach { parentId ->
                        notifyChildrenChanged(parentId)
                    }

                    // When logged out, the session reports STATE_ERROR with the
                    // authentication-expired code and a message containing the app name. This
                    // builder sets no actions, and it stays in mediaSessionController, where the
                    // playlist ticker keeps updating it.
                    if (!command.isLoggedIn) {
                        with(mediaSessionController) {
                            playbackStateBuilder = PlaybackStateCompat.Builder()
                                .setState(PlaybackStateCompat.STATE_ERROR, 0L, 1f)
                            val appName = context.getString(R.string.app_name)
                            playbackStateBuilder?.setErrorMessage(
                                PlaybackStateCompat.ERROR_CODE_AUTHENTICATION_EXPIRED,
                                context.getString(R.string.audio_please_login, appName),
                            )
                            mediaSession?.setPlaybackState(playbackStateBuilder?.build())
                        }
                    } else {
                        // Content that has to be downloaded first is reported as an error with the
                        // end-of-queue code.
                        if (command.isDownloadRequired) {
                            with(mediaSessionController) {
                                val builder = PlaybackStateCompat.Builder()
                                    .setState(PlaybackStateCompat.STATE_ERROR, 0L, 1f)
                                playbackStateBuilder = builder
                                builder.setErrorMessage(
                                    PlaybackStateCompat.ERROR_CODE_END_OF_QUEUE,
                                    context.getString(R.string.audio_please_download_content),
                                )
                                mediaSession?.setPlaybackState(playbackStateBuilder?.build())
                            }
                        } else {
                            // Otherwise the state mirrors the player. Reading player here builds
                            // an uncached player if none exists.
                            val position = player.currentPosition
                            val isPlaying = player.isPlaying

                            with(mediaSessionController) {
                                // A fresh builder with the same action set as onCreate replaces
                                // any error builder left by an earlier call.
                                val builder = PlaybackStateCompat.Builder()
                                    .setActions(4206456L)
                                playbackStateBuilder = builder
                                builder.setState(
                                    if (isPlaying) {
                                        PlaybackStateCompat.STATE_PLAYING
                                    } else {
                                        PlaybackStateCompat.STATE_PAUSED
                                    },
                                    position,
                                    playbackSpeed,
                                )
                                mediaSession?.setPlaybackState(playbackStateBuilder?.build())
                            }
                        }
                    }
                }
            }

            is PlayerCommand.Play -> {
                service.let {
                    // Posting the notification first promotes the service to the foreground on the
                    // first call and updates it on later calls.
                    MediaService.startForegroundNotification(it, command.notification)

                    Sentry.addBreadcrumb("Play media")

                    it.player.play()
                }
            }

            is PlayerCommand.Pause -> {
                service.let {
                    MediaService.startForegroundNotification(it, command.notification)

                    Sentry.addBreadcrumb("Pause media")

                    it.player.pause()
                }
            }

            is PlayerCommand.PlayPlaylist -> {
                service.let {
                    // Switching between cached and uncached releases the old player and its queue,
                    // so with replaceItems false the new player has no items.
                    val exoPlayer = it.getOrCreatePlayer(command.isCached)
                    if (command.replaceItems) {
                        // Using Int.MAX_VALUE as the end index clears the whole queue, whatever
                        // its length.
                        exoPlayer.removeMediaItems(0, Int.MAX_VALUE)

                        if (command.isCached) {
                            // Cached items become HLS sources read through a cache factory that,
                            // unlike the player's own, keeps the library's default write sink.
                            exoPlayer.addMediaSources(
                                command.items.map { item ->
                                    val mediaItem = item.mediaItem
                                    val cacheFactory = CacheDataSource.Factory()
                                        .setCache(it.cache)
                                        .setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory())
                                    HlsMediaSource.Factory(cacheFactory).createMediaSource(mediaItem)
                                },
                            )
                        } else {
                            exoPlayer.addMediaItems(
                                command.items.map { item -> item.mediaItem },
                            )
                        }
                    }

                    with(exoPlayer) {
                        // startIndex picks the queue item and startPosition the offset in
                        // milliseconds within it. prepare follows so the changed queue is loaded.
                        seekTo(command.startIndex, command.startPosition)
                        playWhenReady = command.playWhenReady
                        prepare()
                    }

                    Sentry.addBreadcrumb("Play media playlist")

                    with(it) {
                        // Only one ticker runs at a time. A second PlayPlaylist leaves the running
                        // job in place, and Stop cancels it.
                        if (playlistJob?.isActive != true) {
                            playlistJob = coroutineScope.launch {
                                // Keeps the session's playback position current while the playlist runs
                                while (isActive) {
                                    // Every 1000 ms this rewrites the held builder with the
                                    // player's state, position and playbackSpeed, then pushes the
                                    // result to the session.
                                    val playbackState = mediaSessionController.playbackStateBuilder
                                        ?.setState(
                                            if (player.isPlaying) {
                                                PlaybackStateCompat.STATE_PLAYING
                                            } else {
                                                PlaybackStateCompat.STATE_PAUSED
                                            },
                                            player.currentPosition,
                                            playbackSpeed,
                                        )
                                        ?.build()
                                    mediaSessionController.mediaSession?.setPlaybackState(playbackState)
                                    delay(1000L)
                                }
                            }
                        }

                        mediaSessionController.updateMetadata(command.metadata)

                        // Stop sets this back to false.
                        mediaSessionController.mediaSession?.isActive = true

                        command.notification.let { notification ->
                            MediaService.startForegroundNotification(this, notification)
                        }
                    }
                }
            }

            is PlayerCommand.QueueChange -> {
                service.let {
                    when (command) {
                        is PlayerCommand.QueueChange.Add -> {
                            // The item is inserted at command.index into whichever player exists.
                            // Cached items are wrapped in an HLS source over the cache, as in
                            // PlayPlaylist.
                            if (command.isCached) {
                                with(
                                    command.item.mediaItem,
                                ) {
                                    val cacheFactory = CacheDataSource.Factory()
                                        .setCache(service.cache)
                                        .setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory())

                                    service.player.addMediaSource(
                                        command.index,
                                        HlsMediaSource.Factory(cacheFactory).createMediaSource(this),
                                    )
                                }
                            } else {
                                service.player.addMediaItem(
                                    command.index,
                                    command.item.mediaItem,
                                )
                            }
                        }

                        is PlayerCommand.QueueChange.Remove -> {
                            service.player.removeMediaItem(command.index)
                        }
                    }
                }
            }

            is PlayerCommand.SeekTo -> {
                with(service.player) {
                    // Clamps the target to the current item's duration; for example, a request for
                    // 90000 ms on a 60000 ms item seeks to 60000.
                    seekTo(
                        min(
                            command.position,
                            duration,
                        ),
                    )
                }
            }

            is PlayerCommand.Stop -> {
                with(service) {
                    MediaService.startForegroundNotification(this, command.notification)

                    // After release, the player getter builds a new uncached player on its next
                    // use.
                    releasePlayers()

                    mediaSessionController.mediaSession?.isActive = false

                    playlistJob?.cancel()
                    playlistJob = null

                    // Drops foreground status and removes the notification. Resetting isForeground
                    // makes the next startForegroundNotification call startForeground again.
                    stopForeground(Service.STOP_FOREGROUND_REMOVE)
                    isForeground = false
                }
            }

            is PlayerCommand.SetSpeed -> {
                // Stored on the service so that players built later, and the ticker, use the same
                // speed.
                service.playbackSpeed = command.speed
                service.player.setPlaybackSpeed(service.playbackSpeed)
            }

            is PlayerCommand.UpdateMetadata -> {
                service.mediaSessionController.updateMetadata(command.metadata)
                MediaService.startForegroundNotification(service, command.notification)
            }

            is PlayerCommand.OpenVideo -> service.startActivity(
                Intent(service, VideoPlayerActivity::class.java).apply {
                    putExtra("org.iu.learn.ui.media.EXTRA_KEY_SINGLE_VIDEO_METADATA", command.metadata)
                    // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                },
            )

            is PlayerCommand.Download -> command.items.forEach {
                // Each item becomes its own download request keyed by its id, with its data string
                // attached as UTF-8 bytes. The download service is not asked to run in the
                // foreground.
                DownloadService.sendAddDownload(
                    /* context = */ service,
                    /* clazz = */ MediaDownloadService::class.java,
                    /* downloadRequest = */ DownloadRequest.Builder(it.id, Uri.parse(it.uri))
                        .setData(Util.getUtf8Bytes(it.data))
                        .build(),
                    /* foreground = */ false,
                )
            }

            is PlayerCommand.RemoveDownloads -> command.items.forEach {
                DownloadService.sendRemoveDownload(
                    /* context = */ service,
                    /* clazz = */ MediaDownloadService::class.java,
                    /* id = */ it.id,
                    /* foreground = */ false,
                )
            }

            is PlayerCommand.CancelDownloads -> command.items.forEach {
                // Cancelling sends the same removal request as RemoveDownloads.
                DownloadService.sendRemoveDownload(
                    /* context = */ service,
                    /* clazz = */ MediaDownloadService::class.java,
                    /* id = */ it.id,
                    /* foreground = */ false,
                )
            }

            is PlayerCommand.ShowVolumePanel ->
                try {
                    service.startActivity(
                        Intent(Settings.Panel.ACTION_VOLUME).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        },
                    )
                } catch (throwable: ActivityNotFoundException) {
                    // A missing volume panel is reported and logged. The exception stops here, so
                    // the command is still acknowledged below.
                    Sentry.captureException(throwable)
                    logging.AppLogger.log(throwable)
                }

            is PlayerCommand.SelectVideoQuality -> {
                val exoPlayer = service.player
                // Only the first video track group is considered. With none, track selection is
                // left unchanged.
                val videoTrackGroup = exoPlayer.currentTracks.groups.firstOrNull {
                    it.type == C.TRACK_TYPE_VIDEO
                }

                videoTrackGroup?.let {
                    val qualities = ArrayList<Format>()
                    // A single scan finds the lowest and highest bitrate among all formats in the
                    // group.
                    var maxBitrate = Int.MIN_VALUE
                    var minBitrate = Int.MAX_VALUE
                    for (i in 0 until it.length) {
                        val format = it.getTrackFormat(i)
                        if (format.bitrate > maxBitrate) {
                            maxBitrate = format.bitrate
                        }
                        if (format.bitrate < minBitrate) {
                            minBitrate = format.bitrate
                        }
                        qualities.add(format)
                    }

                    // No index leaves the track choice to the player
                    val trackIndex: Int? = when (command.quality) {
                        VideoQuality.AUTOMATIC -> null
                        // LOW and HIGH pick the first format at the extreme bitrate. For example,
                        // bitrates 800000, 2500000 and 400000 give index 2 for LOW and index 1 for
                        // HIGH.
                        VideoQuality.LOW -> qualities.indexOfFirst { format -> format.bitrate == minBitrate }
                        VideoQuality.HIGH -> qualities.indexOfFirst { format -> format.bitrate == maxBitrate }
                    }

                    // A chosen index pins that one track of the group. AUTOMATIC clears every
                    // override, not only the video one.
                    exoPlayer.trackSelectionParameters = if (trackIndex != null) {
                        exoPlayer.trackSelectionParameters
                            .buildUpon()
                            .setOverrideForType(TrackSelectionOverride(it.mediaTrackGroup, ImmutableList.of(trackIndex)))
                            .build()
                    } else {
                        exoPlayer.trackSelectionParameters
                            .buildUpon()
                            .clearOverrides()
                            .build()
                    }
                }
            }

            // Applies the requested aspect ratio to the player view
            is PlayerCommand.SetAspectRatio -> service.playerView.also {
                val layoutParams = it.layoutParams as? ConstraintLayout.LayoutParams
                // ConstraintLayout reads the ratio as width:height; for example, 16 and 9 give
                // "16:9".
                layoutParams?.dimensionRatio = "${command.width}:${command.height}"
                it.layoutParams = layoutParams
            }

            // Shows the text track of the chosen language, or none
            is PlayerCommand.SelectSubtitle -> with(service.player) {
                // A null language disables text tracks and clears the preferred language. Any
                // other value enables them and prefers that language.
                trackSelectionParameters = trackSelectionParameters.buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, command.language == null)
                    .setPreferredTextLanguage(command.language)
                    .build()
            }
        }

        // Reached only when the handler did not throw; failSafe acknowledges failed commands
        // instead.
        service.mediaController.onCommandHandled(value.id)
    }
}

/**
 * Runs each command on its own: a command that fails is reported and dropped (acknowledged to
 * [mediaController]), so the commands after it still run.
 */
fun PlayerCommandCollector.failSafe(mediaController: playback.MediaController) = FlowCollector<Event<PlayerCommand>?> { value ->
    try {
        // Runs the collector's own emit for this event.
        emit(value)
    } catch (e: kotlinx.coroutines.CancellationException) {
        // Cancellation is rethrown so the collecting coroutine still stops when its scope is
        // cancelled. It has to be caught before Exception, which it extends.
        throw e
    } catch (e: Exception) {
        Sentry.captureException(e)
        logging.AppLogger.log(e)
        value?.let { mediaController.onCommandHandled(it.id) }
    }
}
