/*
 * Keeps anonymous usage counters in a private preferences file and, only after the user has
 * consented, sends them as one JSON report from a background thread. Call sites bump counters
 * through addToCounter, recordScreenView and recordRefreshResult. trySendReport snapshots the
 * counters under the shared lock, builds the report and starts the sending thread. setConsent
 * records the decision and then forces either a report or a delete request for the install id. The
 * atomic sending flag lets at most one report or delete thread start until the flag is cleared
 * again. A pending delete blocks reports until it is gone.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import com.example.widgetbonbast.MainActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Analytics {
   private static final String ANALYTICS_PREFS = "rateo_anonymous_analytics";
   /**
    * 21,600,000 ms is six hours, the shortest gap between delete attempts unless one is forced.
    */
   private static final long MINIMUM_RETRY_INTERVAL_MS = 21600000L;
   /**
    * Holds SystemClock.elapsedRealtime() from the last grant, or 0 after a refusal; it is volatile
    * so other threads see the latest write.
    */
   public static volatile long consentSetAtMs;

   /**
    * Each key is stored as a long in the analytics preferences; trySendReport reads every one of
    * them into the report snapshot.
    */
   public static final List<String> COUNTER_KEYS = CollectionsKt.listOf(new String[]{"opens", "foreground_seconds", "screen_rates", "screen_convert", "screen_pulse", "refresh_ok", "refresh_partial", "refresh_failed"});
   /**
    * Shared by the report and delete paths: compareAndSet(false, true) lets only one of them start
    * a thread while the flag is set.
    */
   public static final AtomicBoolean sending = new AtomicBoolean(false);
   /**
    * Guards read-modify-write sequences on the analytics preferences so concurrent increments and
    * consent changes are not lost.
    */
   public static final Object lock = new Object();

   /**
    * A missing key counts as 0. For example, a stored 3 plus amount 1 becomes 4. The in-memory
    * value updates at once, and apply() writes it to disk later.
    */
   public static void addToCounter(Context context, String key, long amount) {
      synchronized (lock) {
         SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("rateo_anonymous_analytics", Context.MODE_PRIVATE);
         prefs.edit().putLong(key, prefs.getLong(key, 0L) + amount).apply();
      }
   }

   public static void trySendReport(Context context, boolean force) {
      try {
         Context appContext = context.getApplicationContext();
         // A pending delete is tried first (not forced), and it can take the sending flag so the
         // report below cannot start.
         sendPendingDelete(appContext, false);
         if (hasConsent(appContext)
            && appContext.getApplicationContext().getSharedPreferences("rateo_anonymous_analytics", Context.MODE_PRIVATE).getString("pending_delete_id", null) == null) {
            long now = System.currentTimeMillis();
            // Unless forced, a report goes out at most once a day and is retried at most every six hours.
            if ((force || now - appContext.getApplicationContext().getSharedPreferences("rateo_anonymous_analytics", Context.MODE_PRIVATE).getLong("last_sent_ms", 0L) >= 86400000L)
               && (force || now - appContext.getApplicationContext().getSharedPreferences("rateo_anonymous_analytics", Context.MODE_PRIVATE).getLong("last_attempt_ms", 0L) >= 21600000L)
               && sending.compareAndSet(false, true)) {
               // The attempt time is stored before the report is built, so even an early return
               // below waits six hours before the next unforced try.
               appContext.getApplicationContext().getSharedPreferences("rateo_anonymous_analytics", Context.MODE_PRIVATE).edit().putLong("last_attempt_ms", now).apply();
               BooleanHolder firstOpen = new BooleanHolder();
               LinkedHashMap counters = new LinkedHashMap<>();
               String installId;
               // Reads id, first-open flag and all counters in one locked block, so the snapshot
               // cannot interleave with addToCounter.
               synchronized (lock) {
                  SharedPreferences prefs = appContext.getApplicationContext().getSharedPreferences("rateo_anonymous_analytics", Context.MODE_PRIVATE);
                  installId = prefs.getString("anonymous_install_id", null);
                  if (installId == null) {
                     // A null id becomes empty, so the blank check below covers both cases.
                     installId = "";
                  }

                  firstOpen.value = prefs.getBoolean("first_open_pending", false);

                  for (String key : COUNTER_KEYS) {
                     counters.put(key, prefs.getLong(key, 0L));
                  }
               }

               // The flag must be released here, otherwise every later compareAndSet would fail
               // and no report or delete could start.
               if (StringsKt.isBlank(installId)) {
                  sending.set(false);
                  return;
               }

               // The finished object, the counter snapshot and the first-open holder go to
               // AnalyticsTask on a new thread named rateo-analytics-send, keeping network work
               // off the caller.
               JSONObject report = new JSONObject();
               report.put("schema", 1);
               report.put("install_id", installId);
               report.put("first_open", firstOpen.value);
               report.put("version_code", 65);
               report.put("version_name", "1.0.0");
               report.put("android_api", Build.VERSION.SDK_INT);
               // The language comes from a different preferences file and falls back to "en" when
               // absent.
               String language = appContext.getSharedPreferences("dolarrates_ui", Context.MODE_PRIVATE).getString("Locale.Helper.Selected.Language", "en");
               report.put("language", language != null ? language : "en");
               // getValue cannot miss here, because every COUNTER_KEYS entry was put into the map
               // above.
               report.put("opens", ((Number) MapsKt.getValue(counters, "opens")).longValue());
               report.put("foreground_seconds", ((Number) MapsKt.getValue(counters, "foreground_seconds")).longValue());
               JSONObject screens = new JSONObject();
               screens.put("rates", ((Number) MapsKt.getValue(counters, "screen_rates")).longValue());
               screens.put("convert", ((Number) MapsKt.getValue(counters, "screen_convert")).longValue());
               screens.put("pulse", ((Number) MapsKt.getValue(counters, "screen_pulse")).longValue());
               report.put("screens", screens);
               JSONObject refresh = new JSONObject();
               refresh.put("success", ((Number) MapsKt.getValue(counters, "refresh_ok")).longValue());
               refresh.put("partial", ((Number) MapsKt.getValue(counters, "refresh_partial")).longValue());
               refresh.put("failed", ((Number) MapsKt.getValue(counters, "refresh_failed")).longValue());
               report.put("refresh", refresh);
               (new Thread(new AnalyticsTask(report, appContext, counters, firstOpen, 0), "rateo-analytics-send")).start();
            }
         }
      } catch (JSONException e) {
         // JSONObject.put declares JSONException, which is rethrown unchecked.
         throw sneakyThrow(e);
      }
   }

   /**
    * -1 means no decision yet and 0 means refused; only 1 counts as consent.
    */
   public static boolean hasConsent(Context context) {
      return context.getApplicationContext().getSharedPreferences("rateo_anonymous_analytics", Context.MODE_PRIVATE).getInt("consent_decision", -1) == 1;
   }

   /**
    * Returns true only for a 2xx response. Failures while writing or reading the response return
    * false, but exceptions from parsing the URL or opening the connection are rethrown unchecked.
    */
   public static boolean postJson(String endpoint, JSONObject payload) {
       HttpURLConnection connection;
       try {
           URLConnection urlConnection = new URL(endpoint).openConnection();
           connection = (HttpURLConnection) urlConnection;
           connection.setRequestMethod("POST");
       } catch (IOException e) {
           throw sneakyThrow(e);
       }

       connection.setConnectTimeout(6_000);
       connection.setReadTimeout(6_000);
       connection.setDoOutput(true);
       connection.setUseCaches(false);

       connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
       connection.setRequestProperty("Accept", "application/json");
       connection.setRequestProperty("User-Agent", "Rateo/1.0.0");

       try {
           String content = payload.toString();
           byte[] bytes = content.getBytes(Charsets.UTF_8);

           // The length must be the UTF-8 byte count, not the character count. For example, "é" is
           // one character but two bytes. A mismatch would make the write fail.
           connection.setFixedLengthStreamingMode(bytes.length);

           try (OutputStream outputStream = connection.getOutputStream()) {
               outputStream.write(bytes);
           }

           int responseCode = connection.getResponseCode();
           return responseCode >= 200 && responseCode < 300;
       } catch (Exception e) {
           return false;
       } finally {
           // The connection is closed whether the request succeeded, failed or threw.
           connection.disconnect();
       }
   }

   /**
    * Only "success", "partial" and "failed" map to a counter; any other string is ignored. result
    * must be non-null for hashCode().
    */
   public static void recordRefreshResult(MainActivity activity, String result) {
      if (hasConsent(activity)) {
         int hash = result.hashCode();
         String key;
         // The hash only picks a branch; the equals check then confirms the exact string, so a
         // colliding hash does not count.
         if (hash != -1867169789) {
            if (hash != -1281977283) {
               if (hash != -792934015 || !result.equals("partial")) {
                  return;
               }

               key = "refresh_partial";
            } else {
               if (!result.equals("failed")) {
                  return;
               }

               key = "refresh_failed";
            }
         } else {
            if (!result.equals("success")) {
               return;
            }

            key = "refresh_ok";
         }

         addToCounter(activity, key, 1L);
      }
   }

   /**
    * Only "rates", "convert" and "pulse" bump a counter, and only with consent; other names are
    * ignored.
    */
   public static void recordScreenView(MainActivity activity, String screen) {
      if (hasConsent(activity)) {
         int hash = screen.hashCode();
         String key;
         if (hash != 107027353) {
            if (hash != 108285843) {
               if (hash != 951590323 || !screen.equals("convert")) {
                  return;
               }

               key = "screen_convert";
            } else {
               if (!screen.equals("rates")) {
                  return;
               }

               key = "screen_rates";
            }
         } else {
            if (!screen.equals("pulse")) {
               return;
            }

            key = "screen_pulse";
         }

         addToCounter(activity, key, 1L);
      }
   }

   public static void sendPendingDelete(Context context, boolean force) {
       Context appContext = context.getApplicationContext();

       SharedPreferences prefs = appContext.getApplicationContext()
               .getSharedPreferences(ANALYTICS_PREFS, Context.MODE_PRIVATE);

       String installId = prefs.getString("pending_delete_id", null);

       // Without a non-blank pending id there is nothing to delete.
       if (installId == null || StringsKt.isBlank(installId)) {
           return;
       }

       long now = System.currentTimeMillis();
       long lastAttempt = prefs.getLong("delete_last_attempt_ms", 0L);

       boolean shouldAttempt = force || (now - lastAttempt) >= MINIMUM_RETRY_INTERVAL_MS;

       // Records the attempt time before the thread starts, so a failed delete waits six hours
       // before the next unforced retry.
       if (shouldAttempt && sending.compareAndSet(false, true)) {
           prefs.edit()
                   .putLong("delete_last_attempt_ms", now)
                   .apply();

           new Thread(
                   new DrawerCloseAction(7, installId, appContext),
                   "rateo-analytics-delete"
           ).start();
       }
   }

   /**
    * The preference writes happen under the lock, and the follow-up send happens after it is
    * released.
    */
   public static void setConsent(Context context, boolean granted) {
      Context appContext = context.getApplicationContext();
      synchronized (lock) {
         SharedPreferences prefs = appContext.getApplicationContext().getSharedPreferences("rateo_anonymous_analytics", Context.MODE_PRIVATE);
         SharedPreferences.Editor editor = prefs.edit().putInt("consent_decision", granted ? 1 : 0);
         if (granted) {
            String installId = prefs.getString("anonymous_install_id", null);
            boolean needsId;
            // A new random id is created only when none exists or it is blank. first_open_pending
            // is set only alongside a new id.
            if (installId != null && !StringsKt.isBlank(installId)) {
               needsId = false;
            } else {
               needsId = true;
            }

            if (needsId) {
               editor.putString("anonymous_install_id", UUID.randomUUID().toString()).putBoolean("first_open_pending", true);
            }
         }

         // A refusal after consent asks the server to delete what was sent under the install id.
         if (!granted && prefs.getString("anonymous_install_id", null) != null) {
            // The id itself is kept; only a copy is queued for deletion.
            editor.putString("pending_delete_id", prefs.getString("anonymous_install_id", null));
         }
         editor.apply();
      }

      long consentTime;
      if (granted) {
         // elapsedRealtime counts from boot, not wall-clock time.
         consentTime = SystemClock.elapsedRealtime();
      } else {
         consentTime = 0L;
      }

      consentSetAtMs = consentTime;
      // Forcing skips the timing checks only. For example, after refuse then grant,
      // pending_delete_id is still set, so trySendReport sends no report and only tries the delete
      // unforced.
      if (granted) {
         trySendReport(appContext, true);
      } else {
         sendPendingDelete(appContext, true);
      }
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
