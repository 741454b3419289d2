package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;

/** Builds BourseCatalog's lookup map on first use: kind 6 keys tickerNames by their normalized form. */
public final class TickerLoader implements Function0<Map<String, String>> {
    public final int kind;

    public TickerLoader(int kind) {
        this.kind = kind;
    }

    @Override
    public Map<String, String> invoke() {
        Map<String, String> map = new LinkedHashMap<>();
        for (Object entry : BourseCatalog.tickerNames.entrySet()) {
            Map.Entry<?, ?> pair = (Map.Entry<?, ?>) entry;
            map.put(BourseCatalog.normalize((String) pair.getKey()), (String) pair.getValue());
        }
        return map;
    }
}
