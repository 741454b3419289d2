/*
 * Stores market quote snapshots as JSON files under the app's files directory. Each file is named
 * by a hash of its content, and current.json holds a copy of the one last activated. saveSnapshot
 * hashes the tiles and pulse bundle, writes the hash-named file once through writeFileAtomically
 * and prunes old files. activateSnapshot copies a stored file to current.json, and loadSnapshot
 * reads either file back through parseTile and parseSnapshot. These three hold snapshotLock, so a
 * read never overlaps a save or copy; the same object also builds the pulse cache key and keeps
 * the chosen UI language in shared preferences.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration
import android.system.ErrnoException
import android.system.Os
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.PulseRegion as MarketMode
import unnamed.MarketSource as DataSource
import unnamed.Tile as MarketTile

// MarketSnapshotUtils.kt's app members (the snapshot store, the pulse cache key and the locale helpers), moved
// out unchanged because the rest of that file copies library internals that can't be compiled here.
object MarketSnapshotUtils {
        /**
         * Guards the snapshot directory: loadSnapshot, saveSnapshot and activateSnapshot each hold
         * it for their whole run, and pruneOldSnapshots runs inside saveSnapshot's hold.
         */
        @JvmField
        val snapshotLock = Any()

        /**
         * Returns null rather than throwing for every failure: no file, an id mismatch, no usable
         * tiles, or JSON that can't be parsed.
         */
        @JvmStatic
        fun loadSnapshot(context: Context, snapshotId: String?): QuoteSnapshot? {
            synchronized(snapshotLock) {
                val dir = getSnapshotDir(context)
                // A null or blank id reads current.json, the copy made by activateSnapshot; any
                // other id reads its hash-named file.
                val file = if (snapshotId != null && !snapshotId.isBlank()) {
                    // Only lowercase hex digits survive sanitizing, so for example "Ab-12" opens
                    // "b12.json".
                    File(dir, "${sanitizeFileName(snapshotId)}.json")
                } else {
                    File(dir, "current.json")
                }
                if (!file.isFile) return null
                try {
                    val root = JSONObject(file.readText(Charsets.UTF_8))
                    val resolvedId = root.optString("snapshot_id", "")
                    // The stored id must equal the requested one, so a file reached through a
                    // sanitized name that differs from the id is refused; the current.json path
                    // skips this check.
                    if (!snapshotId.isNullOrEmpty() && !snapshotId.isBlank() && resolvedId != snapshotId) {
                        return null
                    }
                    val tilesArray = root.optJSONArray("tiles") ?: return null
                    val tiles = ArrayList<MarketTile>(tilesArray.length())
                    for (i in 0 until tilesArray.length()) {
                        // Non-object entries and tiles with a blank id are skipped one by one
                        // instead of failing the whole snapshot.
                        val tileObj = tilesArray.optJSONObject(i) ?: continue
                        val tile = parseTile(tileObj) ?: continue
                        tiles.add(tile)
                    }
                    // A snapshot left with no tiles counts as missing.
                    if (tiles.isEmpty()) return null
                    val updatedAt = root.optString("updated_at", "--")
                    // A missing flag defaults to cached data, the same default parseSnapshot uses.
                    val fromCache = root.optBoolean("from_cache", true)
                    val pulseObj = root.optJSONObject("market_pulse")
                    // The pulse bundle is optional: without market_pulse, or when parseSnapshot
                    // rejects it, the snapshot still loads with a null bundle.
                    val cacheBundle = pulseObj?.let { parseSnapshot(it) }
                    return QuoteSnapshot(updatedAt, tiles, fromCache, resolvedId, cacheBundle)
                } catch (_: Exception) {
                    return null
                }
            }
        }

        /**
         * Keeps only the characters a to f and 0 to 9, in their order, dropping uppercase letters
         * too, so the result can serve as a file name inside the snapshot directory.
         */
        @JvmStatic
        fun sanitizeFileName(value: String): String {
            val sb = StringBuilder()
            for (ch in value) {
                if (ch in 'a'..'f' || ch in '0'..'9') sb.append(ch)
            }
            return sb.toString()
        }

        /**
         * Writes to a temp file in the same directory, syncs it and renames it over file, so the
         * target is replaced in one step rather than filled piece by piece.
         */
        @JvmStatic
        @Throws(ErrnoException::class, IOException::class)
        fun writeFileAtomically(file: File, content: String) {
            // The nanoTime suffix keeps two writes to one target from sharing a temp file; the
            // leading dot and .tmp suffix keep it out of pruneOldSnapshots' listing of .json
            // files.
            val temp = File(file.parentFile, ".${file.name}.${System.nanoTime()}.tmp")
            try {
                FileOutputStream(temp).use {
                    it.write(content.toByteArray(Charsets.UTF_8))
                    // Syncing before the rename puts the bytes on storage before the target name
                    // points at them.
                    it.fd.sync()
                }
                if (!temp.renameTo(file)) throw IOException("rename failed: $file")
            } finally {
                // After a successful rename the temp file is gone, so this only removes leftovers
                // of a failed write or rename.
                if (temp.exists()) temp.delete()
            }
        }

        @JvmStatic
        fun getSnapshotDir(context: Context): File {
            // Resolved against the application context, so every caller shares one directory;
            // mkdirs runs on each call and its result is ignored.
            val dir = File(context.applicationContext.filesDir, "rateo_market_snapshots_v1")
            dir.mkdirs()
            return dir
        }

        /**
         * Builds the snapshot id from a tag string, the update time, the cache flag and the pulse
         * and tile fields in fixed order; saveSnapshot uses it as the file name.
         */
        @JvmStatic
        @Throws(IOException::class, NoSuchAlgorithmException::class)
        fun computeSnapshotHash(
            updatedAt: String,
            tiles: List<MarketTile>,
            fromCache: Boolean,
            marketPulse: CacheBundle?
        ): String {
            val pulseKey = marketPulse?.let {
                listOf(
                    it.fmpLatest, it.fmpCharts, it.cryptoLatest, it.cryptoCharts, it.fredMacroLatest,
                    it.fredMacroCharts, it.bourseLatest, it.bourseCharts, it.fromCache
                )
            }
            val tilesKey = tiles.map {
                listOf(
                    it.id, it.group, it.code, it.title, it.sell, it.buy, it.marketPrice, it.change1h, it.change24h,
                    it.change7d, it.change30d, it.trend1h, it.trend24h, it.trend7d, it.trend30d
                )
            }
            return HashUtils.digest("market-snapshot-v2", updatedAt, fromCache, pulseKey, tilesKey)
        }

        /**
         * Returns null as soon as any of the eight string fields is missing or blank, so a bundle
         * loads whole or not at all; only from_cache has a default, true.
         */
        @JvmStatic
        fun parseSnapshot(obj: JSONObject): CacheBundle? {
            val fmpLatest = optNonBlankString("fmp_latest", obj) ?: return null
            val fmpCharts = optNonBlankString("fmp_charts", obj) ?: return null
            val cryptoLatest = optNonBlankString("crypto_latest", obj) ?: return null
            val cryptoCharts = optNonBlankString("crypto_charts", obj) ?: return null
            // fedCharts holds the fred_macro_latest value and fills the fifth constructor slot,
            // which snapshotPulseToJson writes back under fred_macro_latest.
            val fedCharts = optNonBlankString("fred_macro_latest", obj) ?: return null
            val fredCharts = optNonBlankString("fred_macro_charts", obj) ?: return null
            val bourseLatest = optNonBlankString("bourse_latest", obj) ?: return null
            val bourseCharts = optNonBlankString("bourse_charts", obj) ?: return null
            val fromCache = obj.optBoolean("from_cache", true)

            return CacheBundle(
                fmpLatest,
                fmpCharts,
                cryptoLatest,
                cryptoCharts,
                fedCharts,
                fredCharts,
                bourseLatest,
                bourseCharts,
                fromCache
            )
        }

        /**
         * Only a blank id rejects a tile; other missing fields fall back to empty text, null or
         * empty lists.
         */
        @JvmStatic
        fun parseTile(tile: JSONObject): MarketTile? {
            val id = tile.optString("id", "")
            if (id.isBlank()) return null

            val group = tile.optString("group", "")
            val code = tile.optString("code", "")
            val title = tile.optString("title", "")

            // sell and buy are null when absent or JSON null; a non-numeric value reads as 0
            // through optLong.
            val sell = if (tile.has("sell") && !tile.isNull("sell")) tile.optLong("sell") else null
            val buy = if (tile.has("buy") && !tile.isNull("buy")) tile.optLong("buy") else null
            // Price and change values pass through optFiniteDouble, so NaN, infinite or
            // non-numeric entries become null.
            val marketPrice = optFiniteDouble("market_price", tile)
            val change1h = optFiniteDouble("change_1h", tile)
            val change24h = optFiniteDouble("change_24h", tile)
            val change7d = optFiniteDouble("change_7d", tile)
            val change30d = optFiniteDouble("change_30d", tile)

            val trend1h = parseDoubleList("trend_1h", tile)
            val trend24h = parseDoubleList("trend_24h", tile)
            val trend7d = parseDoubleList("trend_7d", tile)
            val trend30d = parseDoubleList("trend_30d", tile)

            return MarketTile(
                id,
                group,
                code,
                title,
                sell,
                buy,
                marketPrice,
                change1h,
                change24h,
                change7d,
                change30d,
                trend24h,
                trend1h,
                trend7d,
                trend30d
            )
        }

        /**
         * Math.abs(value) <= Double.MAX_VALUE is false for NaN and both infinities, so only finite
         * values pass; optDouble yields NaN for text such as "abc", which therefore returns null.
         */
        @JvmStatic
        fun optFiniteDouble(key: String, obj: JSONObject): Double? {
            if (!obj.has(key) || obj.isNull(key)) return null
            val value = obj.optDouble(key)
            return if (Math.abs(value) <= Double.MAX_VALUE) value else null
        }

        /**
         * Returns an empty list for a missing or non-array key, never null.
         */
        @JvmStatic
        fun parseDoubleList(key: String, obj: JSONObject): List<Double> {
            val array = obj.optJSONArray(key) ?: return emptyList()
            val values = mutableListOf<Double>()
            for (index in 0..<array.length()) {
                // Entries that are not numbers read as NaN and are dropped, so [1, "x", 3] gives
                // [1.0, 3.0] and the list can be shorter than the array.
                val value = array.optDouble(index, Double.NaN)
                if (Math.abs(value) <= Double.MAX_VALUE) {
                    values.add(value)
                }
            }

            return values
        }

        /**
         * Writes the keys parseTile reads back.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun tileToJson(tile: MarketTile): JSONObject {
            val obj = JSONObject()
                .put("id", tile.id)
                .put("group", tile.group)
                .put("code", tile.code)
                .put("title", tile.title)

            // Each putNullable returns the same object, so the nested calls add sell, buy,
            // market_price and the four change values in turn.
            return putNullable(
                putNullable(
                    putNullable(
                        putNullable(
                            putNullable(
                                putNullable(
                                    putNullable(obj, "sell", tile.sell),
                                    "buy", tile.buy
                                ),
                                "market_price", tile.marketPrice
                            ),
                            "change_1h", tile.change1h
                        ),
                        "change_24h", tile.change24h
                    ),
                    "change_7d", tile.change7d
                ),
                "change_30d", tile.change30d
            )
                .put("trend_1h", JSONArray(tile.trend1h))
                .put("trend_24h", JSONArray(tile.trend24h))
                .put("trend_7d", JSONArray(tile.trend7d))
                .put("trend_30d", JSONArray(tile.trend30d))
        }

        /**
         * Writes JSONObject.NULL for a null value, so the key stays present as an explicit null,
         * which parseTile and optFiniteDouble read back as null.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun putNullable(obj: JSONObject, name: String, value: Any?): JSONObject = obj.put(name, value ?: JSONObject.NULL)

        /**
         * Uses the keys parseSnapshot reads; a blank string written here would make parseSnapshot
         * drop the whole bundle on load.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun snapshotPulseToJson(bundle: CacheBundle): JSONObject =
            JSONObject()
                .put("fmp_latest", bundle.fmpLatest)
                .put("fmp_charts", bundle.fmpCharts)
                .put("crypto_latest", bundle.cryptoLatest)
                .put("crypto_charts", bundle.cryptoCharts)
                .put("fred_macro_latest", bundle.fredMacroLatest)
                .put("fred_macro_charts", bundle.fredMacroCharts)
                .put("bourse_latest", bundle.bourseLatest)
                .put("bourse_charts", bundle.bourseCharts)
                .put("from_cache", bundle.fromCache)

        /**
         * Builds "MODE|flag|SOURCE:key|…" with only the mode's sources, sorted by name, and "-"
         * for a null key. For ordinal 0 with fromCache true, fmpKey "a", cryptoKey null and
         * macroKey "m", the tail is "|1|CRYPTO:-|FMP:a|MACRO:m" and bourseKey is left out.
         */
        @JvmStatic
        fun buildCacheKey(
            mode: MarketMode,
            fmpKey: String?,
            cryptoKey: String?,
            macroKey: String?,
            bourseKey: String?,
            fromCache: Boolean
        ): String? {
            val builder = StringBuilder()
            builder.append(mode.name)
            builder.append('|')
            builder.append(if (fromCache) '1' else '0')
            val fmp = DataSource.FMP
            val crypto = DataSource.CRYPTO
            val macro = DataSource.MACRO
            val bourse = DataSource.BOURSE
            val map = mapOf(fmp to fmpKey, crypto to cryptoKey, macro to macroKey, bourse to bourseKey)
            val sources: Set<DataSource>
            // Ordinal 0 uses FMP, crypto and macro, ordinal 1 bourse and crypto; any other ordinal
            // throws instead of producing a key.
            when (mode.ordinal) {
                0 -> sources = setOf(fmp, crypto, macro)
                1 -> sources = setOf(bourse, crypto)
                else -> {
                    throw NoWhenBranchMatchedException()
                    return null
                }
            }
            // Sorting by name makes the key independent of set iteration order.
            for (source in sources.sortedBy { it.name }) {
                builder.append('|')
                builder.append(source.name)
                builder.append(':')
                builder.append(map[source] ?: "-")
            }
            return builder.toString()
        }

        /**
         * Saves the language, makes it the JVM default locale and returns a new context whose
         * configuration carries the locale; the passed context keeps its old resources, so callers
         * must use the returned one.
         */
        @JvmStatic
        fun setLocale(context: Context, language: String): Context {
            // apply writes the preference in the background; getSavedLanguage reads the same file
            // and key.
            context.getSharedPreferences("dolarrates_ui", Context.MODE_PRIVATE).edit()
                .putString("Locale.Helper.Selected.Language", language).apply()
            val locale = Locale(language)
            Locale.setDefault(locale)
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(locale)
            // Taking the layout direction from the locale turns on right-to-left layout for a
            // language such as Persian.
            configuration.setLayoutDirection(locale)
            return context.createConfigurationContext(configuration)
        }

        /**
         * Falls back to "en" when nothing is saved.
         */
        @JvmStatic
        fun getSavedLanguage(context: Context): String {
            return context.getSharedPreferences("dolarrates_ui", Context.MODE_PRIVATE)
                .getString("Locale.Helper.Selected.Language", "en") ?: "en"
        }

        /**
         * snapshotId carries the update-time text: it is stored as updated_at and hashed as
         * updatedAt, while the hash becomes snapshot_id and the file name. Saving does not
         * activate; current.json changes only through activateSnapshot.
         */
        @JvmStatic
        @Throws(ErrnoException::class, IOException::class, NoSuchAlgorithmException::class, JSONException::class)
        fun saveSnapshot(
            context: Context,
            snapshotId: String,
            tiles: List<MarketTile>,
            fromCache: Boolean,
            marketPulse: CacheBundle?
        ): QuoteSnapshot {
            synchronized(snapshotLock) {
                val id = computeSnapshotHash(snapshotId, tiles, fromCache, marketPulse)
                val root = JSONObject()
                    .put("schema", 2)
                    .put("snapshot_id", id)
                    .put("updated_at", snapshotId)
                    .put("from_cache", fromCache)
                val tilesArray = JSONArray()
                tiles.forEach { tilesArray.put(tileToJson(it)) }
                root.put("tiles", tilesArray)

                if (marketPulse != null) {
                    root.put("market_pulse", snapshotPulseToJson(marketPulse))
                }
                val content = root.toString()
                val dir = getSnapshotDir(context)
                val hashFile = File(dir, "$id.json")

                // A file already present under this id is left as it is, not rewritten.
                if (!hashFile.exists()) {
                    writeFileAtomically(hashFile, content)
                }
                // Pruning runs after the write and protects the new id, so the file just saved
                // survives even when it isn't among the newest by modification time.
                pruneOldSnapshots(dir, id)

                // The returned snapshot carries the hash as its id, the form activateSnapshot and
                // loadSnapshot look up.
                return QuoteSnapshot(snapshotId, tiles, fromCache, id, marketPulse)
            }
        }

        /**
         * Copies a saved snapshot to current.json, which loadSnapshot reads when given no id;
         * returns false for a blank id, a missing file, an id mismatch or any read, parse or write
         * failure.
         */
        @JvmStatic
        fun activateSnapshot(context: Context, snapshotId: String): Boolean {
            synchronized(snapshotLock) {
                if (snapshotId.isBlank()) {
                    return false
                }
                val dir = getSnapshotDir(context)
                val source = File(dir, "${sanitizeFileName(snapshotId)}.json")
                if (!source.isFile) return false

                return try {
                    val content = source.readText(Charsets.UTF_8)
                    val id = JSONObject(content).optString("snapshot_id", "")
                    // The stored snapshot_id must match exactly, as in loadSnapshot.
                    if (id != snapshotId) return false

                    val target = File(dir, "current.json")
                    // Going through writeFileAtomically keeps current.json whole if the copy
                    // fails.
                    writeFileAtomically(target, content)
                    true
                } catch (_: Exception) {
                    false
                }
            }
        }

        /**
         * Keeps the four most recently modified snapshot files plus the active and current ids;
         * current.json itself is never listed. With seven files, the three oldest are deleted
         * unless one is the active or current snapshot.
         */
        @JvmStatic
        fun pruneOldSnapshots(dir: File, activeSnapshotId: String) {
            // A missing or unreadable current.json yields a blank id, which is filtered out below.
            val currentId = try {
                val current = File(dir, "current.json")
                if (current.isFile) {
                    JSONObject(current.readText(Charsets.UTF_8)).optString("snapshot_id", "")
                } else {
                    ""
                }
            } catch (_: Exception) {
                ""
            }
            val protectedSnapshots = listOf(activeSnapshotId, currentId)
                .filterNot { it.isBlank() }
                .toSet()
            // listFiles can return null, which orEmpty turns into an empty list.
            val files = dir.listFiles { file ->
                file.isFile && file.name.endsWith(".json") && file.name != "current.json"
            }.orEmpty()
                .sortedByDescending { it.lastModified() }
            // The newest four are kept whatever their id; protection only matters for older files.
            files.drop(4)
                .filter { file -> protectedSnapshots.none { id -> file.name == "$id.json" } }
                .forEach { it.delete() }
        }

        /**
         * Returns null for a missing key and for text that is empty or only whitespace.
         */
        @JvmStatic
        fun optNonBlankString(key: String, data: JSONObject): String? {
            val new = data.optString(key, "")
            return if (!new.isBlank()) new else null
        }
}
