/*
 * Static helpers for background work and the watchlist home-screen widget. Paired functions turn
 * WorkManager enums, content-URI trigger sets and network requests into ints or byte arrays and
 * back, so each pair must agree on its numbering or byte layout. A parser validates a JSON update
 * manifest and returns null for anything it rejects. The widget path prepares a widget's options
 * and layout, then hands it to the shared refresh helper. The renderer builds the watchlist views
 * and publishes them only when a content digest has changed and the caller's refresh generation is
 * still the current one.
 */
package unnamed;

import kotlin.collections.CollectionsKt;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.RemoteViews;

import com.example.widgetbonbast.RateoWidgetRefreshWorker;
import com.example.widgetbonbast.WatchlistWidgetProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.work.BackoffPolicy;
import androidx.work.ContentUriTriggers;
import androidx.work.NetworkType;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkInfo;

import kotlin.Pair;
import kotlin.collections.IntIterator;
import kotlin.io.CloseableKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import rateo.app.R;

/**
 * Holds only static members and is abstract, so it is used only through its static methods.
 */
public abstract class WidgetUtilsKt {
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }

    /**
     * With false the window draws behind the system bars, which stay shown. API 30 and later set
     * it on the window; older releases toggle the decor view's layout flags directly.
     */
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 30) {
            window.setDecorFitsSystemWindows(decorFitsSystemWindows);
            return;
        }
        View decorView = window.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        int flags;
        if (decorFitsSystemWindows) {
            // -1793 is ~1792, so fitting clears exactly the layout bits that drawing behind the bars
            // sets and leaves every other flag as it was.
            flags = systemUiVisibility & -1793;
        } else {
            flags = systemUiVisibility | 1792;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Returns the enum ordinal unchanged for ordinals 0 to 5. The round trip through toWorkState
     * holds only while the enum's declaration order matches the constants listed there. For
     * example, RUNNING is written as 1 and read back as RUNNING only if that is its ordinal.
     */
    public static final int workStateToInt(WorkInfo.State state) {
        switch (state.ordinal()) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            default:
                // Kotlin's intrinsic throws here, so the return below it is not reached.
                Intrinsics.throwIllegalState();
                return 0;
        }
    }

    /**
     * Inverse of workStateToInt. Any value outside 0 to 5, such as a corrupt stored int, throws an
     * IllegalArgumentException instead of returning null.
     */
    public static final WorkInfo.State toWorkState(int value) {
        switch (value) {
            case 0:
                return WorkInfo.State.ENQUEUED;
            case 1:
                return WorkInfo.State.RUNNING;
            case 2:
                return WorkInfo.State.SUCCEEDED;
            case 3:
                return WorkInfo.State.FAILED;
            case 4:
                return WorkInfo.State.BLOCKED;
            case 5:
                return WorkInfo.State.CANCELLED;
            default:
                Intrinsics.throwIllegalArgument("Could not convert " + value + " to State");
                return null;
        }
    }

    /**
     * Ordinals 0 to 4 map to themselves. Any enum constant past those falls through to the SDK
     * check below.
     */
    public static final int networkTypeToInt(NetworkType networkType) {
        switch (networkType.ordinal()) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
        }
        // TEMPORARILY_UNMETERED is written as 5 only on API 30 and later. On older releases the
        // same constant reaches the throw.
        if (Build.VERSION.SDK_INT >= 30 && networkType == NetworkType.TEMPORARILY_UNMETERED) {
            return 5;
        }
        Intrinsics.throwIllegalArgument("Could not convert " + networkType + " to int");
        return 0;
    }

    public static final NetworkType toNetworkType(int value) {
        switch (value) {
            case 0:
                return NetworkType.NOT_REQUIRED;
            case 1:
                return NetworkType.CONNECTED;
            case 2:
                return NetworkType.UNMETERED;
            case 3:
                return NetworkType.NOT_ROAMING;
            case 4:
                return NetworkType.METERED;
            case 5:
                // On releases below API 30, value 5 breaks out of the switch and throws, so stored
                // data written on a newer release cannot be restored there.
                if (Build.VERSION.SDK_INT >= 30) {
                    return NetworkType.TEMPORARILY_UNMETERED;
                }
                break;
        }
        Intrinsics.throwIllegalArgument("Could not convert " + value + " to NetworkType");
        return null;
    }

    /**
     * Accepts only 0 and 1, mirroring the order of the two constants it returns. Any other number
     * throws.
     */
    public static final BackoffPolicy toBackoffPolicy(int value) {
        switch (value) {
            case 0:
                return BackoffPolicy.EXPONENTIAL;
            case 1:
                return BackoffPolicy.LINEAR;
            default:
                Intrinsics.throwIllegalArgument("Could not convert " + value + " to BackoffPolicy");
                return null;
        }
    }

    /**
     * Same 0/1 scheme as toBackoffPolicy. It must stay in step with whatever writes these ints.
     */
    public static final OutOfQuotaPolicy toOutOfQuotaPolicy(int value) {
        switch (value) {
            case 0:
                return OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST;
            case 1:
                return OutOfQuotaPolicy.DROP_WORK_REQUEST;
            default:
                Intrinsics.throwIllegalArgument("Could not convert " + value + " to OutOfQuotaPolicy");
                return null;
        }
    }

    // Layout: count, then (uri string, flag) per entry.
    public static final byte[] serializeUriSet(Set<ContentUriTriggers.Trigger> uriSet) {
        try {
            if (uriSet.isEmpty()) {
                return new byte[0];
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Throwable bosError = null;
            try {
                ObjectOutputStream out = new ObjectOutputStream(bos);
                Throwable outError = null;
                try {
                    // The count comes first, so the reader knows how many uri/flag pairs follow.
                    // For example, two triggers produce one int followed by two UTF strings, each
                    // with its boolean.
                    out.writeInt(uriSet.size());
                    for (ContentUriTriggers.Trigger saved : uriSet) {
                        out.writeUTF(saved.getUri().toString());
                        out.writeBoolean(saved.shouldTriggerForDescendants());
                    }
                } catch (Throwable th) {
                    outError = th;
                    throw th;
                } finally {
                    CloseableKt.closeFinally(out, outError);
                }
            } catch (Throwable th) {
                bosError = th;
                throw th;
            } finally {
                CloseableKt.closeFinally(bos, bosError);
            }
            // The array is taken only after both streams are closed. Closing the
            // ObjectOutputStream flushes its block-data buffer into bos; reading earlier could
            // return only the stream header.
            return bos.toByteArray();
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Reads the layout serializeUriSet writes. Failures other than an IOException propagate
     * unchecked through rethrow.
     */
    public static final LinkedHashSet<ContentUriTriggers.Trigger> deserializeUriSet(byte[] bytes) throws IOException {
        try {
            // LinkedHashSet keeps the entries in the order they were written.
            LinkedHashSet<ContentUriTriggers.Trigger> uriSet = new LinkedHashSet<>();
            if (bytes.length == 0) {
                return uriSet;
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            Throwable bisError = null;
            try {
                try {
                    ObjectInputStream in = new ObjectInputStream(bis);
                    Throwable inError = null;
                    try {
                        int size = in.readInt();
                        for (int i = 0; i < size; i++) {
                            Uri uri = Uri.parse(in.readUTF());
                            // The boolean is the descendants flag that serializeUriSet wrote after
                            // each uri.
                            boolean write = in.readBoolean();
                            // Each pair goes through a throwaway ContentUriTriggers because a
                            // Trigger is built here only through add(). Its triggers are then
                            // copied into the result set.
                            ContentUriTriggers triggers = new ContentUriTriggers(); triggers.add(Objects.requireNonNull(uri), write); uriSet.addAll(triggers.getTriggers());
                        }
                    } catch (Throwable th) {
                        inError = th;
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(in, inError);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Throwable th) {
                bisError = th;
                throw th;
            } finally {
                CloseableKt.closeFinally(bis, bisError);
            }
            return uriSet;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Layout: transport count and types, then capability count and values.
    public static final byte[] serializeNetworkRequest(NetworkRequest holder) {
        try {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < 28) {
                return new byte[0];
            }
            NetworkRequest networkRequest = holder;
            if (networkRequest == null) {
                return new byte[0];
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Throwable bosError = null;
            try {
                ObjectOutputStream out = new ObjectOutputStream(bos);
                Throwable outError = null;
                try {
                    int[] transportTypes;
                    // From API 31 the request lists its own transports. Earlier releases probe a
                    // fixed set of candidate values, so only values in that list can be captured,
                    // in the list's order.
                    if (sdk >= 31) {
                        transportTypes = networkRequest.getTransportTypes();
                    } else {
                        int[] candidates = {2, 0, 3, 6, 10, 9, 8, 4, 1, 5};
                        ArrayList transports = new ArrayList<>();
                        for (int i = 0; i < 10; i++) {
                            int type = candidates[i];
                            if (networkRequest.hasTransport(type)) {
                                transports.add(Integer.valueOf(type));
                            }
                        }
                        transportTypes = CollectionsKt.toIntArray(transports);
                    }
                    int[] capabilities;
                    // Same approach for capabilities: a direct getter on API 31 and later,
                    // otherwise hasCapability is checked against each of the thirty fixed
                    // candidates.
                    if (Build.VERSION.SDK_INT >= 31) {
                        capabilities = networkRequest.getCapabilities();
                    } else {
                        int[] candidates = {17, 5, 2, 10, 29, 19, 3, 32, 7, 4, 12, 36, 23, 0, 33, 20, 11, 13, 18, 21,
                                15, 35, 34, 8, 1, 25, 14, 16, 6, 9};
                        ArrayList found = new ArrayList<>();
                        for (int i = 0; i < 30; i++) {
                            int capability = candidates[i];
                            if (networkRequest.hasCapability(capability)) {
                                found.add(Integer.valueOf(capability));
                            }
                        }
                        capabilities = CollectionsKt.toIntArray(found);
                    }
                    // Each array is written as its length followed by its values, transports
                    // first. The reader relies on exactly this order.
                    out.writeInt(transportTypes.length);
                    for (int type : transportTypes) {
                        out.writeInt(type);
                    }
                    out.writeInt(capabilities.length);
                    for (int capability : capabilities) {
                        out.writeInt(capability);
                    }
                } catch (Throwable th) {
                    outError = th;
                    throw th;
                } finally {
                    CloseableKt.closeFinally(out, outError);
                }
            } catch (Throwable th) {
                bosError = th;
                throw th;
            } finally {
                CloseableKt.closeFinally(bos, bosError);
            }
            // As in serializeUriSet, the bytes are read only after both streams have closed and
            // flushed.
            return bos.toByteArray();
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public static final NetworkRequest deserializeNetworkRequest(byte[] bytes) throws IOException {
        try {
            // Returns null below API 28 or for an empty array, matching the two cases where the
            // serializer writes nothing.
            if (Build.VERSION.SDK_INT >= 28 && bytes.length != 0) {
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                Throwable bisError = null;
                NetworkRequest holder;
                try {
                    ObjectInputStream in = new ObjectInputStream(bis);
                    Throwable inError = null;
                    try {
                        // Reads the transport count and values, then the capability count and
                        // values, in the order written. A truncated array makes readInt throw, and
                        // rethrow passes that on.
                        int transportSize = in.readInt();
                        int[] transports = new int[transportSize];
                        for (int i = 0; i < transportSize; i++) {
                            transports[i] = in.readInt();
                        }
                        int capabilitySize = in.readInt();
                        int[] capabilities = new int[capabilitySize];
                        for (int i2 = 0; i2 < capabilitySize; i2++) {
                            capabilities[i2] = in.readInt();
                        }
                        // Note the argument order: capabilities first, then transports, which is
                        // the reverse of the order they were read.
                        holder = networkRequestOf(capabilities, transports);
                    } catch (Throwable th) {
                        inError = th;
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(in, inError);
                    }
                } catch (Throwable th) {
                    bisError = th;
                    throw th;
                } finally {
                    CloseableKt.closeFinally(bis, bisError);
                }
                return holder;
            }
            return null;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Adds every stored capability and transport to a fresh builder and builds the request.
     */
    private static NetworkRequest networkRequestOf(int[] capabilities, int[] transports) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        for (int capability : capabilities) builder.addCapability(capability);
        for (int transport : transports) builder.addTransportType(transport);
        return builder.build();
    }

    /**
     * Any exception, including malformed JSON, yields null rather than a partial result. Callers
     * must treat null as "no usable update".
     */
    public static UpdateInfo parseAppUpdateInfo(String raw) {
        try {
            JSONObject json = new JSONObject(raw);
            int versionCode = json.optInt("latest_version_code", -1);
            String versionName = StringsKt.trim((CharSequence) json.optString("latest_version_name", "")).toString();
            String apkUrl = StringsKt.trim((CharSequence) json.optString("apk_url", "")).toString();
            // A missing or non-positive version code, or a blank version name, rejects the whole
            // manifest. For example, {"latest_version_code":0} returns null.
            if (versionCode <= 0 || StringsKt.isBlank(versionName)) {
                return null;
            }
            JSONObject storeUrls = json.optJSONObject("store_urls");
            String direct;
            String directStoreUrl;
            // optString with a "" default returns a string, so this branch runs whenever
            // store_urls is an object. A missing store_urls leaves the value null, which is then
            // replaced with "".
            if (storeUrls != null && (direct = storeUrls.optString("direct", "")) != null) {
                directStoreUrl = StringsKt.trim((CharSequence) direct).toString();
            } else {
                directStoreUrl = null;
            }
            if (directStoreUrl == null) {
                directStoreUrl = "";
            }
            // A non-blank store_urls.direct replaces the top-level apk_url. A blank one keeps
            // apk_url as the download link.
            if (!StringsKt.isBlank(directStoreUrl)) {
                apkUrl = directStoreUrl;
            }
            String bazaar;
            String bazaarStoreUrl;
            if (storeUrls != null && (bazaar = storeUrls.optString("bazaar", "")) != null) {
                bazaarStoreUrl = StringsKt.trim((CharSequence) bazaar).toString();
            } else {
                bazaarStoreUrl = null;
            }
            if (bazaarStoreUrl == null) {
                bazaarStoreUrl = "";
            }
            // Bazaar prefers store_urls.bazaar and falls back to the top-level bazaar_url. Myket
            // below uses the same two-step lookup.
            if (StringsKt.isBlank(bazaarStoreUrl)) {
                bazaarStoreUrl = StringsKt.trim((CharSequence) json.optString("bazaar_url", "")).toString();
            }
            String myket;
            String myketStoreUrl;
            if (storeUrls != null && (myket = storeUrls.optString("myket", "")) != null) {
                myketStoreUrl = StringsKt.trim((CharSequence) myket).toString();
            } else {
                myketStoreUrl = null;
            }
            if (myketStoreUrl == null) {
                myketStoreUrl = "";
            }
            if (StringsKt.isBlank(myketStoreUrl)) {
                myketStoreUrl = StringsKt.trim((CharSequence) json.optString("myket_url", "")).toString();
            }
            String privacyUrl = StringsKt.trim((CharSequence) json.optString("privacy_url", "")).toString();
            List validStoreUrls = Arrays.asList(new String[]{apkUrl, bazaarStoreUrl, myketStoreUrl, privacyUrl});
            // Every non-blank URL must use https.
            if (!validStoreUrls.isEmpty()) {
                for (String url : (List<String>) validStoreUrls) {
                    if (!StringsKt.isBlank(url)) {
                        String lowercaseUrl = url.toLowerCase(Locale.US);
                        if (StringsKt.startsWith(lowercaseUrl, "https://", false)) {
                            continue;
                        }
                        return null;
                    }
                }
            }
            // These fields are optional: minimum version defaults to 0, force_update to false, and
            // hash and date to "".
            int minimumVersionCode = json.optInt("minimum_version_code", 0);
            boolean forceUpdate = json.optBoolean("force_update", false);
            String sha256 = StringsKt.trim((CharSequence) json.optString("sha256", "")).toString();
            String publishedAt = StringsKt.trim((CharSequence) json.optString("published_at", "")).toString();
            List releaseNotesFa = parseReleaseNotes("fa", json);
            List releaseNotesEn = parseReleaseNotes("en", json);
            return new UpdateInfo(versionCode, versionName, minimumVersionCode, forceUpdate, apkUrl, sha256, publishedAt, releaseNotesFa, releaseNotesEn, bazaarStoreUrl, myketStoreUrl, privacyUrl);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads notes.<locale> as an array of strings. A missing notes object or locale key gives an
     * empty list.
     */
    public static final List parseReleaseNotes(String locale, JSONObject json) {
        JSONObject releaseNotes = json.optJSONObject("notes");
        if (releaseNotes != null) {
            JSONArray notesArray = releaseNotes.optJSONArray(locale);
            if (notesArray != null) {
                IntRange indices = RangesKt.until(0, notesArray.length());
                ArrayList notes = new ArrayList<>();
                IntIterator iterator = indices.iterator();
                while (iterator.hasNext()) {
                    String note = notesArray.optString(iterator.nextInt(), "");
                    String trimmed = StringsKt.trim((CharSequence) note).toString();
                    // Entries that trim to nothing are dropped. For example, ["  a ", "", "b"]
                    // becomes ["a", "b"].
                    if (trimmed.length() <= 0) {
                        trimmed = null;
                    }
                    if (trimmed != null) {
                        notes.add(trimmed);
                    }
                }
                // Only the first eight non-empty notes are kept, counted after blanks are removed.
                return CollectionsKt.take(notes, 8);
            }
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Renders one watchlist widget id from the snapshot's tiles. snapshot null means data is still
     * loading, and errorState marks a failed refresh. The method returns early when nothing
     * visible would change, or when a failed render would overwrite a good one.
     */
    public static void updateWatchlistWidget(Context context, AppWidgetManager manager, int id, QuoteSnapshot snapshot, long generation, boolean errorState) throws IOException, NoSuchAlgorithmException {
        List pinnedCodes = WidgetPrefsHelper.loadWatchlist(context, id);
        WidgetAppearance appearance = WidgetAppearanceUtils.loadAppearance(context, id);
        List availableTiles = snapshot != null ? snapshot.tiles : null;
        if (availableTiles == null) {
            availableTiles = CollectionsKt.emptyList();
        }
        WidgetSize size = WorkManagerUtils.getWidgetSize(context, manager, id, 300, 150);
        float fontScale = context.getResources().getConfiguration().fontScale;
        // Short widgets (height under 135) or large font scales (1.55 and above) get three rows;
        // otherwise four. For example, height 150 at scale 1.3 gives four rows.
        int itemsPerRow = (size.height < 135 || fontScale >= 1.55f) ? 3 : 4;
        // toSet keeps first-seen order and drops repeated pinned codes before the row limit is
        // applied. For example, [USD, EUR, USD] with three rows shows USD and EUR.
        List displayCodes = CollectionsKt.take(CollectionsKt.toList(CollectionsKt.toSet(pinnedCodes)), itemsPerRow);
        // Starts true, so an empty watchlist counts as fully found.
        boolean allCurrenciesFound = true;
        for (Object code : displayCodes) {
            if (CurrencyCodes.findTile(availableTiles, (String) code) == null) {
                allCurrenciesFound = false;
                break;
            }
        }
        // A present snapshot that lacks any shown code counts as unavailable, just like an
        // explicit error. A null snapshot alone does not.
        boolean unavailable = errorState || (snapshot != null && !allCurrenciesFound);
        // Once a widget has been fully rendered, an unavailable result leaves the last good render
        // on screen instead of replacing it.
        if (unavailable && WidgetPrefsHelper.isRendered(context, id)) {
            return;
        }
        ArrayList displayData = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(displayCodes, 10));
        for (String code : (List<String>) displayCodes) {
            Tile quote = CurrencyCodes.findTile(availableTiles, code);
            displayData.add(new Pair(code, quote));
        }
        SharedPreferences uiPreferences = context.getSharedPreferences("dolarrates_ui", Context.MODE_PRIVATE);
        String language = "en";
        String storedLanguage = uiPreferences.getString("Locale.Helper.Selected.Language", "en");
        if (storedLanguage != null) {
            language = storedLanguage;
        }
        SharedPreferences appPreferences = context.getSharedPreferences("rateo_preferences_v1", Context.MODE_PRIVATE);
        String currencyUnit = "toman";
        String storedUnit = appPreferences.getString("currency_unit", "toman");
        if (storedUnit != null) {
            // Only "toman" and "rial" are accepted. Any other stored value falls back to "toman".
            if (!storedUnit.equals("toman") && !storedUnit.equals("rial")) {
                storedUnit = null;
            }
            if (storedUnit != null) {
                currencyUnit = storedUnit;
            }
        }
        // Each shown code contributes its quote fields, or nulls when no tile matched, so a price
        // or change update alters the digest.
        ArrayList digestItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(displayData, 10));
        for (int index = 0; index < displayData.size(); index++) {
            Pair pair = (Pair) displayData.get(index);
            String code = (String) pair.getFirst();
            Tile quote = (Tile) pair.getSecond();
            digestItems.add(Arrays.asList(code, quote != null ? quote.id : null, quote != null ? quote.title : null,
                    quote != null ? quote.code : null, quote != null ? quote.group : null,
                    quote != null ? quote.sell : null, quote != null ? quote.marketPrice : null,
                    quote != null ? quote.change24h : null));
        }
        // The digest covers every input that affects the views: layout, language, unit,
        // appearance, the 1.45 font-scale switch, row count, pinned codes, availability, cache
        // origin and per-row quotes. Any change forces a new render.
        String digest = AppWidgetUtils.digest("watchlist", Integer.valueOf(R.layout.widget_watchlist), language, currencyUnit, appearance, Boolean.valueOf(fontScale >= 1.45F), Integer.valueOf(itemsPerRow), pinnedCodes, Boolean.valueOf(unavailable), snapshot != null ? Boolean.valueOf(snapshot.fromCache) : null, digestItems);
        RenderState renderState = AppWidgetUtils.loadRenderState(context, id);
        boolean fullUpdate = AppWidgetUtils.isRenderStateStale(context, id, R.layout.widget_watchlist);
        // Skips work when the stored state is not stale, the digest is unchanged and no extra
        // digest was saved. This matches the null extra digest saved after publishing.
        if (!fullUpdate && Intrinsics.areEqual(renderState != null ? renderState.digest : null, digest) && Intrinsics.areEqual(renderState != null ? renderState.extraDigest : null, null)) {
            return;
        }
        // The meta line's priority is unavailable, then loading (no snapshot), then cached data,
        // then freshly updated.
        boolean refreshing = snapshot == null && !unavailable;
        boolean cachedDataShown = snapshot != null && snapshot.fromCache;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_watchlist);
        views.setInt(R.id.widgetRoot, "setLayoutDirection", 0);
        WidgetAppearanceUtils.applyWidgetTheme(views, appearance, new int[]{R.id.tvWatchlistTitle, R.id.tvWidgetPrice1, R.id.tvWidgetPrice2, R.id.tvWidgetPrice3, R.id.tvWidgetPrice4}, new int[]{R.id.tvWidgetMeta, R.id.tvWatchlistEmpty}, WatchlistWidgetProvider.symbolIds, new int[]{R.id.btnWidgetRefresh});
        WidgetStyle style = WidgetStyle.STYLE_1;
        String firstCode = (String) (pinnedCodes.isEmpty() ? null : pinnedCodes.get(0));
        // Tapping the widget body opens the first pinned code, or USD when nothing is pinned.
        WidgetStyle.setMarketClick(context, views, id, firstCode == null ? "USD" : firstCode, R.id.widgetRoot);
        WidgetStyle.setRefreshClick(context, views, id, WatchlistWidgetProvider.class, "rateo.app.widget.WATCHLIST_REFRESH");
        views.setTextViewText(R.id.tvWatchlistTitle, WorkManagerUtils.getLocalizedString(context, R.string.widget_watchlist_title));
        views.setTextViewText(R.id.tvWidgetMeta, WorkManagerUtils.getLocalizedString(context, unavailable ? R.string.widget_unavailable : refreshing ? R.string.widget_loading : cachedDataShown ? R.string.widget_cached_data : R.string.widget_updated_now));
        WidgetSize currentSize = WorkManagerUtils.getWidgetSize(context, manager, id, 300, 150);
        float currentFontScale = context.getResources().getConfiguration().fontScale;
        // The meta line's visibility switches at font scale 1.45. The same threshold is part of
        // the digest, so crossing it triggers a re-render.
        views.setViewVisibility(R.id.tvWidgetMeta, currentFontScale >= 1.45F ? 8 : 0);
        int itemLimit = (currentSize.height < 135 || currentFontScale >= 1.55F) ? 3 : 4;
        // Size and font scale are read again, and the row count uses the same 135 and 1.55
        // thresholds as itemsPerRow.
        List visibleCodes = CollectionsKt.take(CollectionsKt.toList(CollectionsKt.toSet(pinnedCodes)), itemLimit);
        boolean noCodes = visibleCodes.isEmpty();
        views.setViewVisibility(R.id.tvWatchlistEmpty, noCodes ? 0 : 8);
        // IntRange is inclusive, so slots 0 through 3 are visited: four rows but only three
        // dividers.
        IntIterator slots = new IntRange(0, 3).iterator();
        while (slots.hasNext()) {
            int index = slots.nextInt();
            boolean hasItem = index < visibleCodes.size();
            views.setViewVisibility(WatchlistWidgetProvider.rowIds[index], hasItem ? 0 : 8);
            if (index < 3) {
                // A divider sits below a row only when another visible row follows. With three
                // codes, dividers 0 and 1 are visible and divider 2 is not.
                boolean showDivider = index < visibleCodes.size() - 1;
                views.setViewVisibility(WatchlistWidgetProvider.dividerIds[index], showDivider ? 0 : 8);
            }
            if (hasItem) {
                String code = (String) visibleCodes.get(index);
                Tile quote = CurrencyCodes.findTile(availableTiles, code);
                views.setTextViewText(WatchlistWidgetProvider.symbolIds[index], WidgetStyle.getRateLabel(context, quote, code));
                // Without a quote, the price shows a dash when data is unavailable and an ellipsis
                // while it is still loading.
                views.setTextViewText(WatchlistWidgetProvider.priceIds[index], quote != null ? WidgetStyle.formatPrice(context, quote, quote.sell) : unavailable ? "\u2014" : "\u2026");
                style.setIconRemote(views, WatchlistWidgetProvider.iconIds[index], quote, code);
                WidgetStyle.bindChangeView(views, WatchlistWidgetProvider.changeIds[index], context, quote != null ? quote.change24h : null);
                String targetCode = code;
                // The tile's own code wins over the pinned code as the tap target.
                if (quote != null && quote.code != null) {
                    targetCode = quote.code;
                }
                // id*10+index gives each row its own number. For widget 7, the rows use 70 to 73.
                WidgetStyle.setMarketClick(context, views, (id * 10) + index, targetCode, WatchlistWidgetProvider.rowIds[index]);
            }
        }
        String watchlistEmptyText;
        if (noCodes) {
            String selectedLanguage = context.getSharedPreferences("dolarrates_ui", Context.MODE_PRIVATE)
                    .getString("Locale.Helper.Selected.Language", "en");
            // The empty-state text comes from a configuration context using the app's chosen
            // language rather than the system locale.
            Locale locale = Locale.forLanguageTag(selectedLanguage != null ? selectedLanguage : "en");
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
            watchlistEmptyText = context.createConfigurationContext(configuration)
                    .getString(R.string.widget_watchlist_empty, Arrays.copyOf(new Object[0], 0));
        } else {
            // The limit of -1 means no truncation, so every visible code is joined with an Arabic
            // comma and a space.
            watchlistEmptyText = CollectionsKt.joinToString(visibleCodes, "\u060c ", "", "", -1, "...", new DescriptionFormatter(5, availableTiles, context));
        }
        views.setContentDescription(R.id.widgetRoot, watchlistEmptyText);
        // Only publish if this render still belongs to the current refresh generation.
        synchronized (RateoWidgetRefreshWorker.LOCK) {
            // Publishes only if generation is positive and still equals the stored current
            // generation. A render from a superseded refresh, or one called with generation 0, is
            // dropped without saving state. Holding RateoWidgetRefreshWorker.LOCK keeps the check
            // and the publish together against other code that locks on the same object.
            if (generation > 0L && context.getApplicationContext().getSharedPreferences("rateo_widget_refresh", Context.MODE_PRIVATE).getLong("current_generation", 0L) == generation) {
                // A stale render state replaces the whole view tree. Otherwise the changes are
                // merged into the existing views.
                if (fullUpdate) {
                    manager.updateAppWidget(id, views);
                } else {
                    manager.partiallyUpdateAppWidget(id, views);
                }
                AppWidgetUtils.saveRenderState(context, id, R.layout.widget_watchlist, digest, null);
                // The rendered mark is set only for complete data. That mark is what later lets an
                // unavailable render be skipped.
                if (allCurrenciesFound && snapshot != null) {
                    WidgetPrefsHelper.markRendered(context, id);
                }
            }
        }
    }

    /**
     * Applies pinned options, default appearance and the layout in that order before requesting a
     * "watchlist" refresh. forceRefresh is passed through unchanged.
     */
    public static void refreshWatchlistWidget(Context context, AppWidgetManager manager, int id, boolean forceRefresh) {
        WidgetPrefsHelper.applyPinnedOptions(context, manager, id);
        WidgetAppearanceUtils.initDefaultAppearance(context, manager, id);
        WidgetUpdaterKt.updateLayout(context, manager, id);
        WidgetRefreshHelper.refreshWidget(context, "watchlist", id, null, forceRefresh, 8);
    }
}
