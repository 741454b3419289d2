/*
 * Asks StoryImageCache for the bitmap of key at the given size. When one is found, it is stored in
 * the cache's bitmapCache under url, while holding that map's lock, and then returned; otherwise
 * the result is null.
 */
package unnamed

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope

internal class LoadBitmapCoroutine (private val cache: StoryImageCache, private val key: String, private val width: Int, private val height: Int, private val url: String) : suspend (CoroutineScope) -> Bitmap? {

    override suspend operator fun invoke(scope: CoroutineScope): Bitmap? {
        val bitmap = cache.getBitmap(key, width, height)
        if (bitmap != null) {
            synchronized(cache.bitmapCache) {
                cache.bitmapCache.put(url, bitmap)
            }
            return bitmap
        }
        return null
    }
}
