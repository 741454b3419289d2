package unnamed;

/**
 * The one setting that points the app's fixed https endpoints at another server: when the system property
 * {@code rateo.api.base} is set (for example {@code http://127.0.0.1:8080/}, the stub server of stubs/), every URL on
 * the feed and image hosts is opened there instead. Unset, the URLs stay as the code names them.
 */
public final class ApiHosts {
    private static final String[] HOSTS = {"https://api.quotes.example/", "https://api.widget-images.example/"};

    private ApiHosts() {
    }

    public static String resolve(String url) {
        String base = System.getProperty("rateo.api.base");
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        for (String host : HOSTS) {
            if (url.startsWith(host)) {
                return base + url.substring(host.length());
            }
        }
        return url;
    }
}
