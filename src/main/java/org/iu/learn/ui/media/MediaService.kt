/*
 * Runs media playback as a browsable media service that owns one ExoPlayer at a time, the media
 * session and the foreground notification. On creation it builds the session and hands its token
 * to mediaController. It then starts coroutines that consume command, media and download streams
 * and publish the browse tree. Player commands go to PlayerCommandCollector, which calls back into
 * getOrCreatePlayer, releasePlayers, player and the shared fields here. onDestroy undoes this
 * setup in an order that avoids rebuilding views while the player is released.
 */
package org.iu.learn.ui.media

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.TextureView
import androidx.core.app.NotificationManagerCompat
import androidx.media.MediaBrowserServiceCompat
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import core.DispatcherProvider
import common.ExceptionHandlerProvider
import dagger.hilt.android.AndroidEntryPoint
import io.sentry.Sentry
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import notification.NotificationChannelFactory
import playback.ExoPlayerViewHolder
import playback.MediaController
import playback.MediaPlayerListener
import playback.MediaSessionCallback
import playback.MediaSessionController

@AndroidEntryPoint
class MediaService : MediaBrowserServiceCompat() {
    companion object {
        /**
         * Posts the playback notification under id 1407, the same id that onDestroy cancels. The
         * first call made while isForeground is false promotes the service with startForeground,
         * using the manifest's types on Android Q and later. Later calls only re-post the
         * notification to update it. The channel is requested before every post. Nothing happens
         * while notificationHelper is null, which is the case before onCreate and after onDestroy.
         */
        fun startForegroundNotification(service: MediaService, notification: Notification) {
            service.notificationHelper?.let { notificationHelper ->
                with(service) {
                    val channel = notificationChannelFactory.getOrCreateChannel(notificationHelper, NotificationChannelFactory.MEDIA_PLAYBACK)
                    notificationHelper.createNotificationChannel(channel)
                    if (!isForeground) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            startForeground(1407, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST)
                        } else {
                            startForeground(1407, notification)
                        }
                        isForeground = true
                    } else {
                        notificationHelper.notify(1407, notification)
                    }
                }
            }
        }
    }

    @Inject
    lateinit var mediaController: MediaController

    @Inject
    lateinit var mediaPlayerListener: MediaPlayerListener

    @Inject
    lateinit var dispatcher: DispatcherProvider

    @Inject
    lateinit var exceptionHandlerProvider: ExceptionHandlerProvider

    @Inject
    lateinit var mediaSessionController: MediaSessionController

    @Inject
    lateinit var mediaSessionCallback: MediaSessionCallback

    @Inject
    lateinit var cache: Cache

    @Inject
    lateinit var notificationChannelFactory: NotificationChannelFactory

    /**
     * At most one of these two is non-null, because each creation path in getOrCreatePlayer calls
     * releasePlayers first, and that clears both fields.
     */
    private var cachedPlayer: ExoPlayer? = null
    private var uncachedPlayer: ExoPlayer? = null

    @Inject
    lateinit var exoPlayerViewHolder: ExoPlayerViewHolder

    private var notificationHelper: NotificationManagerCompat? = null

    /**
     * Browse tree keyed by parent media id. It is replaced as a whole by the UpdateChildren
     * command and stays null until the first one arrives.
     */
    var childrenByParent: Map<String, List<MediaBrowserCompat.MediaItem>>? = null

    // Service has a removed, final setForeground(boolean), which the default setter would clash with.
    @set:JvmName("setIsForeground")
    var isForeground = false

    /**
     * Position-ticker coroutine started by PlayPlaylist. Stop cancels and clears it, so the next
     * playlist starts a fresh ticker.
     */
    var playlistJob: Job? = null

    lateinit var coroutineScope: CoroutineScope

    /**
     * Applied to every newly built player and reported in session playback states.
     */
    var playbackSpeed: Float = 1f

    /**
     * Every caller gets the same root id and no extras; the package and uid are not consulted.
     */
    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?,
    ): MediaBrowserServiceCompat.BrowserRoot =
        MediaBrowserServiceCompat.BrowserRoot("org.iu.learn.ui.media.MEDIA_ROOT_ID", null)

    override fun onLoadChildren(
        parentId: String,
        result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>,
    ) {
        // Serves children from the last tree sent by UpdateChildren. When no tree is stored or the
        // parent id is absent, the result sent is null.
        result.sendResult(childrenByParent?.get(parentId)?.toMutableList())
    }

    override fun onSearch(
        query: String,
        extras: Bundle?,
        result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>,
    ) {
        result.sendResult(mediaController.search(query).toMutableList())
    }

    /**
     * Reading this never gives null. If neither player exists, it builds an uncached one, so any
     * command that touches player after Stop creates a fresh, empty player.
     */
    val player: ExoPlayer
        get() = cachedPlayer ?: uncachedPlayer ?: getOrCreatePlayer(false)

    /**
     * Reuses the holder's texture view. If there is none, it inflates the views into the holder
     * and takes the second element of the returned pair.
     */
    val playerView: TextureView
        get() {
            return exoPlayerViewHolder.textureView
                ?: exoPlayerViewHolder.inflate(this).second
        }

    /**
     * Returns the player of the requested kind and reuses it when it already exists. Asking for
     * the other kind releases the current player together with its queue and builds a new one. For
     * example, a cached playlist requested after an uncached one starts from an empty player. Both
     * kinds mark content as speech, pause on becoming noisy, play when ready, and get the current
     * speed and texture view.
     */
    fun getOrCreatePlayer(isCached: Boolean): ExoPlayer {
        if (isCached) {
            cachedPlayer?.let { return it }
            releasePlayers()
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
                .build()

            // Reads from the shared cache without writing to it
            val cacheFactory = CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory())
                .setCacheWriteDataSinkFactory(null)

            // setDataSourceFactory puts the cache-reading factory in place of the default data
            // source, so items added as plain MediaItems also read through the cache.
            val mediaSourceFactory =
                DefaultMediaSourceFactory(
                    DefaultDataSource.Factory(this),
                    DefaultExtractorsFactory(),
                ).setDataSourceFactory(cacheFactory)

            // Passing true with the audio attributes makes the player handle audio focus itself.
            return ExoPlayer.Builder(this)
                .setMediaSourceFactory(mediaSourceFactory)
                .setAudioAttributes(audioAttributes, true)
                .setHandleAudioBecomingNoisy(true)
                .build()
                .also {
                    with(it) {
                        addListener(mediaPlayerListener)
                        playWhenReady = true
                        prepare()
                        setPlaybackSpeed(playbackSpeed)
                        setVideoTextureView(playerView)
                    }
                    cachedPlayer = it
                }
        } else {
            uncachedPlayer?.let { return it }
            releasePlayers()
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
                .build()
            return ExoPlayer.Builder(this)
                .setAudioAttributes(audioAttributes, true)
                .setHandleAudioBecomingNoisy(true)
                .build()
                .also {
                    it.addListener(mediaPlayerListener)
                    it.playWhenReady = true
                    it.prepare()
                    it.setPlaybackSpeed(playbackSpeed)
                    it.setVideoTextureView(playerView)
                    uncachedPlayer = it
                }
        }
    }

    /**
     * Detaches the view and listener from whichever single player exists, releases it, then clears
     * both fields so the next getOrCreatePlayer builds a new one. It reads playerView, so it
     * inflates views if the holder has none.
     */
    fun releasePlayers() {
        val player = uncachedPlayer ?: cachedPlayer
        player?.clearVideoTextureView(playerView)
        player?.removeListener(mediaPlayerListener)
        player?.stop()
        Sentry.addBreadcrumb("Stop audio release")
        player?.release()
        uncachedPlayer = null
        cachedPlayer = null
    }

    override fun onCreate() {
        super.onCreate()

        // Creates the player views up front
        if (exoPlayerViewHolder.rootView == null) {
            exoPlayerViewHolder.inflate(this).first
        }

        notificationHelper = NotificationManagerCompat.from(this)

        // Supported transport actions of the session
        val stateBuilder = PlaybackStateCompat.Builder()
            .setActions(4206456L)
            .setState(PlaybackStateCompat.STATE_NONE, 0L, 1f)
        mediaSessionController.playbackStateBuilder = stateBuilder
        val session = MediaSessionCompat(this, MediaSessionController::class.java.simpleName)
        session.setPlaybackState(stateBuilder.build())
        session.setCallback(mediaSessionCallback)
        // The token must be set here before mediaController.sessionToken reads it below.
        setSessionToken(session.sessionToken)
        mediaSessionController.mediaSession = session

        mediaController.sessionToken = sessionToken

        // SupervisorJob keeps one failed consumer from cancelling the other three coroutines;
        // uncaught errors go to the provided handler.
        coroutineScope =
            CoroutineScope(
                SupervisorJob() + dispatcher.provide() + exceptionHandlerProvider.create(null),
            )

        // Each command passes through failSafe, so a failing command is logged and acknowledged
        // instead of ending this collection.
        coroutineScope.launch {
            mediaController.commands()
                .collect(PlayerCommandCollector(this@MediaService).failSafe(mediaController))
        }
        coroutineScope.launch { mediaController.consumeMediaCommands() }
        coroutineScope.launch { mediaController.consumeDownloadCommands() }
        coroutineScope.launch { mediaController.publishBrowseTree() }
    }

    override fun onDestroy() {
        notificationHelper?.cancel(1407)

        notificationHelper = null

        // Players are released before the holder's views are cleared below, because releasePlayers
        // reads playerView and would otherwise inflate new views.
        releasePlayers()

        coroutineScope.cancel()
        exoPlayerViewHolder.rootView = null
        exoPlayerViewHolder.textureView = null
        mediaSessionController.mediaSession?.release()
        mediaSessionController.mediaSession = null

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        mediaController.handleIntent(intent)
        // START_STICKY asks the system to restart the service after it is killed, delivering a
        // null intent, which handleIntent then receives.
        return Service.START_STICKY
    }
}
