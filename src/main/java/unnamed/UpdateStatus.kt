package unnamed

import android.content.Context
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope

private const val UPDATE_URL = "https://api.quotes.example/update.json"

/** Result of one update check: the manifest was read (Found), didn't parse (Ready), or couldn't be fetched (Error). */
sealed class UpdateStatus

/** The server answered, but its manifest is not a valid update manifest. */
object ReadyStatus : UpdateStatus()

/** The manifest could not be fetched. */
object ErrorStatus : UpdateStatus()

class FoundStatus(@JvmField val info: UpdateInfo) : UpdateStatus()

/**
 * Fetches the update manifest (the JSON WidgetUtilsKt.parseAppUpdateInfo reads). A valid one is
 * kept in rateo_update_state/last_valid_json, which the drawer badge reads. When the fetch fails
 * and force is false, the last valid manifest answers, so a required update stays required offline.
 * Blocking: call it off the main thread.
 */
fun fetchUpdateStatus(context: Context, force: Boolean): UpdateStatus {
    val prefs = context.getSharedPreferences("rateo_update_state", Context.MODE_PRIVATE)
    val body = try {
        val connection = URL(ApiHosts.resolve(UPDATE_URL)).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 6000
            connection.readTimeout = 6000
            connection.setRequestProperty("User-Agent", "Rateo/1.0.0")
            if (force) connection.setRequestProperty("Cache-Control", "no-cache")
            if (connection.responseCode in 200..299) connection.inputStream.bufferedReader().use { it.readText() } else null
        } finally {
            connection.disconnect()
        }
    } catch (e: IOException) {
        null
    }
    if (body == null) {
        val cached = if (force) null else prefs.getString("last_valid_json", null)?.let { WidgetUtilsKt.parseAppUpdateInfo(it) }
        return if (cached != null) FoundStatus(cached) else ErrorStatus
    }
    val info = WidgetUtilsKt.parseAppUpdateInfo(body) ?: return ReadyStatus
    prefs.edit().putString("last_valid_json", body).apply()
    return FoundStatus(info)
}

/** The hub's update check, run on the IO dispatcher by UpdateStatusCoroutine. */
class UpdateCheckCoroutine(private val context: Context, private val force: Boolean) : suspend (CoroutineScope) -> UpdateStatus {
    override suspend fun invoke(scope: CoroutineScope): UpdateStatus = fetchUpdateStatus(context, force)
}

/** The name UpdateStatusCoroutine gives MultiModeFunction, whose mode 23 writes a note as "• note". */
typealias ItemFormatter = MultiModeFunction
