/*
 * Caches notification artwork in memory by key.
 */
package notification

import android.graphics.Bitmap
import android.util.LruCache
import javax.inject.Inject
import javax.inject.Singleton

/** Keeps the artwork shown in notifications in memory. */
@Singleton
class NotificationBitmapLoader @Inject constructor() {
    /**
     * The limit is 8 MiB counted in bytes, because sizeOf returns byteCount. The least recently
     * used bitmaps are evicted beyond it.
     */
    val cache = object : LruCache<String, Bitmap>(8 * 1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
    }
}
