/*
 * Wraps a LocaleListWrapper so locale lists can be built from comma-separated language tags,
 * compared and printed. A null or empty tag string gives the shared EMPTY instance; equality goes
 * through the wrapper, while hashing and text use its inner LocaleList.
 */
package unnamed;

import android.os.LocaleList;

import java.util.Locale;

public final class AppLocaleList {

    public final LocaleListWrapper delegate;

    public AppLocaleList(LocaleListWrapper delegate) {
        this.delegate = delegate;
    }

    public static AppLocaleList fromLanguageTags(String tags) {
        if (tags == null || tags.isEmpty()) return EMPTY;
        // The limit of -1 keeps trailing empty pieces, so "en,fa," gives three parts, the last one
        // "", and each part becomes a Locale.
        String[] parts = tags.split(",", -1);
        Locale[] locales = new Locale[parts.length];
        for (int i = 0; i < parts.length; i++) {
            locales[i] = Locale.forLanguageTag(parts[i]);
        }
        return new AppLocaleList(new LocaleListWrapper(new LocaleList(locales)));
    }

    public static final AppLocaleList EMPTY =
            new AppLocaleList(new LocaleListWrapper(new LocaleList(new Locale[0])));

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppLocaleList)) return false;
        return delegate.equals(((AppLocaleList) o).delegate);
    }

    @Override
    public int hashCode() {
        return delegate.localeList.hashCode();
    }

    @Override
    public String toString() {
        return delegate.localeList.toString();
    }
}
