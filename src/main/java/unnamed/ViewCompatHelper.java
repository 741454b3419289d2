package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import kotlin.jvm.functions.Function1;

/**
 * A holder whose payload depends on kind. Kind 10 is MarketDataRepository's connection opener (a
 * Function1 from URL text to an unconnected URLConnection), with the statics for the validator
 * records kept beside each cached body.
 */
public final class ViewCompatHelper {
    public final int kind;
    public final Object payload;

    public ViewCompatHelper(int kind, byte marker) {
        this.kind = kind;
        this.payload = kind == 10 ? (Function1<String, URLConnection>) ViewCompatHelper::openConnection : null;
    }

    private static URLConnection openConnection(String url) {
        try {
            return new URL(url).openConnection();
        } catch (IOException error) {
            throw sneakyThrow(error);
        }
    }

    /** The validator record of body: ".<name>.meta" beside it. */
    public static File metadataFileFor(File body) {
        return new File(body.getParentFile(), "." + body.getName() + ".meta");
    }

    /** Writes props to a temp file beside file, then moves it over file in one step. */
    public static void storePropertiesAtomically(File file, Properties props) throws IOException {
        File tmp = new File(file.getParentFile(), "." + file.getName() + "." + System.nanoTime() + ".tmp");
        try {
            try (FileOutputStream output = new FileOutputStream(tmp)) {
                props.store(output, null);
                output.getFD().sync();
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
