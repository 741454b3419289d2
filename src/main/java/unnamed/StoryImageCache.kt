/*
 * Downloads images by URL into a disk cache and decodes them into scaled bitmaps, with one shared
 * instance per process. Each URL maps to a SHA-256-named file, and files are written through a
 * temp file and renamed under diskMutex. Concurrent callers asking for the same URL or decode key
 * share one in-flight Deferred through ref-counted entries, and the last caller to leave cancels
 * work that is still running. Decoding reads the bounds first, picks a power-of-two sample size,
 * then scales to the exact size that fits. The disk cache is trimmed to 40 MB, oldest modification
 * time first.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * The constructor is private, so instances come only from getInstance.
 */
internal class StoryImageCache private constructor(context: Context) {
    private val scope: CoroutineScope
    private val cacheDir: File
    /**
     * Guards pendingBitmaps and the ref counts inside its entries.
     */
    private val decodeMutex: Mutex
    /**
     * Serializes checks, renames, deletes and trims of cache files, so a reader never sees a file
     * halfway through a rename.
     */
    private val diskMutex: Mutex
    /**
     * Callers in this class read it inside synchronized(bitmapCache).
     */
    val bitmapCache: BitmapLruCache
    /**
     * Guards pendingFiles, not the bitmap memory cache.
     */
    private val memoryMutex: Mutex
    private val pendingFiles: MutableMap<String, SharedFileEntry>
    private val pendingBitmaps: MutableMap<String, SharedBitmapEntry>

    companion object {
        private const val CONNECT_TIMEOUT_MS = 6_000
        private const val READ_TIMEOUT_MS = 8_000
        private const val MAX_DOWNLOAD_BYTES = 15L * 1024L * 1024L
        private const val MAX_CACHE_BYTES = 40L * 1024L * 1024L
        private const val MAX_BITMAP_MEMORY_KB = 24 * 1024
        private const val PIXEL_STEP = 128
        private const val MAX_DECODE_EDGE = 4096

        @Volatile
        var instance: StoryImageCache? = null

        // Double-checked locking: the @Volatile field lets a published instance be seen without
        // entering the lock.
        fun getInstance(context: Context): StoryImageCache =
            instance ?: synchronized(this) { instance ?: StoryImageCache(context).also { instance = it } }
    }

    init {
        val cacheDir = File(context.applicationContext.cacheDir, "story_images_v2")
        cacheDir.mkdirs()

        // Files last modified more than 24 hours ago are deleted at startup.
        cacheDir.listFiles { file ->
            System.currentTimeMillis() - file.lastModified() > 24 * 60 * 60 * 1000L
        }.orEmpty().forEach(File::delete)

        // Budget in KB, an eighth of the heap, clamped to 4096..24576. A 256 MB heap gives 262144
        // / 8 = 32768, capped to 24576; a 16 MB heap gives 2048, raised to 4096.
        val cacheSize = (Runtime.getRuntime().maxMemory() / 1024L).toInt() / 8
        val bitmapCacheSize = min(MAX_BITMAP_MEMORY_KB, max(4 * 1024, cacheSize))

        this.diskMutex = Mutex()
        this.memoryMutex = Mutex()
        this.decodeMutex = Mutex()
        this.scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        this.pendingFiles = mutableMapOf()
        this.pendingBitmaps = mutableMapOf()
        this.cacheDir = cacheDir
        this.bitmapCache = BitmapLruCache(bitmapCacheSize)
        trimDiskCache(null)
    }

    /**
     * If a file already on disk fails to decode, it is deleted and fetched once more. A freshly
     * downloaded file that fails is also deleted, so the next call does not reuse the same bytes.
     */
    suspend fun getBitmap(url: String, width: Int, height: Int): Bitmap? {
        var result = resolveFile(url) ?: return null
        var bitmap = decodeScaledBitmap(result.file, width, height)

        if (bitmap == null && result.fromDisk) {
            removeCachedFile(url)
            result = resolveFile(url) ?: return null
            bitmap = decodeScaledBitmap(result.file, width, height)
        }

        if (bitmap == null && !result.fromDisk) {
            removeCachedFile(url)
        }

        return bitmap
    }

    suspend fun loadScaledBitmap(url: String, width: Int, height: Int): Bitmap? {
        if (url.isBlank()) return null
        currentCoroutineContext().ensureActive()

        val safeWidth = normalizeDimension(width)
        val safeHeight = normalizeDimension(height)
        val decodeWidth = normalizeDimension(safeWidth)
        val decodeHeight = normalizeDimension(safeHeight)
        // A 300x500 request becomes 384x512, so the key ends in "@384x512".
        val cacheKey = "$url@${decodeWidth}x$decodeHeight"

        synchronized(bitmapCache) { bitmapCache.get(cacheKey) }?.let { return it }

        // A caller that finds an entry for the key joins its Deferred and bumps refCount;
        // otherwise a new job starts in the SupervisorJob scope, where one failure does not cancel
        // other jobs.
        val decodeDeferred = decodeMutex.withLock {
            pendingBitmaps[cacheKey]?.let {
                it.refCount++
                it.deferred
            } ?: scope.async(block = LoadBitmapCoroutine(this@StoryImageCache, url, safeWidth, safeHeight, cacheKey)).also { deferred ->
                pendingBitmaps[cacheKey] = SharedBitmapEntry(deferred)
            }
        }

        return try {
            decodeDeferred.await()
        } finally {
            // Runs even when the caller is cancelled, so its share of the ref count is always
            // released.
            releaseSharedFile(cacheKey, decodeDeferred)
        }
    }

    suspend fun downloadToCache(url: String): File? {
        currentCoroutineContext().ensureActive()
        val targetFile = cacheFileFor(url)

        getExistingFile(url)?.let { return it }

        // The nanoTime suffix gives concurrent downloads of one URL separate temp files.
        val tempFile = File(cacheDir, "${targetFile.name}.tmp-${System.nanoTime()}")
        var connection: HttpURLConnection? = null

        return try {
            connection = (URL(ApiHosts.resolve(url)).openConnection() as HttpURLConnection).apply {
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = READ_TIMEOUT_MS
                instanceFollowRedirects = true
                useCaches = true
                setRequestProperty("Accept", "image/*")
                setRequestProperty("User-Agent", "Rateo-Android-Story")
            }

            // An unknown length reads as -1 and passes here; the byte count in the loop below
            // still enforces the limit.
            if (connection.responseCode !in 200..299 ||
                connection.contentLengthLong > MAX_DOWNLOAD_BYTES
            ) {
                return null
            }

            val success = connection.inputStream.use { input ->
                tempFile.outputStream().buffered().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    var totalBytes = 0L

                    while (true) {
                        // Cancellation is checked once per 16 KB chunk.
                        currentCoroutineContext().ensureActive()
                        val bytesRead = input.read(buffer)
                        if (bytesRead < 0) break

                        totalBytes += bytesRead
                        // Stops before writing past the limit; the partial temp file is deleted in
                        // finally.
                        if (totalBytes > MAX_DOWNLOAD_BYTES) return@use false
                        output.write(buffer, 0, bytesRead)
                    }
                    true
                }
            }

            if (!success) {
                return null
            }

            currentCoroutineContext().ensureActive()
            if (tempFile.length() <= 0L) {
                return null
            }

            diskMutex.withLock {
                // Another download may have finished first; its file is kept and this copy is
                // dropped.
                if (targetFile.isFile && targetFile.length() > 0) {
                    tempFile.delete()
                } else if (!tempFile.renameTo(targetFile)) {
                    return@withLock null
                }

                // The new modification time marks the file as most recent for trimming, and the
                // trim skips it.
                targetFile.setLastModified(System.currentTimeMillis())
                trimDiskCache(targetFile)

                targetFile.takeIf { it.isFile && it.length() > 0 }
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so it reaches the caller instead of becoming a null result.
            throw error
        } catch (_: Exception) {
            null
        } finally {
            connection?.disconnect()
            // After a successful rename the temp path no longer exists and this delete does
            // nothing.
            tempFile.delete()
        }
    }

    // Sizes are rounded up to a multiple of PIXEL_STEP within 1..MAX_DECODE_EDGE, so nearby view
    // sizes share one decode and one memory-cache key. A second call returns the value unchanged.
    private fun normalizeDimension(value: Int): Int =
        ((value.coerceIn(1, MAX_DECODE_EDGE) + PIXEL_STEP - 1) / PIXEL_STEP * PIXEL_STEP).coerceAtMost(MAX_DECODE_EDGE)

    /**
     * The same URL always yields the same 64-hex-digit name plus ".img", whatever characters the
     * URL contains.
     */
    fun cacheFileFor(url: String): File {
        val hashBytes = MessageDigest.getInstance("SHA-256")
            .digest(url.toByteArray(Charsets.UTF_8))
        val hexHash = buildString(hashBytes.size * 2) {
            hashBytes.forEach { byte -> append(String.format("%02x", byte)) }
        }
        return File(cacheDir, "$hexHash.img")
    }

    /**
     * A hit refreshes the modification time, so files read recently survive trimming longer.
     */
    suspend fun getExistingFile(url: String): File? {
        return diskMutex.withLock {
            cacheFileFor(url)
                .takeIf { it.isFile && it.length() > 0 }
                ?.also { it.setLastModified(System.currentTimeMillis()) }
        }
    }

    private suspend fun awaitSharedFile(url: String): File? {
        val fileDeferred = memoryMutex.withLock {
            pendingFiles[url]?.let {
                it.refCount++
                it.deferred
            } ?: scope.async { downloadToCache(url) }.also { deferred ->
                pendingFiles[url] = SharedFileEntry(deferred)
            }
        }

        return try {
            fileDeferred.await()
        } finally {
            memoryMutex.withLock {
                pendingFiles[url]?.let {
                    // The identity check stops a waiter from lowering the count of a newer entry
                    // stored under the same URL.
                    if (it.deferred === fileDeferred && --it.refCount <= 0) {
                        pendingFiles.remove(url)
                        if (fileDeferred.isActive) {
                            fileDeferred.cancel()
                        }
                    }
                }
            }
        }
    }

    /**
     * fromDisk is true only when the file existed before this call started a download.
     */
    private suspend fun resolveFile(url: String): ResolvedFile? {
        getExistingFile(url)?.let { return ResolvedFile(it, true) }
        val downloaded = awaitSharedFile(url) ?: return null
        return ResolvedFile(downloaded, false)
    }

    private suspend fun releaseSharedFile(cacheKey: String, deferred: Deferred<Bitmap?>) {
        decodeMutex.withLock {
            pendingBitmaps[cacheKey]?.let {
                if (it.deferred === deferred && --it.refCount <= 0) {
                    pendingBitmaps.remove(cacheKey)
                    if (deferred.isActive) deferred.cancel()
                }
            }
        }
    }

    suspend fun removeCachedFile(url: String) {
        diskMutex.withLock {
            cacheFileFor(url).delete()
        }
    }

    /**
     * Deletes oldest-modified files until the total is at most MAX_CACHE_BYTES. With 45 MB cached
     * and oldest files of 3 MB and 4 MB, both go, leaving 38 MB. A failed delete does not lower
     * the running total.
     */
    private fun trimDiskCache(preservedFile: File?) {
        val files = cacheDir.listFiles { file ->
            file.isFile && !file.name.endsWith(".tmp")
        }.orEmpty()

        var currentSize = files.sumOf(File::length)

        files.sortedWith(compareBy { it.lastModified() }).forEach { file ->
            if (currentSize <= MAX_CACHE_BYTES) return
            if (preservedFile != null && file == preservedFile) return@forEach

            val fileLength = file.length()
            if (file.delete()) {
                currentSize -= fileLength
            }
        }
    }

    private suspend fun decodeScaledBitmap(file: File, width: Int, height: Int): Bitmap? {
        currentCoroutineContext().ensureActive()

        val boundsOptions = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // With inJustDecodeBounds only the size is read, and no pixels are allocated.
        BitmapFactory.decodeFile(file.absolutePath, boundsOptions)

        val srcWidth = boundsOptions.outWidth
        val srcHeight = boundsOptions.outHeight
        // Data that is not a decodable image ends here with null, which getBitmap treats as a bad
        // file.
        if (srcWidth <= 0 || srcHeight <= 0) return null

        // Requested size rounded up to a multiple of PIXEL_STEP, capped at MAX_DECODE_EDGE
        val targetWidth = width
            .coerceIn(1, MAX_DECODE_EDGE)
            .let { (it + PIXEL_STEP - 1) / PIXEL_STEP * PIXEL_STEP }
            .takeIf { it <= MAX_DECODE_EDGE } ?: MAX_DECODE_EDGE
        val targetHeight = height
            .coerceIn(1, MAX_DECODE_EDGE)
            .let { (it + PIXEL_STEP - 1) / PIXEL_STEP * PIXEL_STEP }
            .takeIf { it <= MAX_DECODE_EDGE } ?: MAX_DECODE_EDGE

        // The image is fit inside the target with its aspect ratio kept and is never enlarged.
        // Source 2048x1536 with target 512x512 gives min(0.25, 0.333) = 0.25, so the output is
        // 512x384.
        val scale = min(
            targetWidth.toDouble() / srcWidth.toDouble(),
            targetHeight.toDouble() / srcHeight.toDouble(),
        ).coerceAtMost(1.0)

        val outputWidth = ceil(srcWidth * scale).toInt().coerceAtLeast(1)
        val outputHeight = ceil(srcHeight * scale).toInt().coerceAtLeast(1)

        // Largest power-of-two subsampling that still decodes at least the output size
        var sampleSize = 1
        // For that example, halving twice gives 512x384, which is still no smaller than the
        // output; halving a third time gives 256 < 512, so sampleSize is 4.
        while (srcWidth / (sampleSize * 2) >= outputWidth && srcHeight / (sampleSize * 2) >= outputHeight) {
            sampleSize *= 2
        }

        val bitmapParams = SampleSize(
            sampleSize = sampleSize,
            targetWidth = outputWidth,
            targetHeight = outputHeight,
        )

        val decodedBitmap = BitmapFactory.Options().run {
            inSampleSize = bitmapParams.sampleSize
            inPreferredConfig = Bitmap.Config.ARGB_8888
            BitmapFactory.decodeFile(file.absolutePath, this)
        } ?: return null

        var scaledResult: Bitmap? = null
        return try {
            currentCoroutineContext().ensureActive()

            // In the example the sampled decode is already 512x384, so it is returned without a
            // second copy.
            if (decodedBitmap.width == bitmapParams.targetWidth && decodedBitmap.height == bitmapParams.targetHeight) {
                decodedBitmap
            } else {
                Bitmap.createScaledBitmap(
                    decodedBitmap,
                    bitmapParams.targetWidth,
                    bitmapParams.targetHeight,
                    true
                ).also { scaledBitmap ->
                    scaledResult = scaledBitmap
                    // createScaledBitmap may hand back its source, and the identity check keeps
                    // the returned bitmap from being recycled.
                    if (scaledBitmap !== decodedBitmap) {
                        decodedBitmap.recycle()
                    }
                    currentCoroutineContext().ensureActive()
                }
            }
        } catch (error: CancellationException) {
            // After cancellation both bitmaps are freed; isRecycled guards the source, which may
            // already have been freed after scaling.
            scaledResult?.let { if (it !== decodedBitmap && !it.isRecycled) it.recycle() }
            if (!decodedBitmap.isRecycled) decodedBitmap.recycle()
            throw error
        } catch (_: Exception) {
            scaledResult?.let { if (it !== decodedBitmap && !it.isRecycled) it.recycle() }
            if (!decodedBitmap.isRecycled) decodedBitmap.recycle()
            null
        }
    }

    /**
     * Sizes are in KB, the same unit as the maxSize computed in init.
     */
    class BitmapLruCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
        override fun sizeOf(key: String, bitmap: Bitmap): Int {
            return bitmap.byteCount / 1024
        }
    }

    private data class SharedBitmapEntry(val deferred: Deferred<Bitmap?>) {
        /**
         * Starts at 1 for the caller that created the entry.
         */
        var refCount: Int = 1
    }

    private data class SharedFileEntry(val deferred: Deferred<File?>) {
        var refCount: Int = 1
    }

    private data class ResolvedFile(val file: File, val fromDisk: Boolean)

    private data class SampleSize(
        val sampleSize: Int,
        val targetWidth: Int,
        val targetHeight: Int,
    )
}
