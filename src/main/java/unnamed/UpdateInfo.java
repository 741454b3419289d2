/*
 * Immutable record of an available app update: version numbers, a force flag, download URLs with a
 * hash and a publish time, and two lists of notes. getDownloadLinks turns the store and direct
 * URLs into an ordered list of StoreLink entries with repeated URLs removed. hasNewerVersion and
 * requiresUpdate compare the version fields with the fixed value 65. getLocalizedNotes picks a
 * notes list from the language stored in shared preferences. equals, hashCode and toString cover
 * all twelve fields.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UpdateInfo {
    public final int versionCode;
    public final String versionName;
    public final int minimumVersionCode;
    public final boolean forceUpdate;
    public final String apkUrl;
    public final String sha256;
    public final String publishedAt;
    public final List notesFa;
    public final List notesEn;
    public final String bazaarUrl;
    public final String myketUrl;
    public final String privacyUrl;

    public UpdateInfo(int versionCode, String versionName, int minimumVersionCode, boolean forceUpdate, String apkUrl, String sha256, String publishedAt, List notesFa, List notesEn, String bazaarUrl, String myketUrl, String privacyUrl) {
        // getClass() on each String argument throws NullPointerException when that argument is
        // null; the ints, the flag and the notes lists are not checked.
        versionName.getClass();
        apkUrl.getClass();
        sha256.getClass();
        publishedAt.getClass();
        bazaarUrl.getClass();
        myketUrl.getClass();
        privacyUrl.getClass();

        this.versionCode = versionCode;
        this.versionName = versionName;
        this.minimumVersionCode = minimumVersionCode;
        this.forceUpdate = forceUpdate;
        this.apkUrl = apkUrl;
        this.sha256 = sha256;
        this.publishedAt = publishedAt;
        this.notesFa = notesFa;
        this.notesEn = notesEn;
        this.bazaarUrl = bazaarUrl;
        this.myketUrl = myketUrl;
        this.privacyUrl = privacyUrl;
    }

    public final ArrayList getDownloadLinks() {
        List links = CollectionsKt.createListBuilder();
        // The order is fixed: Bazaar, then Myket, then the direct APK. Blank URLs (empty or
        // whitespace only) are skipped.
        String key = this.bazaarUrl;
        if (!StringsKt.isBlank(key)) {
            links.add(new StoreLink(DownloadSource.BAZAAR, key));
        }
        String key2 = this.myketUrl;
        if (!StringsKt.isBlank(key2)) {
            links.add(new StoreLink(DownloadSource.MYKET, key2));
        }
        String key3 = this.apkUrl;
        if (!StringsKt.isBlank(key3)) {
            links.add(new StoreLink(DownloadSource.DIRECT, key3));
        }

        List built = CollectionsKt.build(links);
        HashSet hashSet = new HashSet();
        ArrayList arrayList = new ArrayList();
        ListIterator listIterator = built.listIterator(0);
        ListIterator iterator = listIterator;
        // keep the first link for each url
        while (iterator.hasNext()) {
            Object current = iterator.next();
            // Example: when bazaarUrl and apkUrl are both "x", only the BAZAAR entry remains; when
            // all three are blank, the list is empty.
            if (hashSet.add(((StoreLink) current).url)) {
                arrayList.add(current);
            }
        }
        return arrayList;
    }

    public final boolean hasNewerVersion() {
        // Example: versionCode 66 gives true; 65 or lower gives false.
        return 65 < this.versionCode;
    }

    public final boolean requiresUpdate() {
        // Requires a newer version plus either the force flag or a minimumVersionCode above 65.
        // Example: versionCode 70, forceUpdate false and minimumVersionCode 60 give false; with
        // minimumVersionCode 66 the result is true.
        return 65 < this.versionCode && (this.forceUpdate || 65 < this.minimumVersionCode);
    }

    public final List getLocalizedNotes(Context context) {
        context.getClass();
        // Reads the language saved under "Locale.Helper.Selected.Language" in "dolarrates_ui",
        // defaulting to "en".
        String string = context.getSharedPreferences("dolarrates_ui", Context.MODE_PRIVATE).getString("Locale.Helper.Selected.Language", "en");
        if (string == null) {
            string = "en";
        }

        // Only the exact value "fa" selects notesFa; any other value, such as "en" or "de",
        // selects notesEn.
        return string.equals("fa") ? this.notesFa : this.notesEn;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof UpdateInfo) {
                UpdateInfo updateInfo = (UpdateInfo) obj;
                // Intrinsics.areEqual accepts null on either side; the notes lists are compared
                // with their own equals.
                if (this.versionCode == updateInfo.versionCode && Intrinsics.areEqual(this.versionName, updateInfo.versionName) && this.minimumVersionCode == updateInfo.minimumVersionCode && this.forceUpdate == updateInfo.forceUpdate && Intrinsics.areEqual(this.apkUrl, updateInfo.apkUrl) && Intrinsics.areEqual(this.sha256, updateInfo.sha256) && Intrinsics.areEqual(this.publishedAt, updateInfo.publishedAt) && this.notesFa.equals(updateInfo.notesFa) && this.notesEn.equals(updateInfo.notesEn) && Intrinsics.areEqual(this.bazaarUrl, updateInfo.bazaarUrl) && Intrinsics.areEqual(this.myketUrl, updateInfo.myketUrl) && Intrinsics.areEqual(this.privacyUrl, updateInfo.privacyUrl)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Starts from versionCode's hash times 31 and folds in the fields in declaration order;
        // privacyUrl's hash is added last, with no further multiply.
        int e = HashUtils.mixInt(this.minimumVersionCode, HashUtils.mixString(this.versionName, Integer.hashCode(this.versionCode) * 31, 31), 31);
        return this.privacyUrl.hashCode() + HashUtils.mixString(this.myketUrl, HashUtils.mixString(this.bazaarUrl, (this.notesEn.hashCode() + ((this.notesFa.hashCode() + HashUtils.mixString(this.publishedAt, HashUtils.mixString(this.sha256, HashUtils.mixString(this.apkUrl, (Boolean.hashCode(this.forceUpdate) + e) * 31, 31), 31), 31)) * 31)) * 31, 31), 31);
    }

    public final String toString() {
        int versionCode = this.versionCode;
        String versionName = this.versionName;
        int minimumVersionCode = this.minimumVersionCode;
        boolean forceUpdate = this.forceUpdate;
        String apkUrl = this.apkUrl;
        String sha256 = this.sha256;
        String publishedAt = this.publishedAt;
        List notesFa = this.notesFa;
        List notesEn = this.notesEn;
        String bazaarUrl = this.bazaarUrl;
        String myketUrl = this.myketUrl;
        String privacyUrl = this.privacyUrl;
        // Lists every field in declaration order, including sha256 and all URLs.
        StringBuilder sb = new StringBuilder("UpdateInfo(versionCode=");
        sb.append(versionCode);
        sb.append(", versionName=");
        sb.append(versionName);
        sb.append(", minimumVersionCode=");
        sb.append(minimumVersionCode);
        sb.append(", forceUpdate=");
        sb.append(forceUpdate);
        sb.append(", apkUrl=");
        sb.append(apkUrl);
        sb.append(", sha256=");
        sb.append(sha256);
        sb.append(", publishedAt=");
        sb.append(publishedAt);
        sb.append(", notesFa=");
        sb.append(notesFa);
        sb.append(", notesEn=");
        sb.append(notesEn);
        sb.append(", bazaarUrl=");
        sb.append(bazaarUrl);
        sb.append(", myketUrl=");
        sb.append(myketUrl);
        sb.append(", privacyUrl=");
        sb.append(privacyUrl);
        sb.append(")");
        return sb.toString();
    }
}
