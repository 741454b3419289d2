package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.example.widgetbonbast.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import rateo.app.R

private const val PREFS_UPDATE_PROMPT = "rateo_update_prompt"

/**
 * وضعیت به‌روزرسانی را در پس‌زمینه می‌گیرد و اگر نسخهٔ جدیدی باشد دیالوگ آن را نشان می‌دهد.
 * دیالوگ اختیاری برای هر نسخه فقط یک بار نمایش داده می‌شود.
 */
suspend fun checkForUpdate(activity: MainActivity) {
    val result = withContext(Dispatchers.IO) { fetchUpdateStatus(activity, false) }

    // The activity may have finished during the background fetch, and a dialog cannot be shown on
    // it then.
    if (activity.isFinishing || activity.isDestroyed) return

    if (result is UpdateCheckSuccess) {
        val totalUpdate = result.info
        if (totalUpdate.hasNewerVersion()) {
            val scope = MainActivityProvider(2, activity)
            val versionCode = totalUpdate.versionCode

            if (totalUpdate.hasNewerVersion() && !activity.isFinishing && !activity.isDestroyed) {
                if (!totalUpdate.requiresUpdate()) {
                    val prefs: SharedPreferences = activity.getSharedPreferences(
                        PREFS_UPDATE_PROMPT, Context.MODE_PRIVATE
                    )
                    // The optional prompt appears once per versionCode. Required updates skip this
                    // check and prompt every time.
                    if (prefs.getInt("optional_shown_version", 0) == versionCode) {
                        scope.provide()
                        return
                    }
                    // Recorded before the dialog is built, so this version counts as shown even if
                    // the dialog never appears.
                    prefs.edit().putInt("optional_shown_version", versionCode).apply()
                }

                val notes = totalUpdate.getLocalizedNotes(activity)

                val message = buildString {
                    append(activity.getString(
                        R.string.update_installed_latest,
                        "1.0.0",
                        totalUpdate.versionName
                    ))

                    if (totalUpdate.requiresUpdate()) {
                        append("\n\n")
                        append(activity.getString(R.string.update_required_message))
                    }

                    if (notes.isNotEmpty()) {
                        append("\n\n")
                        append(notes.joinToString("\n", transform = { "• $it" }))
                    }
                }

                val exitRequested = BooleanHolder()

                val dialog = AlertBuilder(activity).apply {
                    setTitle(
                        if (totalUpdate.requiresUpdate()) R.string.update_required_title
                        else R.string.update_optional_title
                    )
                    params.message = message

                    setPositiveButton(R.string.update_download, null)

                    if (totalUpdate.requiresUpdate()) {
                        setNegativeButton(R.string.update_exit_app, DialogClickListener(activity, 4))
                    } else {
                        setNegativeButton(R.string.update_later, MultiClickListener(1, exitRequested, scope))
                    }
                }.create()

                // A required update cannot be dismissed with back, and no update dialog closes on
                // an outside touch.
                dialog.setCancelable(!totalUpdate.requiresUpdate())
                dialog.setCanceledOnTouchOutside(false)
                dialog.setOnCancelListener(UpdateCancelListener(exitRequested, scope))

                dialog.setOnShowListener(UpdateShowListener(dialog, activity, totalUpdate, exitRequested, scope))

                dialog.show()
                return
            }
            scope.provide()
            return
        }
    }
    TileUtils.continueWithoutUpdate(activity)
}

/**
 * تصاویر ۱ تا ۵ را با درخواست HEAD بررسی می‌کند و فهرست نشانی‌ها را همراه با یک هش از آن‌ها برمی‌گرداند.
 * در خطای شبکه یا خطای سرور (۵xx) مقدار null برمی‌گرداند.
 */
suspend fun fetchImageList(): Pair<List<String>, Long>? {
    val urls = ArrayList<String>()
    // Each found URL folds in as hash * 31 + hashCode, wrapping on Long overflow; one URL with
    // hashCode h gives 527 + h.
    var hash = 17L

    for (index in 1..5) {
        // Checked before every request so cancellation stops the scan between images.
        coroutineContext.ensureActive()
        val urlString = "https://api.widget-images.example/jpg/" + index + ".jpg"

        val connection = (try {
            (URL(urlString).openConnection() as HttpURLConnection).apply {
                requestMethod = "HEAD"
                connectTimeout = 3000
                readTimeout = 3000
                instanceFollowRedirects = true
                setRequestProperty("Cache-Control", "no-cache")
                setRequestProperty("Connection", "close")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }) ?: return null

        try {
            val code = connection.responseCode
            if (code in 200..299) {
                val versioned = withCacheKey(
                    urlString,
                    cacheKey(connection.lastModified, connection.getHeaderField("ETag"))
                )
                urls.add(versioned)
                hash = hash * 31L + versioned.hashCode()
                coroutineContext.ensureActive()
                continue
            }
            // تصویر بعدی وجود ندارد
            if (code == 404 || code < 500) break
            return null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return null
        } finally {
            connection.disconnect()
        }
    }

    // An empty list reports 0 rather than the seed 17.
    return Pair(urls, if (urls.isEmpty()) 0L else hash)
}
