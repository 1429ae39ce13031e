/*
 * Sits between the app and the media service. Screen commands from the shared MediaCommand queue,
 * media buttons, browser choices and queued downloads all become PlayerCommand events that the
 * service drains. The playlist field records the list last loaded, and later PlayMedia, skip and
 * item transitions resolve ids against it; videos not in it come from the shared video playlist
 * holder. Transport commands act only while the session is active, and each play, pause or stop
 * carries a notification built from the session's metadata. The service has to run
 * consumeMediaCommands, consumeDownloadCommands and publishBrowseTree, and report handled events
 * back.
 */
package playback

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem as ExoMediaItem
import com.google.android.exoplayer2.MediaMetadata as ExoMediaMetadata
import com.sydero.R
import common.CommandQueue
import common.Event
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import media.MediaCommand
import media.MediaItem
import media.MediaPlayerState
import media.MediaPlaylist
import media.MediaSource
import notification.NotificationChannelFactory
import org.iu.learn.ui.listen.artworkUri
import playercommands.PlayerCommand
import usecase.DownloadQueueUseCase
import usecase.DownloadStore
import usecase.ListenUseCase
import playlist.VideoPlaylistStateHolder
import usecase.UserProfileUseCase

/**
 * Decides what the media service does: it turns service intents, transport controls and browser
 * searches into player commands, which the service takes from [commands] one at a time.
 */
@Singleton
class MediaController @Inject constructor(
    @ApplicationContext private val context: Context,
    private val mediaSessionController: MediaSessionController,
    private val notificationChannelFactory: NotificationChannelFactory,
    private val userProfileUseCase: UserProfileUseCase,
    private val mediaCommands: CommandQueue<MediaCommand>,
    private val listenUseCase: ListenUseCase,
    private val downloadQueueUseCase: DownloadQueueUseCase,
    private val downloadStore: DownloadStore,
) {
    /**
     * The service drains this through commands() and reports each finished event with
     * onCommandHandled(). Only this class pushes to it.
     */
    private val queue = CommandQueue<PlayerCommand>()

    /** The token of the service's session, which the playback notification controls. */
    var sessionToken: MediaSessionCompat.Token? = null

    /** The audio that media browsers list under the root: the downloaded audio, for a signed-in user. */
    private var rootItems = emptyList<MediaBrowserCompat.MediaItem>()

    /** The downloaded audio, which a browser plays from. */
    private var downloaded = emptyList<MediaSource>()

    /** A playlist is loaded: the session is active from PlayPlaylist until Stop. Transport controls act only then. */
    private val isActive get() = mediaSessionController.mediaSession?.isActive == true

    fun commands(): Flow<Event<PlayerCommand>?> = queue.getCommands()

    fun onCommandHandled(id: Long) = queue.onCommandHandled(id)

    /** The playlist last loaded, whose media PlayMedia picks by id. */
    private var playlist: List<MediaSource> = emptyList()

    /** Carries out what the screens ask (media.MediaCommand), one command at a time, while the service runs. */
    suspend fun consumeMediaCommands() {
        // Each event is acknowledged on the shared queue only after its branch has run, so screen
        // commands are carried out in order. A PlayMedia id in the loaded playlist moves there,
        // with a null start becoming C.TIME_UNSET. Any other id goes to playVideo.
        mediaCommands.getCommands().collect { event ->
            when (val command = event.content) {
                is MediaCommand.LoadPlaylist -> {
                    // The list is replaced before onPlaylistLoaded and playPlaylist read it. The
                    // start position is the chosen source's own, so a cycle stored at 95000 ms
                    // resumes there. An out-of-range startIndex sends nothing.
                    playlist = command.playlist.mediaSources
                    onPlaylistLoaded(command.playlist)
                    playPlaylist(command.startIndex, playlist.getOrNull(command.startIndex)?.startPositionMs ?: 0L, command.playWhenReady, true)
                }
                is MediaCommand.PlayMedia -> playlist.indexOfFirst { it.id == command.mediaId }.takeIf { it >= 0 }?.let { index ->
                    playPlaylist(index, command.startPositionMs ?: C.TIME_UNSET, playWhenReady = true, replaceItems = false)
                } ?: playVideo(command.mediaId, command.startPositionMs)
                // Play, Pause and Stop, like the seeks below, are dropped while the session is
                // inactive.
                MediaCommand.Play -> play()
                MediaCommand.Pause -> pause()
                MediaCommand.Stop -> stop()
                is MediaCommand.Enqueue -> queue.push(PlayerCommand.Download(command.items.map { it.downloadItem() }))
                is MediaCommand.CancelDownload -> queue.push(PlayerCommand.CancelDownloads(command.items.map { it.downloadItem() }))
                is MediaCommand.DeleteDownload -> queue.push(PlayerCommand.RemoveDownloads(command.items.map { it.downloadItem() }))
                is MediaCommand.SetPlaylist -> loadVideos(
                    command.playlist,
                    command.playlist.mediaSources.indexOfFirst { it.id == videoPlaylistStateHolder.currentMediaId }.coerceAtLeast(0),
                    0L,
                )
                is MediaCommand.SetProgress -> seekTo((command.progress * playerState.value.durationMs).toLong())
                // Positions come from the shared player state. SetProgress above scales a 0 to 1
                // fraction by the duration, so 0.25 of 600000 ms is 150000 ms. Rewind stops at 0,
                // so 4000 ms minus 10000 ms seeks to 0.
                MediaCommand.FastForward -> seekTo(playerState.value.positionMs + SKIP_MS)
                MediaCommand.Rewind -> seekTo((playerState.value.positionMs - SKIP_MS).coerceAtLeast(0L))
                is MediaCommand.SetQuality -> queue.push(PlayerCommand.SelectVideoQuality(command.quality))
                is MediaCommand.SetSpeed -> setSpeed(command.speed)
                is MediaCommand.SetSubtitle -> queue.push(PlayerCommand.SelectSubtitle(command.language))
            }
            // Acknowledged even when a branch pushed nothing, such as a Play while the session is
            // inactive.
            mediaCommands.onCommandHandled(event.id)
        }
    }

    /**
     * Only the id, URL and title travel to the download command.
     */
    private fun MediaItem.downloadItem() = PlayerCommand.DownloadItem(id, url, title)

    /**
     * Carries out the queued audio downloads (model.DownloadCommand) while the service runs: a
     * cycle's file goes to the media downloads, a delete removes it from the device.
     */
    suspend fun consumeDownloadCommands() {
        // Each signal drains everything take() returns. The signal's own value is not read.
        downloadQueueUseCase.commands.collect {
            downloadQueueUseCase.take().forEach { command ->
                val (book, cycle) = withContext(Dispatchers.IO) { downloadStore.audioTrack(command.cycle.id) } ?: return@forEach
                // A cycle the store no longer knows is skipped by the return above. A delete is
                // done here, and any other action downloads the cycle's file.
                if (command.action == model.DownloadCommand.ACTION_DELETE) {
                    downloadStore.deleteAudioTrack(book.title, cycle.cycleId)
                } else {
                    queue.push(PlayerCommand.Download(listOf(PlayerCommand.DownloadItem(cycle.cycleId, cycle.url, cycle.title))))
                }
            }
        }
    }

    /** Plays the loaded playlist from [index] at [position] ms, loading its items into the player if [replaceItems]. */
    private fun playPlaylist(index: Int, position: Long, playWhenReady: Boolean, replaceItems: Boolean) {
        // An index outside the list, such as -1 from a failed lookup, sends nothing.
        val source = playlist.getOrNull(index) ?: return
        val metadata = source.metadata()
        // Every item is sent, with the downloaded file preferred over the stream URL, so the
        // player can advance on its own. replaceItems decides whether they replace the player's
        // current items.
        val items = playlist.map { media ->
            PlayerCommand.QueueItem(
                ExoMediaItem.Builder()
                    .setMediaId(media.id)
                    .setUri(media.localPath ?: media.url)
                    .setMediaMetadata(ExoMediaMetadata.Builder().setTitle(media.title).setArtist(media.artist).build())
                    .build(),
            )
        }
        // The notification uses the chosen item's description, not the session's current metadata,
        // with the toggle matching playWhenReady.
        queue.push(
            PlayerCommand.PlayPlaylist(
                items = items,
                isCached = false,
                replaceItems = replaceItems,
                startIndex = index,
                startPosition = position,
                playWhenReady = playWhenReady,
                metadata = metadata,
                notification = notification(playWhenReady, metadata.description),
            ),
        )
    }

    /** The session's metadata for [this] media. */
    private fun MediaSource.metadata() = MediaMetadataCompat.Builder()
        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle)
        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artworkUrl)
        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMs)
        .build()

    /** The player moved on to [mediaId] of the loaded playlist (auto-advance or a skip): the session and the notification show it. */
    fun onMediaItemTransition(mediaId: String, playWhenReady: Boolean) {
        // Ids outside the loaded playlist are ignored, and nothing is pushed while the session is
        // inactive.
        val metadata = playlist.firstOrNull { it.id == mediaId }?.metadata() ?: return
        if (isActive) queue.push(PlayerCommand.UpdateMetadata(metadata, notification(playWhenReady, metadata.description)))
    }

    /**
     * Media buttons go to the session's callback. The start intent, or the null intent of a
     * restarted service, (re)publishes the browse tree.
     */
    fun handleIntent(intent: Intent?) {
        // Any other action does nothing here.
        when (intent?.action) {
            Intent.ACTION_MEDIA_BUTTON -> MediaButtonReceiver.handleIntent(mediaSessionController.mediaSession, intent)
            null, ACTION_START_SERVICE -> updateChildren(mapOf(ROOT_ID to rootItems), listOf(ROOT_ID))
        }
    }

    /** The root items whose title or subtitle contains [query]. */
    fun search(query: String): List<MediaBrowserCompat.MediaItem> =
        rootItems.filter { item ->
            listOf(item.description.title, item.description.subtitle).any { it?.contains(query, ignoreCase = true) == true }
        }

    /** Publishes the browse tree again whenever the user or the downloaded audio changes, while the service runs. */
    suspend fun publishBrowseTree() {
        // combine emits when either side changes, so signing out empties the browse list at once,
        // and a new download publishes it again.
        combine(userProfileUseCase.currentUser, listenUseCase.downloadedAudio()) { user, audio -> user to audio }.collect { (user, audio) ->
            downloaded = audio.map { (book, cycle) ->
                MediaSource(false, cycle.url, cycle.downloadPath, cycle.cycleId, cycle.title, book.title, book.author, artworkUri(book.audioInformation?.thumbnailPath).toString(), cycle.duration * 1000, 0L)
            }
            // downloaded is kept even while signed out, but browsers are offered nothing without a
            // token.
            rootItems = if (user?.token != null) downloaded.map { it.browseItem() } else emptyList()
            updateChildren(mapOf(ROOT_ID to rootItems), listOf(ROOT_ID))
        }
    }

    private fun MediaSource.browseItem() = MediaBrowserCompat.MediaItem(
        MediaDescriptionCompat.Builder().setMediaId(id).setTitle(title).setSubtitle(subtitle).setIconUri(Uri.parse(artworkUrl)).build(),
        MediaBrowserCompat.MediaItem.FLAG_PLAYABLE,
    )

    /** Plays the downloaded audio from the cycle [mediaId] that a browser chose. */
    fun playFromMediaId(mediaId: String) {
        // Does nothing when browsers are offered nothing. Otherwise the downloaded list becomes
        // the playlist, played from position 0. An unknown id gives index -1, so nothing plays,
        // though the playlist has already been replaced.
        if (rootItems.isEmpty()) return
        playlist = downloaded
        playPlaylist(playlist.indexOfFirst { it.id == mediaId }, 0L, playWhenReady = true, replaceItems = true)
    }

    /** Browsers of a signed-out user, or with nothing downloaded, are told so instead of being offered controls. */
    private fun updateChildren(children: Map<String, List<MediaBrowserCompat.MediaItem>>, parentIds: List<String>) =
        queue.push(
            PlayerCommand.UpdateChildren(
                children = children,
                parentIds = parentIds,
                isLoggedIn = userProfileUseCase.currentUser.value?.token != null,
                isDownloadRequired = rootItems.isEmpty(),
            ),
        )

    fun play() {
        // Each transport command carries a new notification, so its button flips between pause and
        // play with the state.
        if (isActive) queue.push(PlayerCommand.Play(notification(isPlaying = true)))
    }

    fun pause() {
        if (isActive) queue.push(PlayerCommand.Pause(notification(isPlaying = false)))
    }

    fun stop() {
        if (isActive) queue.push(PlayerCommand.Stop(notification(isPlaying = false)))
    }

    fun seekTo(position: Long) {
        // Seeks carry no notification, so the one shown stays.
        if (isActive) queue.push(PlayerCommand.SeekTo(position))
    }

    /** Plays the item [offset] places from the one playing in the loaded playlist, when there is one. */
    fun skip(offset: Int) {
        // With nothing of the playlist playing, the lookup gives -1, so skip(1) starts the first
        // item and skip(-1) does nothing.
        val index = playlist.indexOfFirst { it.id == playerState.value.mediaId } + offset
        if (isActive && index in playlist.indices) playPlaylist(index, C.TIME_UNSET, playWhenReady = true, replaceItems = false)
    }

    /** The service keeps the speed for players it creates later, so it is passed on at any time. */
    fun setSpeed(speed: Float) = queue.push(PlayerCommand.SetSpeed(speed))

    /** The playback notification for the session's current item, with a pause button while playing, else play. */
    private fun notification(isPlaying: Boolean, description: MediaDescriptionCompat? = mediaSessionController.metadata?.description): Notification {
        val channel = notificationChannelFactory.getOrCreateChannel(
            NotificationManagerCompat.from(context),
            NotificationChannelFactory.MEDIA_PLAYBACK,
        )
        // Only this one action is added, so it is action 0 in the compact view set below.
        val toggle = if (isPlaying) {
            NotificationCompat.Action(
                android.R.drawable.ic_media_pause,
                context.getString(R.string.media_pause),
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PAUSE),
            )
        } else {
            NotificationCompat.Action(
                android.R.drawable.ic_media_play,
                context.getString(R.string.media_play),
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY),
            )
        }
        // Tapping the notification opens the app's launch activity, and without a launch intent no
        // content intent is set. FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
        val openApp = context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)
        }
        // The large icon prefers a bitmap already in the description, else reads the artwork URI.
        // Swiping the notification away sends a stop media button.
        return NotificationCompat.Builder(context, channel.id)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(description?.title)
            .setContentText(description?.subtitle)
            .setLargeIcon(description?.iconBitmap ?: description?.iconUri?.let(::artwork))
            .setContentIntent(openApp)
            .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .addAction(toggle)
            .setStyle(MediaStyle().setMediaSession(sessionToken).setShowActionsInCompactView(0))
            .build()
    }

    /** The image AudioContentProvider serves at [uri]; none when it can't be read. */
    private fun artwork(uri: Uri): Bitmap? =
        runCatching { context.contentResolver.openFileDescriptor(uri, "r")?.use { BitmapFactory.decodeFileDescriptor(it.fileDescriptor) } }.getOrNull()

    private companion object {
        /** Sent by MainActivity when the app comes to the foreground. */
        const val ACTION_START_SERVICE = "org.iu.learn.ui.media.MEDIA_SERVICE_ACTION_START_SERVICE"

        /** The root that MediaService.onGetRoot gives every browser. */
        const val ROOT_ID = "org.iu.learn.ui.media.MEDIA_ROOT_ID"
    }

    /** The videos of the videos tab and the single video, with the player's settings for them. */
    @Inject
    lateinit var videoPlaylistStateHolder: VideoPlaylistStateHolder

    /**
     * skip, the seeks and SetProgress read position, duration and media id from this shared state.
     */
    @Inject
    lateinit var playerState: MutableStateFlow<MediaPlayerState>

    /** The player holds the videos of the video players now, or no longer. */
    private fun onPlaylistLoaded(loaded: MediaPlaylist) = with(videoPlaylistStateHolder) {
        // Inside with, playlist is the holder's video playlist, not this class's list, so the flag
        // is true only when what was loaded equals the videos tab's playlist. Loading a course's
        // audio sets it false and needsPlaylist true.
        isPlaylistLoaded = loaded == playlist
        needsPlaylist = !isPlaylistLoaded
    }

    /** Loads the videos [videos] and plays them from [index] at [position] ms. */
    private fun loadVideos(videos: MediaPlaylist, index: Int, position: Long) {
        // The videos replace whatever list was loaded, audio included, so PlayMedia and skip then
        // resolve ids against them.
        playlist = videos.mediaSources
        onPlaylistLoaded(videos)
        playPlaylist(index, position, playWhenReady = true, replaceItems = true)
    }

    /** A video of the videos tab that the player does not hold yet: the tab's playlist is loaded at it. */
    private fun playVideo(mediaId: String, startPositionMs: Long?) {
        // Reached for a PlayMedia id the loaded list lacks. An id the videos tab lacks too is
        // ignored, and a null start position means 0.
        val videos = videoPlaylistStateHolder.playlist
        val index = videos.mediaSources.indexOfFirst { it.id == mediaId }
        if (index >= 0) loadVideos(videos, index, startPositionMs ?: 0L)
    }
}

/** How far fast forward and rewind move, in ms. */
private const val SKIP_MS = 10_000L
