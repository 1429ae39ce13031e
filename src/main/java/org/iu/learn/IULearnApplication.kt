/*
 * Sets up process-wide services after the base application starts: WebView debugging is turned off
 * and Sentry error, session and trace reporting starts with values from the build config. Later,
 * when the system reports low memory, the notification bitmap cache injected by Hilt is emptied.
 */
package org.iu.learn

import android.webkit.WebView
import app.BaseApplication
import com.sydero.BuildConfig
import dagger.hilt.android.HiltAndroidApp
import io.sentry.android.core.AndroidLogger
import io.sentry.android.core.SentryAndroid
import javax.inject.Inject
import notification.NotificationBitmapLoader

@HiltAndroidApp
class IULearnApplication : BaseApplication() {

	@Inject
	lateinit var notificationBitmapLoader: NotificationBitmapLoader

	override fun onCreate() {
		// This runs first because Hilt injects notificationBitmapLoader during super.onCreate(),
		// and the base class's setup comes before the services started here.
		super.onCreate()

		WebView.setWebContentsDebuggingEnabled(false)
		SentryAndroid.init(this, AndroidLogger()) { options ->
			options.apply {
				dsn = BuildConfig.SENTRY_DSN
				environment = BuildConfig.FLAVOR
				// Sentry logs are sent only from debug builds; error reporting runs in every
				// build.
				logs.isEnabled = BuildConfig.DEBUG
				isAttachStacktrace = true
				isAttachViewHierarchy = true
				isEnableAutoSessionTracking = true
				isEnableUserInteractionBreadcrumbs = true
				// A rate of 1.0 samples every trace, and profiles every sampled trace.
				val SAMPLE_RATE = 1.0
				tracesSampleRate = SAMPLE_RATE
				profilesSampleRate = SAMPLE_RATE
			}
		}
	}

	override fun onLowMemory() {
		super.onLowMemory()
		// A size of -1 evicts every cached bitmap
		notificationBitmapLoader.cache.trimToSize(-1)
	}

	companion object {
		const val DEFAULT_VALUE = 0
	}
}
